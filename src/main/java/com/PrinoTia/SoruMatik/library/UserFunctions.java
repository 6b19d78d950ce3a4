package com.PrinoTia.SoruMatik.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class UserFunctions {
	
	private JSONParser jsonParser;
	
	
	private static String urlVeri = "https://www.quiz-server.example/SoruMatikS/"; //Server Veritabani adresi
	
	
	private static String login_tag = "Giris01?"; //Kullanici Giris icin kullanilan TAg
	private static String register_tag = "YeniUye01?"; //Kullanici Kayit icin kullanilan Tag
	private static String SoruCek_tag = "SoruCek01?"; //Kullanici Soru çekmek için kullanilan Tag
	private static String cvpgonder_tag = "CvpGonder01?"; //Kullanici cevap gonder icin kullanilan Tag
	private static String VersiyonKontrol_tag = "VerKontrol01?"; //Yeni güncelleme kontrolü

	
	// constructor
	public UserFunctions(){
		jsonParser = new JSONParser();
	}
	
	int i;
	/**
	 * Sunucuya girilen bilgileri gönderir
	 * ve gelen cevabı dönderir
	 * **/
	public JSONObject loginUser(String email, String password){

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", login_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		JSONObject json = jsonParser.getJSONFromUrl(urlVeri, params);
		// return json
		return json;
	}
	
	//Sor çekme işlemi
	/**
	 * function fnSoruCek
	 * **/
	public JSONObject fnSoruCek(int KullaniciID,int SinavID, int DersID, int KonuID,int SoruID){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", SoruCek_tag));
		params.add(new BasicNameValuePair("KullaniciID", Integer.toString(KullaniciID)));
		params.add(new BasicNameValuePair("SinavID", Integer.toString(SinavID)));
		params.add(new BasicNameValuePair("DersID", Integer.toString(DersID)));
		params.add(new BasicNameValuePair("KonuID", Integer.toString(KonuID)));
		params.add(new BasicNameValuePair("SoruID", Integer.toString(SoruID)));
		JSONObject json = jsonParser.getJSONFromUrl(urlVeri, params);
		// return json
		return json;
	}
		
	/**
	 * function fnCvpGonder
	 **/
	public JSONObject fnCvpGonder(int KullaniciID,int SinavID, int DersID, int KonuID,int SoruID, int VerilenCvp, long CvpSuresi){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", cvpgonder_tag));
		params.add(new BasicNameValuePair("KullaniciID", Integer.toString(KullaniciID)));
		params.add(new BasicNameValuePair("SinavID", Integer.toString(SinavID)));
		params.add(new BasicNameValuePair("DersID", Integer.toString(DersID)));
		params.add(new BasicNameValuePair("KonuID", Integer.toString(KonuID)));
		params.add(new BasicNameValuePair("SoruID", Integer.toString(SoruID)));
		params.add(new BasicNameValuePair("VerilenCvp", Integer.toString(VerilenCvp)));
		params.add(new BasicNameValuePair("CvpSuresi", Long.toString(CvpSuresi)));
		JSONObject json = jsonParser.getJSONFromUrl(urlVeri, params);
		// return json
		return json;
	}
	
	/**
	 * Kullanici Kaydı yapma işlemi yapar...
	 * **/
	public JSONObject registerUser(String name,String Soyadi, String email, String password, String Tel, int GSMOp, int Cinsiyet, String Sehir){

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", register_tag));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("Soyadi", Soyadi));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("Tel", Tel));
		params.add(new BasicNameValuePair("GSMOp", Integer.toString(GSMOp)));
		params.add(new BasicNameValuePair("Cinsiyet", Integer.toString(Cinsiyet)));
		params.add(new BasicNameValuePair("Sehir", Sehir));
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(urlVeri, params);
		// return json
		return json;
	}

	
	/**
	 * Uygulamaya kullanici girmiş mi kontrol 
	 * ediyoruz eğer veritabanında kullanici
	 * kaydı varsa true döndürüyoruz yoksa
	 * false döndürüyoruz...
	 * **/
	
	public boolean isUserLoggedIn(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		int count = db.getRowCount();
		if(count > 0){
			// user logged in
			return true;
		}
		return false;
	}
	
	
	/**
	 * Uygulamadan çıkış yapmak için 
	 * veritabanını bossaltıyoruz işlem
	 * basarılı olursa true donuyoruz...
	 * */
	
	public boolean logoutUser(Context context){
		DatabaseHandler db = new DatabaseHandler(context);
		db.resetTables();
		return true;
	}
	
	public JSONObject VersiyonKontrol(){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", VersiyonKontrol_tag));
		JSONObject json = jsonParser.getJSONFromUrl(urlVeri, params);
		// return json
		return json;
	}

}
