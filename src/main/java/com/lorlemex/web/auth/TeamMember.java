package com.lorlemex.web.auth;

import java.util.HashMap;
import java.util.Map;

public enum TeamMember {
	
	GJ("gj", "Alice Sample", "<bcrypt-hash>"),
	PC("pc", "Bruno Sample", "<bcrypt-hash>"),
	JCT("jct", "Chloe Sample", "<bcrypt-hash>"),
	TF("tf", "Damien Sample", "<bcrypt-hash>"),
	YH("yh", "Emma Sample", "<bcrypt-hash>"),
	OH("oh", "Felix Sample", "<bcrypt-hash>"),
	VL("vl", "Gina Sample", "<bcrypt-hash>"),
	M2A("m2a", "Hugo Sample", "<bcrypt-hash>"),
	IB("ib", "Iris Sample", "<bcrypt-hash>"),
	IE("ie", "Jules Sample", "<bcrypt-hash>"),
	AG("ag", "Karine Sample", "<bcrypt-hash>"),
	BB("bb", "Louis Sample", "<bcrypt-hash>");
	
	
	public String name;
	public String encpassword;
	public String id;
	
	/**
	 * Two lookup tables for the same constants: one keyed by id, one by display name. A duplicate
	 * key keeps only the later constant.
	 */
	final private static Map<String, TeamMember> members = new HashMap<String, TeamMember>();
	final private static Map<String, TeamMember> membersByName = new HashMap<String, TeamMember>();
	static {
		for (TeamMember member: TeamMember.values()) {
			members.put(member.id, member);
		}
	}
	static {
		for (TeamMember member: TeamMember.values()) {
			membersByName.put(member.name, member);
		}
	}

	TeamMember(String id, String name, String encpw){
		this.id = id;
		this.name = name;
		this.encpassword = encpw;
	}
	
	/**
	 * Returns null for a null or unknown id.
	 */
	public static TeamMember get(String id) {
		if (id == null) {
			return null;
		}
        return members.get(id);
    }
	
	public static TeamMember getByName(String name) {
		if (name == null) {
			return null;
		}
        return membersByName.get(name);
    }


}
