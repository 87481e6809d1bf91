package com.lorlemex.web;

import com.lorlemex.web.auth.TeamMember;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Structure to represent an incoming request to
 * a web server application from a web client.
 * 
 * A web request contains a set of parameters, which
 * can be for instance parameters for a get request,
 * i.e. a set of key-value couples.
 * 
 * Requests also contains headers.
 * 
 *
 */

@XmlRootElement(name="WebRequest")
@XmlAccessorType(XmlAccessType.NONE)
public class WebRequest {
	
	// This enum contains all possible methods to be used in WebRequests
	public static enum Method {
		GET,
		POST,
		OPTIONS,
	};
	
	
	// Constants which are used to parse a web request
	private static final String requestHeaderDelimiter = " ";
	private static final String emptyLine = "";
	private static final String requestHeaderFieldDelimiter = " *: *";
	private static final String PARAMETER_DELIMITER = "( *; *| *& *)";
	private static final Pattern PARAMETER_PATTERN = Pattern.compile(PARAMETER_DELIMITER);
	private static final String KEY_VALUE_DELIMITER = " *= *";
	private static final Pattern KEY_VALUE_PATTERN = Pattern.compile(KEY_VALUE_DELIMITER);
	private static final String undefined = "?";
	
	/**
	 * The raw request string
	 */
	public char[]requestChars;
	
	private String firstLine;
	
	
	private TeamMember loggedUser;
	
	/**
	 * Headers of web request
	 */
	@XmlElement(name="headers")
	private Map<String,String> headers;
	
	
	/**
	 * Content of the request stored as couples key/value.
	 */
	@XmlElement(name="parameters")
	private Map<String,String> parameters;
	private String responseHeaders = "";
	
	/**
	 * Method of the web request
	 */
	public Method method;
	
	
	/**
	 * Path of the web request
	 */
	public String path;
	
	public WebRequest(){
		parameters = new HashMap<String,String>();
		headers = new HashMap<String,String>();
	}
	
	
	/**
	 * Serializes the WebRequest object and stores it in a file with a given path.
	 * 
	 * @param path - Path to file to store the object. 
	 * @throws JAXBException - When marshalling fails.
	 * @throws FileNotFoundException - When path does not point to a valid file.
	 */
	public void serialize(String path) throws JAXBException, FileNotFoundException{
	
		JAXBContext context = JAXBContext.newInstance(WebRequest.class);
		Marshaller marshaller = context.createMarshaller();
		marshaller.marshal(this,new FileOutputStream(new File(path)));
	}
	
	
	/**
	 * Returns a new object of type WebRequest using the serialized version
	 * given as parameter.
	 * 
	 * @param path - Path to file with serialized WebRequest. 
	 * @throws JAXBException - When unmarshalling fails.
	 * @throws FileNotFoundException - When path does not point to a valid file.
	 */
	public static WebRequest deserialize(String path) throws JAXBException, FileNotFoundException{
		JAXBContext context = JAXBContext.newInstance(WebRequest.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		// Parse without DTDs or external entities
		XMLInputFactory inputFactory = XMLInputFactory.newFactory();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			XMLStreamReader reader = inputFactory.createXMLStreamReader(new FileInputStream(new File(path)));
			return (WebRequest) unmarshaller.unmarshal(reader);
		} catch (XMLStreamException e) {
			throw new JAXBException(e);
		}
	}
	
	
	/**
	 * Builds WebRequest out of an input stream of characters
	 * by parsing it, i.e. identifying couples key-value.
	 * 
	 * @param inputStream - Input stream containing a web request.
	 */
	public WebRequest(InputStream inputStream) throws IOException {
		
		// Load the request from the input stream
		BufferedReader request = new BufferedReader(new InputStreamReader(inputStream));
		
		
		// Parse the request
		firstLine = request.readLine();
		
		if (firstLine == null) // Empty request, open + close socket connection
			return;
		
		String[] words = firstLine.split(requestHeaderDelimiter);
		method = Method.valueOf(words[0]);
		path = words[1];
		System.out.println("path is: " + path);
		
		headers = new HashMap<String,String>();
		String line;
		int contentLength = 0;
		// We parse the header
		while ((line = request.readLine()) != null && ! line.equals(emptyLine)) {
			words = line.split(requestHeaderFieldDelimiter);
			
			if (words[0].equals("Content-Length"))
				contentLength = Integer.valueOf(words[1]);
			
			else if (words.length == 2)
				headers.put(words[0],words[1]);
			
			System.out.println("value of header " + words[0] + " is: " + (words.length > 1 ? words[1] : ""));
		}
		
	    final StringBuilder builder = new StringBuilder();
	    final char[] buffer = new char[1024];
	    boolean isFinished = false;
	    int n = 0;
	    int p;
	    while (! isFinished && n < contentLength) {
	    	if((p = request.read(buffer)) < 0)	isFinished = true;
	    	else {
	    		System.out.println("{buffer}:" + new String(buffer));
	    		builder.append(buffer, 0, p);
	    		n += new String(buffer, 0, p).getBytes().length;
	    	}
	    	System.out.println("buffer read");
	    	
	    }
		
		final String requestContent = builder.toString();
		System.out.println("Request content is: " + requestContent);
				
		// We parse the content
		parameters = new HashMap<String,String>();
		for (String entry : PARAMETER_PATTERN.split(requestContent)) {
			words = KEY_VALUE_PATTERN.split(entry);
			if (words.length == 2)
				parameters.put(words[0],words[1]);
		}
		
		// TODO: how to deal with exception on request parsing, for instance if pattern not found
		
	}
	
	
	/**
	 * Returns true iff the parameter key is used in the web request and
	 * is defined.
	 * 
	 * @param key - Key to test for definition.
	 */
	public boolean isDefined(String key){
		if (! parameters.containsKey(key) || parameters.get(key).equals(undefined))
			return false;
		else
			return true;
	}
	
	
	/**
	 * Returns the string value for a given key in the web request.
	 * 
	 * @param key - Key of the (key,value) couple searched for in the web request.
	 */
	public String get(String key) throws Exception{
		return parameters.get(key);
	}
	
