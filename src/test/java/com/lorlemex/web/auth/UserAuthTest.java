/*
 * Starts one WebServer with SSL and user login for the whole class, logs members in by POSTing to
 * /index.html and replays the returned cookie pair, checking that sessions open pages and
 * services, that logout, bad tokens and refused logins end in the login redirect, that plain HTTP
 * gets no HTTP answer, and that generated pages need a session.
 */
package com.lorlemex.web.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlemex.web.Http;
import com.lorlemex.web.WebServer;
import com.lorlemex.web.test.DebugWebService;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.SocketFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A WebServer with setSSL and addUserAuth, as the example starts it, on a free port.
 */
public class UserAuthTest {

	private static final String TO_LOGIN = "HTTP/1.1 302 Found\r\nLocation: /login.html\r\n";
	/**
	 * Empty value with an expiry already passed, sent after a member's name so the browser drops
	 * that cookie.
	 */
	private static final String EXPIRED = "=; expires=Thu, 01 Jan 1970 00:00:01 GMT\r\n";
	private static final String PASSWORD = "lorlemex-dev";
	/**
	 * Captures the name=value pair up to the first ';' or carriage return, ready to send back as a
	 * Cookie header.
	 */
	private static final Pattern SET_COOKIE = Pattern.compile("Set-Cookie: (\\w+=[^\\r;]+)\\r\\n");

	private static SocketFactory https;
	private static WebServer server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		port = Http.freePort();
		server = new WebServer(port);
		server.setSSL(Http.KEYSTORE_FOLDER);
		server.addUserAuth();
		server.add(new DebugWebService());
		https = Http.ssl();
		Http.start(server, https, port);
	}

	private static String login(String name) throws IOException {
		String answer = Http.post(https, port, "/index.html", null, "name=" + name + "&password=" + PASSWORD);
		// The cookie is named after the member, and the answer is already the protected page with
		// its logout field.
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\r\nSet-Cookie: " + name + "="));
		assertTrue(answer, answer.contains("name=\"logout\""));
		Matcher cookie = SET_COOKIE.matcher(answer);
		assertTrue(cookie.find());
		return cookie.group(1);
	}

	private static void assertOpens(String cookie) throws IOException {
		assertTrue(Http.get(https, port, "/index.html", cookie).startsWith("HTTP/1.1 200 OK\r\n\r\n<!DOCTYPE html>"));
		assertEquals("HTTP/1.1 200 OK\r\n\r\nHello!\r\n", Http.post(https, port, "/", cookie, "service=debug"));
	}

	@Test
	public void loginFlow() throws Exception {
		assertEquals(TO_LOGIN + "\r\n", Http.get(https, port, "/index.html", null));
		String page = Http.get(https, port, "/login.html", null);
		assertTrue(page, page.startsWith("HTTP/1.1 200 OK\r\n\r\n") && page.contains("action=\"/index.html\""));

		String gj = login("gj");
		String pc = login("pc");
		assertOpens(gj);
		assertOpens(pc);

		// Logout ends only gj's session: the old cookie is refused and cleared again, while pc
		// still gets through.
		assertEquals(TO_LOGIN + "Set-Cookie: gj" + EXPIRED + "\r\n",
				Http.post(https, port, "/index.html", gj, "logout=true"));
		assertEquals(TO_LOGIN + "Set-Cookie: gj" + EXPIRED + "\r\n", Http.get(https, port, "/index.html", gj));
		assertOpens(pc);
	}

	@Test
	public void refusedLoginsAndTokensGetNoSession() throws Exception {
		for (String body : new String[] {"name=gj&password=wrong", "name=nobody&password=" + PASSWORD,
				"name=&password=" + PASSWORD, "name=gj"})
			assertEquals(body, TO_LOGIN + "\r\n", Http.post(https, port, "/index.html", null, body));

		login("tf");
		// A known member with a wrong token and a member never logged in both get their cookie
		// cleared.
		assertEquals(TO_LOGIN + "Set-Cookie: tf" + EXPIRED + "\r\n", Http.get(https, port, "/index.html", "tf=stale"));
		assertEquals(TO_LOGIN + "Set-Cookie: yh" + EXPIRED + "\r\n", Http.get(https, port, "/index.html", "yh=forged"));
	}

	@Test
	public void answersOverHttpsOnlyAndServesGeneratedPageOnce() throws Exception {
		String plain;
		try {
			// Either the connection fails or the server answers with something other than HTTP;
			// both count as refusing plain HTTP.
			plain = Http.get(SocketFactory.getDefault(), port, "/login.html", null);
		} catch (IOException e) {
			plain = "";
		}
		assertFalse(plain, plain.startsWith("HTTP/"));

		String key = server.warehouse.put("<p>generated</p>");
		// The redirect does not use up the page, since the same key still serves it after login.
		assertEquals(TO_LOGIN + "\r\n", Http.get(https, port, "/g:" + key, null));
		String cookie = login("jct");
		assertEquals("HTTP/1.1 200 OK\r\n\r\n<p>generated</p>", Http.get(https, port, "/g:" + key, cookie));
		assertEquals("", Http.get(https, port, "/g:" + key, cookie));
	}

}
