/*
 * Stand-in for the quiz server that UserFunctions posts to, which can't be had here: not the real
 * server, but a small working replacement written from the client's calls. It serves HTTPS only, on a
 * free loopback port, behind a small CONNECT proxy that the https.proxyHost/https.proxyPort setting
 * points the app at; the URL in the code stays. Its certificate, for the server's host name, is made
 * with the JDK's keytool in target/, and the app is set to trust it. Its questions come from
 * stubs/sorular.txt, its newest version is the last line of stubs/versiyonlar.txt, and the users and
 * answers it is sent stay in memory as the forms they came in.
 */
package sunucu;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SoruSunucusu {

	private final HttpsServer sunucu;
	private final ServerSocket vekil;
	private final List<String[]> sorular = new ArrayList<>();
	private final List<Map<String, String>> istekler = new ArrayList<>();

	/** Sunucuyu başlatır ve uygulamayı ona yönlendirir */
	public static SoruSunucusu baslat() throws Exception {
		SoruSunucusu sunucu = new SoruSunucusu(tls());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(sunucu.vekil.getLocalPort()));
		return sunucu;
	}

	/** Sunucu adına sertifikayı bir kez üretir; sunucu onu sunar, uygulama ona güvenir */
	private static SSLContext tls() throws Exception {
		String dosya = "target/sunucu.p12";
		char[] sifre = "sunucu".toCharArray();
		if (!Files.exists(Paths.get(dosya))) {
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", dosya, "-storepass", "sunucu",
					"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=www.quiz-server.example", "-ext", "SAN=dns:www.quiz-server.example")
					.inheritIO().start().waitFor();
		}
		KeyStore anahtarlar = KeyStore.getInstance("PKCS12");
		try (InputStream giris = new FileInputStream(dosya)) {
			anahtarlar.load(giris, sifre);
		}
		KeyManagerFactory anahtar = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		anahtar.init(anahtarlar, sifre);
		TrustManagerFactory guven = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		guven.init(anahtarlar);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(anahtar.getKeyManagers(), guven.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return tls;
	}

	private SoruSunucusu(SSLContext tls) throws IOException {
		for (String satir : Files.readAllLines(Paths.get("stubs/sorular.txt"))) {
			if (!satir.startsWith("#")) {
				sorular.add(satir.split("\\|"));
			}
		}
		sunucu = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sunucu.setHttpsConfigurator(new HttpsConfigurator(tls));
		sunucu.createContext("/", this::cevapla);
		sunucu.start();
		vekil = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		arkada(() -> {
			while (!vekil.isClosed()) {
				Socket istemci = vekil.accept();
				arkada(() -> tunel(istemci));
			}
		});
	}

	public void durdur() throws IOException {
		vekil.close();
		sunucu.stop(0);
	}

	/** CONNECT isteğini kabul eder ve bağlantıyı HTTPS sunucusuna aktarır */
	private void tunel(Socket istemci) throws IOException, InterruptedException {
		try (istemci; Socket hedef = new Socket(InetAddress.getLoopbackAddress(), sunucu.getAddress().getPort())) {
			InputStream giris = istemci.getInputStream();
			for (int son = 0, bayt = 0; son != 0x0d0a0d0a && bayt >= 0; son = son << 8 | bayt) {
				bayt = giris.read();
			}
			istemci.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
			Thread geri = arkada(() -> hedef.getInputStream().transferTo(istemci.getOutputStream()));
			giris.transferTo(hedef.getOutputStream());
			hedef.shutdownOutput();
			geri.join();
		}
	}

	private interface Is {
		void calis() throws Exception;
	}

	/** İşi arka planda çalıştırır; bağlantı kapanınca biter */
	private static Thread arkada(Is is) {
		Thread thread = new Thread(() -> {
			try {
				is.calis();
			} catch (Exception e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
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
