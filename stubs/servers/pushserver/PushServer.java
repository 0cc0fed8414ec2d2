// Stand-in for the push registration server, which can't be had here: a small server on this
// machine that takes the registration form (HTTPS, and plain HTTP for the local variant), keeps the
// registrations in memory and answers <response><result>N</result><description>..</description></response>.
// Start: java stubs/servers/pushserver/PushServer.java [http port, default 8080] [https port, default 8443]
// then point the client at it: -Dpmpush.url=https://localhost:8443/notification/registerAndroid
// and -Dpmpush.local.url=http://localhost:8080/notification/registerAndroid (the JVM must trust
// the self-signed key, made with keytool in the keystore file it prints).
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PushServer {

	public static final String PATH = "/notification/registerAndroid";
	public static final String[] FIELDS = { "packageName", "regId", "action", "secret", "sandbox", "device_type_id", "version" };

	/** Registered tokens, as packageName/regId. */
	private final Set<String> mRegistrations = ConcurrentHashMap.newKeySet();
	private final HttpServer mHttp;
	private final HttpsServer mHttps;

	public PushServer(int httpPort, int httpsPort, File keystore, String password) throws IOException, GeneralSecurityException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		};
		mHttp = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		mHttp.createContext(PATH, handler);
		mHttps = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
		mHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, password, true)));
		mHttps.createContext(PATH, handler);
	}

	public void start() {
		mHttp.start();
		mHttps.start();
	}

	public void stop() {
		mHttp.stop(0);
		mHttps.stop(0);
	}

	public int getHttpPort() {
		return mHttp.getAddress().getPort();
	}

	public int getHttpsPort() {
		return mHttps.getAddress().getPort();
	}

	public Set<String> getRegistrations() {
		return mRegistrations;
	}

	private void answer(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}

		int result = 0;
		String description = null;
		for (String field : FIELDS) {
			if (form.get(field) == null || form.get(field).isEmpty()) {
				result = 1;
				description = "Missing field: " + field;
				break;
			}
		}
		if (result == 0) {
			String token = form.get("packageName") + "/" + form.get("regId");
			if ("1".equals(form.get("action"))) {
				mRegistrations.add(token);
				description = "Registered";
			} else if (!"0".equals(form.get("action"))) {
				result = 3;
				description = "Unknown action: " + form.get("action");
			} else if (mRegistrations.remove(token)) {
				description = "Unregistered";
			} else {
				result = 2;
				description = "Token not registered";
			}
		}

		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>" + result + "</result><description>"
				+ description.replace("&", "&amp;").replace("<", "&lt;") + "</description></response>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, xml.length);
		OutputStream out = exchange.getResponseBody();
		out.write(xml);
		out.close();
	}

	/** Makes a self-signed key for localhost with the JDK's keytool, unless the file exists. */
	public static void createKeystore(File keystore, String password) throws IOException, InterruptedException {
		if (keystore.exists())
			return;
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", password, "-keypass", password)
				.inheritIO().start();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
	}

	/** A TLS context holding the key (server side) or trusting it (client side). */
	public static SSLContext sslContext(File keystore, String password, boolean server) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password.toCharArray());
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		if (server) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password.toCharArray());
			ctx.init(kmf.getKeyManagers(), null, null);
		} else {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			ctx.init(null, tmf.getTrustManagers(), null);
		}
		return ctx;
	}

	public static void main(String[] args) throws Exception {
		File keystore = new File(System.getProperty("java.io.tmpdir"), "pushserver.p12");
		createKeystore(keystore, "changeit");
		PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 8443, keystore, "changeit");
		server.start();
		System.out.println("Push stand-in: http://localhost:" + server.getHttpPort() + PATH + " and https://localhost:"
				+ server.getHttpsPort() + PATH + "; key in " + keystore + " (password changeit)");
	}
}
