/*
 * Authenticates requests in one of two ways: a session cookie matched against an in-memory map
 * from member id to token, or a POSTed name and password checked with BCrypt against TeamMember. A
 * successful login stores a fresh token, sets the cookie and turns the request into a GET of
 * /index.html. A cookie request with logout=true drops the token and expires the cookie. Sessions
 * exist only in this instance's map.
 */
package com.lorlemex.web.auth;

import com.lorlemex.web.WebRequest;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBException;

import org.mindrot.jbcrypt.BCrypt;

public class UserHandler {

	private static final boolean isVerbose = false;

	/**
	 * Holds one token per member id, so a new login replaces the old token and ends earlier
	 * sessions for that id.
	 */
	private Map<String, String> cookieStore = new ConcurrentHashMap<String, String>();

	public UserHandler() throws JAXBException {
	}

	public boolean checkUserPermission(WebRequest request) throws Exception {
		if (checkCookie(request)){
			return true;
		}
		if (request.method == WebRequest.Method.POST) {
			try {
				if (request.get("name") == null) {
					return false;
				}
				// The decoded name is looked up as a member id, not as a display name.
				TeamMember user = TeamMember.get(URLDecoder.decode(request.get("name"), "UTF-8"));

				// Any exception from decoding or checking is printed by the catch below, and the
				// method then returns false.
				if (user == null || !BCrypt.checkpw(URLDecoder.decode(request.get("password"), "UTF-8"),
						user.encpassword)) {
					return false;
				}
				// a random salt string serves as the session token
				String tempKey = BCrypt.gensalt(16);
				cookieStore.put(user.id, tempKey);
				request.setLoggedUser(user);
				request.appendResponseHeader("Set-Cookie: " + user.id + "=" + tempKey);
				// The method and path are rewritten so that later handling serves the index page
				// rather than the POST.
				request.method = WebRequest.Method.GET;
				request.path = "/index.html";
				return true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private boolean checkCookie(WebRequest request) throws Exception {
		if (request.getHeader("Cookie") != null) {
			UserCookie cookie = new UserCookie(request.getHeader("Cookie"));
			if (cookie.getUser() != null && cookieStore.containsKey(cookie.getUser())) {
				if (cookie.getToken() != null && cookie.getToken().equals(cookieStore.get(cookie.getUser()))) {
					// Logout returns false, so the caller goes on to the POST login check.
					if (request.get("logout") != null && request.get("logout").equals("true")) {
						cookieStore.remove(cookie.getUser());
						request.appendResponseHeader(
								"Set-Cookie: " + cookie.getUser() + "=; expires=Thu, 01 Jan 1970 00:00:01 GMT");
						return false;
					}
					request.setLoggedUser(TeamMember.get(cookie.getUser()));
					return true;
				}
			}
			request.appendResponseHeader("Set-Cookie: " + cookie.getUser() + "=; expires=Thu, 01 Jan 1970 00:00:01 GMT");
		}
		return false;
	}

}
