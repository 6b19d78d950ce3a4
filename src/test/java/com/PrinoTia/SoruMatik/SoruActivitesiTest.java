/*
 * Robolectric tests of SoruActivitesi, each against its own SoruSunucusu. Baslat.ac stores a login
 * row with uid 42, opens the screen for a lesson and waits for the first SoruCek01? fetch. Each
 * test then clicks views and checks texts, colors and dialogs, together with the forms the server
 * recorded.
 */
package com.PrinoTia.SoruMatik;

import static com.PrinoTia.SoruMatik.Baslat.ac;
import static com.PrinoTia.SoruMatik.Baslat.bekle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sunucu.SoruSunucusu;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

@RunWith(RobolectricTestRunner.class)
public class SoruActivitesiTest {

	/**
	 * Started fresh before each test, so its recorded forms start empty.
	 */
	private SoruSunucusu sunucu;

	@Before
	public void baslat() throws Exception {
		sunucu = SoruSunucusu.baslat();
	}

	@After
	public void durdur() throws Exception {
		sunucu.durdur();
	}

	private void tikla(View view) {
		// Clicks through the shadow's checked path rather than calling performClick directly.
		shadowOf(view).checkedPerformClick();
	}

	/** n. soru çekme işinin bitmesini bekler */
	private void soruBekle(SoruActivitesi ekran, int n) throws InterruptedException {
		// bekle gives up silently after 10 seconds, so this assert is what fails a test whose nth
		// fetch never arrives; btnCek turning clickable marks the fetch as finished.
		bekle(() -> sunucu.istekler("SoruCek01?").size() == n && ekran.btnCek.isClickable());
		assertEquals(n, sunucu.istekler("SoruCek01?").size());
	}

	private String sonUyari() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void ekranAcilincaReklamlarYuklenirVeIlkSoruCekilir() throws Exception {
		SoruActivitesi ekran = ac(sunucu, 2);
		assertEquals("http://www.reklam-sunucu.example/Reklam/reklamust.php", ((WebView) ekran.findViewById(R.id.webReklamUst)).getUrl());
		assertEquals("http://www.reklam-sunucu.example/Reklam/reklamalt.php", ((WebView) ekran.findViewById(R.id.webReklamAlt)).getUrl());
		// Until a question is shown, the question and answer fields hold the ad placeholder text.
		assertEquals("Bu Alana Reklam Verebilirsiniz?", ekran.txtSoru.getText().toString());
		assertEquals("Bu Alana Reklam Verebilirsiniz?", ekran.txtCvp[4].getText().toString());
		soruBekle(ekran, 1);
		Map<String, String> istek = sunucu.istekler("SoruCek01?").get(0);
		// DersID comes from the "key" intent extra and KullaniciID from the uid stored in login.
		assertEquals("2", istek.get("DersID"));
		assertEquals("42", istek.get("KullaniciID"));
	}

	@Test
	public void sonrakiSoruGosterilirVeArkasindakiCekilir() throws Exception {
		SoruActivitesi ekran = ac(sunucu, 2);
		tikla(ekran.btnCek);
		// Pressing shows the question fetched when the screen opened, numbered by how many
		// questions have been shown, and its answers as A) to E).
		assertEquals("1) Türkiye'nin başkenti neresidir?", ekran.txtSoru.getText().toString());
		assertEquals("A) İstanbul", ekran.txtCvp[0].getText().toString());
		assertEquals("E) Konya", ekran.txtCvp[4].getText().toString());
		assertTrue(ekran.txtSoruID.getText().toString().contains("yanlış cevaplama sayınız\t: 0"));
		assertTrue(ekran.txtSoruID.getText().toString().endsWith("ulaşma kodu \t\t\t\t: 3"));
		// Cevap gösterilene kadar sonraki soru kilitli
		assertFalse(ekran.btnCek.isEnabled());
		soruBekle(ekran, 2);
		// The next fetch sends the SoruID on screen, 3, and the server skips that question when
		// choosing what to return.
		assertEquals("3", sunucu.istekler("SoruCek01?").get(1).get("SoruID"));
	}

