/*
 * Runs PMPushClient and PMPushPOST against a local PushServer that is started for each test with a
 * freshly generated keystore. System properties point the client's HTTPS and HTTP URLs at the
 * server's actual ports. Listener callbacks are pushed onto a blocking queue, and the server's
 * registration set shows what each call changed.
 */
package com.galdaro.PMPushClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import com.galdaro.PMPushClient.responseXML.PMPushResponse;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PMPushClientTest {
	private PushServer mServer;
	private final LinkedBlockingQueue<String> mAnswers = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		File keystore = new File(Files.createTempDirectory("push").toFile(), "key.p12");
		PushServer.createKeystore(keystore, "secret");
		// Every HttpsURLConnection opened afterwards uses a socket factory from an SSL context
		// built on the server's own keystore, so the client can complete the handshake.
		HttpsURLConnection.setDefaultSSLSocketFactory(PushServer.sslContext(keystore, "secret", false).getSocketFactory());
		// Both ports are given as 0, and the ports actually in use are read back from the server
		// below.
		mServer = new PushServer(0, 0, keystore, "secret");
		mServer.start();
		System.setProperty(PMPushPOST.URL_PROPERTY, "https://localhost:" + mServer.getHttpsPort() + PushServer.PATH);
		System.setProperty(PMPushPOST.LOCAL_URL_PROPERTY, "http://localhost:" + mServer.getHttpPort() + PushServer.PATH);
	}

	@After
	public void tearDown() {
		// Clearing the properties keeps one test's ports from leaking into the next, whose server
		// runs elsewhere.
		mServer.stop();
		System.clearProperty(PMPushPOST.URL_PROPERTY);
		System.clearProperty(PMPushPOST.LOCAL_URL_PROPERTY);
	}

	private PMPushClient client(String packageName) {
		PMPushClient client = PMPushClient.initWithSecret("app-secret");
		client.setPackageName(packageName);
		client.setVersion("1.0");
		client.setSandbox(true);
		client.setListener(new PMPushClientListener() {
			@Override
			public void pushClientRegistrationSucceed(PMPushClient c) {
				mAnswers.add("ok");
			}

			@Override
			public void pushClientRegistrationFailed(PMPushClient c, String reason) {
				mAnswers.add("failed: " + reason);
			}
		});
		return client;
	}

	private String answer() throws InterruptedException {
		// Callbacks come from the network path, so the test waits up to ten seconds; a placeholder
		// string makes a timeout fail the assertion with a readable value instead of null.
		String answer = mAnswers.poll(10, TimeUnit.SECONDS);
		return answer == null ? "no answer" : answer;
	}

	@Test
	public void registerThenUnregisterAToken() throws Exception {
		PMPushClient client = client("com.example.app");
		client.registerToken(RuntimeEnvironment.getApplication(), "token-1", "sender-1");
		assertEquals("ok", answer());
		assertEquals(Set.of("com.example.app/token-1"), mServer.getRegistrations());

		client.unregisterToken(RuntimeEnvironment.getApplication(), "token-1", "sender-1");
		assertEquals("ok", answer());
		assertTrue(mServer.getRegistrations().isEmpty());
	}

	@Test
	public void missingFieldsFailAtOnce() throws Exception {
		// Validation failures call the listener before returning, which is why plain poll without
		// a wait finds each answer.
		client("com.example.app").registerToken(null, "", "sender");
		assertEquals("failed: RegId invalid.", mAnswers.poll());
		client("com.example.app").unregisterToken(null, "token", null);
		assertEquals("failed: SenderId invalid.", mAnswers.poll());
		client(null).registerToken(null, "token", "sender");
		assertEquals("failed: Package_name invalid.", mAnswers.poll());

		PMPushPOST post = new PMPushPOST();
		post.setRegID("token");
		// PMPushPOST with only a RegID set throws instead of calling a listener.
		assertThrows(IllegalArgumentException.class, () -> post.sendWithSandbox(false, true));
		// None of the invalid requests reached the server.
		assertTrue(mServer.getRegistrations().isEmpty());
	}

	@Test
	public void serverRefusalsAndUnreachableServersReachTheListener() throws Exception {
		client("com.example.app").unregisterToken(null, "unknown", "sender");
		// The server's refusal text reaches the listener as the failure reason.
		assertEquals("failed: Token not registered", answer());

		mServer.stop();
		client("com.example.app").registerToken(null, "token", "sender");
		// Only the prefix is fixed; the reason for an unreachable server comes from the connection
		// error.
		assertTrue(answer().startsWith("failed: "));
	}

	@Test
	public void anAnswerWithoutAReadableResultIsAFailure() throws Exception {
		PMPushResponse response = new PMPushResponse();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
				"<response><result>ok</result><description>roto</description></response>")), response);
		// A result that is not a number reads as -1, while the description is kept.
		assertEquals(-1, response.getResult());
		assertEquals("roto", response.getDescription());
	}

	@Test
	public void theLocalVariantPostsTheSameFormOverHttp() throws Exception {
		PMPushPOST post = new PMPushPOST();
		post.setSecret("app-secret");
		post.setPackageName("com.example.app");
		post.setRegID("token-2");
		post.setSenderID("sender");
		post.setVersion("2.0");
		post.setListener(new PMPushPOSTListener() {
			@Override
			public void responseWithCodeAndDescription(int code, String description) {
				mAnswers.add(code + " " + description);
			}
		});
		// The local variant posts the same form over plain HTTP to the local URL property; the
		// listener receives code 0 with the server's description.
		post.sendWithSandboxLocal(false, true);
		assertEquals("0 Registered", answer());
		assertEquals(Set.of("com.example.app/token-2"), mServer.getRegistrations());
	}
}
