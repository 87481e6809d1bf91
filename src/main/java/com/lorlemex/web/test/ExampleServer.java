package com.lorlemex.web.test;

import com.lorlemex.web.WebServer;

/**
 * Example of a web server answering over HTTPS only, with the team login,
 * the debug web service and one generated page.
 * new SecureWebServer(8443) gives the same server, its keystore path fixed in its code.
 */
public class ExampleServer {

	public static void main(String[] args) throws Exception {
		WebServer webserver = new WebServer(8443);
		webserver.setSSL("src/main/java/com/lorlemex/web/auth");
		webserver.addUserAuth();
		webserver.add(new DebugWebService());

		String key = webserver.warehouse.put("<html><body>Generated page</body></html>");
		System.out.println("Generated page at: https://localhost:8443/g:" + key);

		webserver.start();
	}

}