	@Test
	public void soruBulunamayincaVeInternetYokkenUyarir() throws Exception {
		// 3. dersin tek sorusu var: cevabı gösterildikten sonra başka soru bulunamaz
		SoruActivitesi ekran = ac(sunucu, 3);
		tikla(ekran.btnCek);
		// Lesson 3 has one question, and it is excluded here, so this second fetch gets success 0
		// from the server.
		soruBekle(ekran, 2);
		tikla(ekran.btnCvpGoster);
		tikla(ekran.btnCek);
		assertEquals("İstediğiniz kriterde soru bulunamıyor daha sonra tekrar deneyiniz...", sonUyari());
		soruBekle(ekran, 3);
		// Soru gösterilmeyince sonraki soru kilitlenmez
		assertTrue(ekran.btnCek.isEnabled());

		// With no active network the screen warns instead of fetching, which the unchanged request
		// count below confirms.
		shadowOf((ConnectivityManager) ekran.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tikla(ekran.btnCek);
		assertTrue(sonUyari().contains("internet bağlantınız olmadığı"));
		// Gives any fetch started by mistake time to reach the server before the count is checked.
		Thread.sleep(500);
		assertEquals(3, sunucu.istekler("SoruCek01?").size());
	}

	@Test
	public void secilenCevapIsaretlenirGosterilirVeGonderilir() throws Exception {
		SoruActivitesi ekran = ac(sunucu, 2);
		tikla(ekran.btnCek);
		soruBekle(ekran, 2);
		tikla(ekran.txtCvp[0]);
		assertEquals(Color.YELLOW, ekran.txtCvp[0].getCurrentTextColor());
		// Advancing the main looper clock by 15.5 s makes the answer time sent exactly 15500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15500));
		tikla(ekran.btnCvpGoster);
		// The chosen wrong answer turns red and this question's correct answer, index 3, turns
		// green.
		assertEquals(Color.RED, ekran.txtCvp[0].getCurrentTextColor());
		assertEquals(Color.GREEN, ekran.txtCvp[3].getCurrentTextColor());
		// Cevap gösterildikten sonra seçim kilitli
		tikla(ekran.txtCvp[1]);
		assertEquals(Color.rgb(220, 220, 220), ekran.txtCvp[1].getCurrentTextColor());
		bekle(() -> sunucu.istekler("CvpGonder01?").size() == 1);
		Map<String, String> cevap = sunucu.istekler("CvpGonder01?").get(0);
		assertEquals("3", cevap.get("SoruID"));
		// VerilenCvp is the chosen answer's index, 0 for A.
		assertEquals("0", cevap.get("VerilenCvp"));
		assertEquals("15500", cevap.get("CvpSuresi"));

		// Boş bırakılan sorunun doğru cevabı mavi
		tikla(ekran.btnCek);
		soruBekle(ekran, 3);
		tikla(ekran.btnCvpGoster);
		assertEquals(Color.BLUE, ekran.txtCvp[0].getCurrentTextColor());
		bekle(() -> sunucu.istekler("CvpGonder01?").size() == 2);
		// A blank answer is sent as 6; the server counts any value of 5 or above as blank.
		assertEquals("6", sunucu.istekler("CvpGonder01?").get(1).get("VerilenCvp"));

		tikla(ekran.btnCek);
		assertEquals("3) Türkiye'nin başkenti neresidir?", ekran.txtSoru.getText().toString());
		// This is SoruID 3 again; the server counts the earlier answer 0 against its correct index
		// 3 as one wrong answer.
		assertTrue(ekran.txtSoruID.getText().toString().contains("yanlış cevaplama sayınız\t: 1"));
		soruBekle(ekran, 4);
	}

	@Test
	public void yaziBuyuyupKuculur() throws Exception {
		SoruActivitesi ekran = ac(sunucu, 2);
		float ilk = ekran.txtSoru.getTextSize();
		// Child 1 enlarges and child 0 shrinks, and the answers follow the question's size, so one
		// step up and two down ends below the start.
		tikla(ekran.zoomFont.getChildAt(1));
		assertTrue(ekran.txtSoru.getTextSize() > ilk);
		assertEquals(ekran.txtSoru.getTextSize(), ekran.txtCvp[2].getTextSize(), 0);
		tikla(ekran.zoomFont.getChildAt(0));
		tikla(ekran.zoomFont.getChildAt(0));
		assertTrue(ekran.txtCvp[2].getTextSize() < ilk);
	}

	@Test
	public void geriBasincaKapatmayiSorar() throws Exception {
		SoruActivitesi ekran = ac(sunucu, 2);
		ekran.onBackPressed();
		assertEquals("Soru ekranı kapatılsın mı?", sonUyari());
		tikla(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		// Idling runs the click handling posted to the main looper before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ekran.isFinishing());

		ekran.onBackPressed();
		tikla(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ekran.isFinishing());
	}
}