	public String getHeader(String key) throws Exception{
		if(headers != null)
			return headers.get(key);
		
		return null;
	}
	
	
	/**
	 * Returns a double value for a given key in the web request.
	 * 
	 * @param key - Key of the (key,value) couple searched for in the web request.
	 */
	public double getDouble(String key) throws Exception{
		if (!parameters.containsKey(key))
			throw new Exception("Parameters of WebRequest do not contain entry with key: " + key);
		String valueString = parameters.get(key);
		try{
			return Double.valueOf(valueString);
		}
		catch (NumberFormatException e) {
			throw new Exception("Parameters of WebRequest with key " + key + " is ill-formatted: " + valueString);
		}
	}
	
	
	/**
	 * Returns an integer value for a given key in the web request.
	 * 
	 * @param key - Key of the (key,value) couple searched for in the web request.
	 */
	public int getInteger(String key) throws Exception{
		if (!parameters.containsKey(key))
			throw new Exception("Parameters of WebRequest do not contain entry with key: " + key);
		String valueString = parameters.get(key);
		try{
			return Integer.valueOf(valueString);
		}
		catch (NumberFormatException e) {
			throw new Exception("Parameters of WebRequest with key " + key + " is ill-formatted: " + valueString);
		}
	}
	
	
	/**
	 * Returns a boolean value for a given key in the web request.
	 * 
	 * @param key - Key of the (key,value) couple searched for in the web request.
	 */
	public boolean getBoolean(String key) throws Exception{
		if (!parameters.containsKey(key))
			throw new Exception("Parameters of WebRequest do not contain entry with key: " + key);
		String valueString = parameters.get(key);
		return Boolean.valueOf(valueString);
	}
	
	
	/**
	 * Puts the given pair (key,value) into the web
	 * request's data.
	 * 
	 * @param key - New key into the web request.
	 * @param value - New value for key into the web request.
	 */
	public void put(String key, String value) {
		
		parameters.put(key, value);
	}
	
	
	/**
	 * Returns the data from the web request.
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}
	
	
	public String toString(){
		String s = "---\n";
		s += "method: " + method.name() + ", ";
		s += "path: " + path + ", ";
		s += "\nheaders: ";
		for(Map.Entry<String,String> set : headers.entrySet()) s += "{" + set.getKey() + ": " + set.getValue() +"}, ";
		s += "\nrequest: ";
		for(Map.Entry<String,String> set : parameters.entrySet()) s += "{" + set.getKey() + ": " + set.getValue() +"}, ";
		s += "\n---";
		
		return s;
	}
	
	public void setLoggedUser(TeamMember user)
	{
		loggedUser = user;
	}
	
	public TeamMember getLoggedUser()
	{
		return loggedUser;
	}
	
	public void appendResponseHeader(String header)
	{
		responseHeaders += header + "\r\n";
	}
	
	public String getResponseHeader()
	{
		return responseHeaders;
	}


}
