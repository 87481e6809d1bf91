/*
 * Starts a plain, unauthenticated server on port 1337 with the debug service; start blocks
 * forever.
 */
package com.lorlemex.web;

import com.lorlemex.web.test.DebugWebService;

public class WebServerDebug {
	
	public static void main(String[] args) throws Exception {
		System.out.println("Launching lime...");
		WebServer webserver = new WebServer(1337);
		
		webserver.add(new DebugWebService());
		webserver.start();
	
	}
	
	
}
