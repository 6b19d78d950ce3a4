/*
 * Stand-in for the quiz server that UserFunctions posts to, which can't be had here: not the real
 * server, but a small working replacement written from the client's calls. It serves on a free
 * loopback port, and the app reaches it through the http.proxyHost/http.proxyPort setting that
 * baslat() points at it; the URL in the code stays. Its questions come from stubs/sorular.txt, its
 * newest version is the last line of stubs/versiyonlar.txt, and the users and answers it is sent
 * stay in memory as the forms they came in.
 */
package sunucu;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SoruSunucusu {

	private final HttpServer sunucu;
	private final List<String[]> sorular = new ArrayList<>();
	private final List<Map<String, String>> istekler = new ArrayList<>();

	/** Sunucuyu başlatır ve uygulamayı ona yönlendirir */
	public static SoruSunucusu baslat() throws IOException {
		SoruSunucusu sunucu = new SoruSunucusu();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(sunucu.sunucu.getAddress().getPort()));
		return sunucu;
	}

	private SoruSunucusu() throws IOException {
		for (String satir : Files.readAllLines(Paths.get("stubs/sorular.txt"))) {
			if (!satir.startsWith("#")) {
				sorular.add(satir.split("\\|"));
			}
		}
		sunucu = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sunucu.createContext("/", this::cevapla);
		sunucu.start();
	}

	public void durdur() {
		sunucu.stop(0);
	}

	/** Gelen formlardan tag'ı verilenler, geliş sırasıyla */
	public synchronized List<Map<String, String>> istekler(String tag) {
		List<Map<String, String>> bulunan = new ArrayList<>();
		for (Map<String, String> form : istekler) {
			if (form.get("tag").equals(tag)) {
				bulunan.add(form);
			}
		}
		return bulunan;
	}

	private synchronized void cevapla(HttpExchange istek) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String cift : new String(istek.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] parca = cift.split("=", 2);
			form.put(URLDecoder.decode(parca[0], UTF_8), URLDecoder.decode(parca[1], UTF_8));
		}
		istekler.add(form);
		byte[] govde;
		try {
			govde = isle(form).toString().getBytes(UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		istek.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		istek.sendResponseHeaders(200, govde.length);
		istek.getResponseBody().write(govde);
		istek.close();
	}

	private JSONObject isle(Map<String, String> form) throws JSONException, IOException {
		JSONObject cevap = new JSONObject().put("success", 1);
		switch (form.get("tag")) {
		case "YeniUye01?":
			// Kullanicinin ID'si kayıt sırasıdır
			return cevap.put("uid", istekler("YeniUye01?").size());
		case "Giris01?":
			List<Map<String, String>> uyeler = istekler("YeniUye01?");
			for (int i = 0; i < uyeler.size(); i++) {
				if (uyeler.get(i).get("email").equals(form.get("email")) && uyeler.get(i).get("password").equals(form.get("password"))) {
					return cevap.put("uid", i + 1);
				}
			}
			break;
		case "SoruCek01?":
			for (String[] soru : sorular) {
				if (soru[1].equals(form.get("SinavID")) && soru[2].equals(form.get("DersID")) && soru[3].equals(form.get("KonuID"))
						&& !soru[0].equals(form.get("SoruID"))) {
					return cevap.put("Soru", soruJson(soru, form.get("KullaniciID")));
				}
			}
			break;
		case "CvpGonder01?":
			return cevap;
		case "VerKontrol01?":
			List<String> versiyonlar = Files.readAllLines(Paths.get("stubs/versiyonlar.txt"));
			return cevap.put("Versiyon", versiyonlar.get(versiyonlar.size() - 1));
		}
		return cevap.put("success", 0).put("error", 1);
	}

	/** Soru ve kullanicinin bu soruya doğru, yanlış ve boş cevap sayıları */
	private JSONObject soruJson(String[] soru, String KullaniciID) throws JSONException {
		int dogru = 0, yanlis = 0, bos = 0;
		for (Map<String, String> cvp : istekler("CvpGonder01?")) {
			if (cvp.get("KullaniciID").equals(KullaniciID) && cvp.get("SoruID").equals(soru[0])) {
				if (Integer.parseInt(cvp.get("VerilenCvp")) >= 5) {
					bos++;
				} else if (cvp.get("VerilenCvp").equals(soru[10])) {
					dogru++;
				} else {
					yanlis++;
				}
			}
		}
		JSONObject json = new JSONObject().put("SoruID", soru[0]).put("SoruK", soru[4]).put("DogruCvp", soru[10])
				.put("DCSay", dogru).put("YCSay", yanlis).put("BBSay", bos);
		for (int i = 0; i < 5; i++) {
			json.put("Cvp" + i, soru[5 + i]);
		}
		return json;
	}
}
