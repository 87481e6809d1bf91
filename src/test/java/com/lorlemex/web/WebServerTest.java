/*
 * Starts one plain-HTTP WebServer with the debug service for the whole class and checks static
 * files, one-time generated pages, OPTIONS, and POST bodies reaching the named service; it also
 * captures what Test.main prints.
 */
package com.lorlemex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorlemex.web.test.DebugWebService;
import com.lorlemex.web.test.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.net.SocketFactory;

import org.junit.BeforeClass;

/**
 * The plain HTTP server as WebServerDebug starts it, on a free port.
 */
public class WebServerTest {

	private static final SocketFactory PLAIN = SocketFactory.getDefault();
	private static WebServer server;
	private static int port;

	/**
	 * Runs once before all tests, so every test shares this server, its port and its warehouse.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		port = Http.freePort();
		server = new WebServer(port);
		server.add(new DebugWebService());
		Http.start(server, PLAIN, port);
	}

	/**
	 * Written in full because com.lorlemex.web.test.Test is imported under the same simple name.
	 */
	@org.junit.Test
	public void servesStaticFilesFromApps() throws Exception {
		String page = Http.get(PLAIN, port, "/index.html", null);
		assertTrue(page, page.startsWith("HTTP/1.1 200 OK\r\n\r\n<!DOCTYPE html>"));
		assertTrue(page, page.contains("name=\"logout\" value=\"true\""));

		String script = Http.get(PLAIN, port, "/test.js", null);
		// Scripts carry a content type header while the HTML page above gets none.
		assertEquals("HTTP/1.1 200 OK\r\nContent-Type: application/javascript\r\n\r\nvar loaded = true;\n", script);

		// A missing file gets no answer at all; the connection is just closed.
		assertEquals("", Http.get(PLAIN, port, "/missing.html", null));
	}

	@org.junit.Test
	public void servesEachGeneratedPageOnce() throws Exception {
		String first = server.warehouse.put("<p>first</p>");
		String second = server.warehouse.put("<p>second</p>");
		assertNotEquals(first, second);

		// Fetching second before first shows keys do not depend on insertion order; the repeat of
		// first comes back empty because each page is served only once.
		assertEquals("HTTP/1.1 200 OK\r\n\r\n<p>second</p>", Http.get(PLAIN, port, "/g:" + second, null));
		assertEquals("HTTP/1.1 200 OK\r\n\r\n<p>first</p>", Http.get(PLAIN, port, "/g:" + first, null));
		assertEquals("", Http.get(PLAIN, port, "/g:" + first, null));
	}

	@org.junit.Test
	public void answersOptions() throws Exception {
		assertEquals("HTTP/1.1 200 OK\r\n\r\n", Http.send(PLAIN, port, "OPTIONS /index.html HTTP/1.1\r\n\r\n"));
		// a method it does not know closes the connection
		assertEquals("", Http.send(PLAIN, port, "HEAD /index.html HTTP/1.1\r\n\r\n"));
	}

	@org.junit.Test
	public void postsGoToTheServiceAfterTheStatusLine() throws Exception {
		assertEquals("HTTP/1.1 200 OK\r\n\r\nHello!\r\n", Http.post(PLAIN, port, "/", null, "service=debug"));
		assertEquals("HTTP/1.1 200 OK\r\n\r\n", Http.post(PLAIN, port, "/", null, "service=nope"));
	}

	@org.junit.Test
	public void testMainPrintsItsThreeLines() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failing main cannot
		// leave later tests printing into it.
		System.setOut(new PrintStream(printed));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// println ends lines with the platform separator, so the expected text is built with it.
		String n = System.lineSeparator();
		assertEquals("true" + n + "sphere" + n + "/webgl/program.js" + n, printed.toString());
	}

}
