/*
 * Web service reached by the keyword "debug". It ignores the request and writes a fixed greeting
 * line, and its link step does nothing.
 */
package com.lorlemex.web.test;

import com.lorlemex.web.WebRequest;
import com.lorlemex.web.WebServer;
import com.lorlemex.web.WebService;

import java.io.IOException;
import java.io.OutputStream;

public class DebugWebService extends WebService {

	private static final String KEYWORD = "debug";

	@Override
	public String getWebServiceKeyword() {
		return KEYWORD;
	}

	@Override
	public void link(WebServer webServer) {}

	@Override
	public void process(WebRequest request, OutputStream outstream) throws IOException {
		outstream.write("Hello!\r\n".getBytes());
	}

}
