package com.lorlemex.web;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBException;

/**
 * Describes a web service offered by a net box, such as
 * a character device, a connection to an external server,
 * a database, etc.
 * The web server used to run the web service can be accessed
 * by the client of the webservice through the getWebServer()
 * method. It allows for instance to load other webservices when
 * using a netbox for instance (step by step, user downloads only
 * what is needed).
 * 
 */
public abstract class WebService {
	
	private WebServer webServer;

	public WebServer getWebServer() {
		return webServer;
	}

	public void setWebServer(WebServer webServer) {
		this.webServer = webServer;
	}
	
	
	/**
	 * Returns the keyword to use in order to invoke this web
	 *  service automatically. */
	public abstract String getWebServiceKeyword();	
	
	
	/**
	 * Creates internal links with the web server to gain access
	 * to the lower level functionalities.
	 * 
	 * @param webServer - The web server running this web service.
	 */
	public abstract void link(WebServer webServer);	
	
	
	/**
	 * Processes an incoming web request that is invoking this web service
	 * by answering with the client-side script describing and implementing
	 * the web service functionality on the client side.
	 * 
	 * @param request The web request made by the client side.
	 * @throws IOException When sending answer through socket fails.
	 */
	public abstract void process(WebRequest request,OutputStream outputStream)
			throws IOException, JAXBException, Exception;

}
