/*
 * Posts name-value pairs as a URL-encoded UTF-8 form and parses the reply body as one JSON object.
 * A network failure and an unparsable reply both give an empty JSONObject rather than an
 * exception, so callers see missing keys instead of errors.
 */
package com.PrinoTia.SoruMatik.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Parametreleri form olarak adrese gönderir
	 * ve gelen cevabı JSON olarak dönderir.
	 * Cevap alınamazsa boş JSON dönderir...
	 * **/
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		// Starts as "{}" so that an IOException at any step below still parses to an empty object.
		String cevap = "{}";
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Names and values are both encoded, for example "gizli şifre" becomes
				// gizli+%C5%9Fifre and "Işık" becomes I%C5%9F%C4%B1k.
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection baglanti = (HttpURLConnection) new URL(url).openConnection();
			// Turning on output makes the connection send the form as a POST body.
			baglanti.setDoOutput(true);
			baglanti.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream cikis = baglanti.getOutputStream();
			cikis.write(form.toString().getBytes("UTF-8"));
			cikis.close();
			// For an HTTP error status this throws IOException, so error replies also end as empty
			// JSON.
			InputStream giris = baglanti.getInputStream();
			ByteArrayOutputStream okunan = new ByteArrayOutputStream();
			byte[] tampon = new byte[4096];
			for (int n; (n = giris.read(tampon)) > 0;) {
				okunan.write(tampon, 0, n);
			}
			giris.close();
			cevap = okunan.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			return new JSONObject(cevap);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
}
