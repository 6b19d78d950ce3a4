/*
 * The start: does the part of the host that opens the question screen. It starts the quiz server
 * stand-in (stubs/), stores a sign-in row, opens SoruActivitesi under Robolectric with the lesson ID
 * under "key" (-Dders=N, 1 when not given), waits for the first question to be fetched and prints what
 * the screen shows. Run it with: mvn -q test -Dtest=Baslat -Dders=2
 */
package com.PrinoTia.SoruMatik;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sunucu.SoruSunucusu;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.PrinoTia.SoruMatik.library.DatabaseHandler;

@RunWith(RobolectricTestRunner.class)
public class Baslat {

	@Test
	public void baslat() throws Exception {
		SoruSunucusu sunucu = SoruSunucusu.baslat();
		SoruActivitesi ekran = ac(sunucu, Integer.getInteger("ders", 1));
		yaz(ekran.getWindow().getDecorView());
		sunucu.durdur();
	}

	/** Kullanici girişini kaydeder, soru ekranını açar ve ilk sorunun çekilmesini bekler */
	static SoruActivitesi ac(SoruSunucusu sunucu, int DersID) throws InterruptedException {
		ContentValues kullanici = new ContentValues();
		kullanici.put("uid", "42");
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.getWritableDatabase().insert("login", null, kullanici);
		db.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoruActivitesi.class).putExtra("key", DersID);
		SoruActivitesi ekran = Robolectric.buildActivity(SoruActivitesi.class, intent).setup().get();
		bekle(() -> sunucu.istekler("SoruCek01?").size() == 1 && ekran.btnCek.isClickable());
		return ekran;
	}

	/** Koşul sağlanana kadar, en çok 10 saniye bekler */
	static void bekle(BooleanSupplier kosul) throws InterruptedException {
		for (int i = 0; i < 200 && !kosul.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	private static void yaz(View view) {
		if (view instanceof WebView) {
			System.out.println("[Reklam: " + ((WebView) view).getUrl() + "]");
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				yaz(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
