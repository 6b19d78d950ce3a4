/*
 * Robolectric tests of UserFunctions against a SoruSunucusu started before each test. They cover a
 * register-then-login round trip, the version query, and how signing in and out follow the rows in
 * the login table.
 */
package com.PrinoTia.SoruMatik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sunucu.SoruSunucusu;
import android.content.ContentValues;
import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class UserFunctionsTest {

	private SoruSunucusu sunucu;
	private final UserFunctions fonksiyonlar = new UserFunctions();

	@Before
	public void baslat() throws Exception {
		sunucu = SoruSunucusu.baslat();
	}

	@After
	public void durdur() throws Exception {
		sunucu.durdur();
	}

	@Test
	public void kayitOlanKullaniciSifresiyleGirer() throws Exception {
		// Sunucu yalnız HTTPS ile cevap verir: şifre düz HTTP ile gitmez
		fonksiyonlar.registerUser("Ayşe", "Yılmaz", "ayse@ornek.example", "sifre1", "5551112233", 1, 2, "Ankara");
		// This is the second registration, so the uid is 2, the number of YeniUye01? forms
		// received so far including this one.
		JSONObject kayit = fonksiyonlar.registerUser("Ali", "Işık", "ali@ornek.example", "gizli şifre", "5550000000", 2, 1, "İzmir");
		assertEquals("1", kayit.getString("success"));
		assertEquals("Işık", sunucu.istekler("YeniUye01?").get(1).get("Soyadi"));

		JSONObject giris = fonksiyonlar.loginUser("ali@ornek.example", "gizli şifre");
		assertEquals("1", giris.getString("success"));
		// The server answers a login with the position of the matching registration plus one, so
		// it equals the uid given at registration.
		assertEquals(kayit.getString("uid"), giris.getString("uid"));

		// A wrong password matches no registration, so the reply is success 0 and error 1, with no
		// uid.
		JSONObject hatali = fonksiyonlar.loginUser("ali@ornek.example", "sifre1");
		assertEquals("0", hatali.getString("success"));
		assertFalse(hatali.has("uid"));
	}

	@Test
	public void versiyonKontrolEnYeniVersiyonuVerir() throws Exception {
		// The server replies with the last line of its version list.
		assertEquals("1.1", fonksiyonlar.VersiyonKontrol().getString("Versiyon"));
	}

	@Test
	public void cikisYapincaKullaniciSilinir() {
		Context context = RuntimeEnvironment.getApplication();
		ContentValues kullanici = new ContentValues();
		kullanici.put("uid", "42");
		DatabaseHandler db = new DatabaseHandler(context);
		db.getWritableDatabase().insert("login", null, kullanici);
		db.close();

		// One row in login is enough to count as logged in.
		assertTrue(fonksiyonlar.isUserLoggedIn(context));
		assertEquals("42", db.getUserDetails().get("uid"));
		fonksiyonlar.logoutUser(context);
		assertFalse(fonksiyonlar.isUserLoggedIn(context));
		// logoutUser leaves the table empty; getUserDetails reopens the database through the
		// helper even though db was closed above.
		assertTrue(db.getUserDetails().isEmpty());
	}
}
