/*
 * Feeds raw request text to WebRequest through an in-memory stream and checks how it splits
 * method, path, headers and body parameters, how the typed getters convert values or fail with a
 * message naming the key, and that an XML save and load keeps parameters and the cookie header.
 */
package com.lorlemex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WebRequestTest {

	private static WebRequest parse(String raw) throws Exception {
		return new WebRequest(new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Split on '&' and ';' this gives six pieces, yet five entries are expected, with spaces
	 * around '=' trimmed and neither the '?' value nor the piece without '=' counting as defined.
	 */
	private static final String BODY = "service = debug&count=3; ratio=0.5&flag=true&open=?&bad";

	@Test
	public void parsesMethodPathHeadersAndParameters() throws Exception {
		WebRequest request = parse("POST /run HTTP/1.1\r\nCookie : gj=abc\r\nHost: localhost:1337\r\n"
				+ "Content-Length: " + BODY.length() + "\r\n\r\n" + BODY);

		assertEquals(WebRequest.Method.POST, request.method);
		assertEquals("/run", request.path);
		assertEquals("gj=abc", request.getHeader("Cookie"));
		// Only the cookie header is expected back, even when written with a space before its
		// colon; Host and Content-Length read as null.
		assertNull(request.getHeader("Host"));
		assertNull(request.getHeader("Content-Length"));
		assertEquals("debug", request.get("service"));
		assertEquals(5, request.getParameters().size());
		assertTrue(request.isDefined("count"));
		assertFalse(request.isDefined("open"));
		assertFalse(request.isDefined("bad"));

		// Empty input yields a request with no method instead of an exception.
		assertNull(parse("").method);
	}

	@Test
	public void givesTypedParametersOrNamesTheFault() throws Exception {
		WebRequest request = parse("POST / HTTP/1.1\r\nContent-Length: " + BODY.length() + "\r\n\r\n" + BODY);

		assertEquals(3, request.getInteger("count"));
		assertEquals(0.5, request.getDouble("ratio"), 0);
		assertTrue(request.getBoolean("flag"));
		// A value other than true reads as false rather than failing, while a missing key throws.
		assertFalse(request.getBoolean("service"));

		Exception missing = assertThrows(Exception.class, () -> request.getInteger("none"));
		assertEquals("Parameters of WebRequest do not contain entry with key: none", missing.getMessage());
		Exception illFormatted = assertThrows(Exception.class, () -> request.getDouble("service"));
		assertEquals("Parameters of WebRequest with key service is ill-formatted: debug", illFormatted.getMessage());
		assertThrows(Exception.class, () -> request.getInteger("ratio"));
		assertThrows(Exception.class, () -> request.getBoolean("none"));
	}

	@Test
	public void savesAndLoadsItselfAsXml() throws Exception {
		WebRequest request = parse("POST / HTTP/1.1\r\nCookie: gj=abc\r\nContent-Length: 13\r\n\r\nservice=debug");
		// A value holding '<' must come back unchanged through the XML file.
		request.put("extra", "1 < 2");
		File file = File.createTempFile("request", ".xml");
		file.deleteOnExit();

		request.serialize(file.getPath());
		WebRequest loaded = WebRequest.deserialize(file.getPath());

		assertEquals(request.getParameters(), loaded.getParameters());
		assertEquals("gj=abc", loaded.getHeader("Cookie"));
	}

}
