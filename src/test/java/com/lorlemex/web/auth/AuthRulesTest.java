/*
 * Checks how UserCookie picks a user and token from a cookie header, the two TeamMember lookups,
 * and that each member's stored hash matches the development password.
 */
package com.lorlemex.web.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.mindrot.jbcrypt.BCrypt;

/**
 * The rules the login rests on: cookie parsing and member lookups.
 */
public class AuthRulesTest {

	@Test
	public void cookieKeepsTheLastNewPair() {
		// Spaces around '=' are trimmed, a piece without '=' is skipped and the last pair wins,
		// giving gj and abc.
		UserCookie cookie = new UserCookie("theme = dark ;broken; gj=abc");
		assertEquals("gj", cookie.getUser());
		assertEquals("abc", cookie.getToken());

		// Repeating an earlier pair exactly is not a new pair, so theme=dark stays the last one.
		UserCookie repeated = new UserCookie("gj=abc; theme=dark; gj=abc");
		assertEquals("theme", repeated.getUser());
		assertEquals("dark", repeated.getToken());
	}

	@Test
	public void cookieWithOneNameTwiceAndTwoValuesIsVoid() {
		// One name with two different values voids the cookie, even with a valid pair after it.
		UserCookie cookie = new UserCookie("gj=abc; gj=xyz; pc=123");
		assertNull(cookie.getUser());
		assertNull(cookie.getToken());
	}

	@Test
	public void membersAreFoundByIdAndByDisplayName() {
		assertSame(TeamMember.GJ, TeamMember.get("gj"));
		assertSame(TeamMember.M2A, TeamMember.getByName("Hugo Sample"));
		assertNull(TeamMember.get("Alice Sample"));
		assertNull(TeamMember.getByName("gj"));
		assertNull(TeamMember.get(null));
		assertNull(TeamMember.getByName(null));
	}

	@Test
	public void everyMemberAnswersToTheDevelopmentPassword() {
		for (TeamMember member : TeamMember.values())
			assertTrue(member.id, BCrypt.checkpw("lorlemex-dev", member.encpassword));
	}

}
