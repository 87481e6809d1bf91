/*
 * Holds a fixed roster of accounts, each with a short id, a display name and a bcrypt-format
 * password hash, and offers lookup by id or by display name. Two maps are filled once, in static
 * initializers. Enum constants are built before those blocks run, so values() is complete when the
 * maps are filled. A null or unknown key gives null.
 */
package com.lorlemex.web.auth;

import java.util.HashMap;
import java.util.Map;

public enum TeamMember {
	
	/**
	 * Arguments follow the constructor's order: id, then display name, then the stored hash.
	 */
	GJ("gj", "Alice Sample", "$2a$10$JHs7Okaa77DnPbWR1LeZHuoRshXCcuaMkQeEtU3u0lXZSFDE/lgyq"),
	PC("pc", "Bruno Sample", "$2a$10$WN2thddS4AxASU36vS.GtukIM4BlNq9khaJCYQXYkgUO3HFUrnyKG"),
	JCT("jct", "Chloe Sample", "$2a$10$IazQAiCu0X4GI0m6ynCHj.8rVe5iD5Us.GWu21xNSUU7SBdZ7q22y"),
	TF("tf", "Damien Sample", "$2a$10$cU7JsjspjoQfTXudka2QiezAzD7gcLBf2LibCCDAlUtusCf7CJhjK"),
	YH("yh", "Emma Sample", "$2a$10$/lnJ4sjX/doDEvK7TRg.de.5d.OxrkGd5m1L9vPlEkLnFnzU6DNVq"),
	OH("oh", "Felix Sample", "$2a$10$2mjZy1HReo2g0/PaO0ev8OrX1q3PupiRCqGQMZkkcZ9y6wdocl3sq"),
	VL("vl", "Gina Sample", "$2a$10$d7dw/C/EY7zcRGwPE4iqL.ULYyKbhDhLP6sKQQYJ78jRMigAZxooq"),
	M2A("m2a", "Hugo Sample", "$2a$10$YKophnkfZ46oOj.SZGtIpeaulcbsIlPdTsryQWXGCnHZQpoDnHvjy"),
	IB("ib", "Iris Sample", "$2a$10$lKazh.9cnUcwRYgTEJ..HOnuI9qkkMxx4rvlkR/zGf/WA.Mg9Jlpe"),
	IE("ie", "Jules Sample", "$2a$10$VVubHxG2RYuamJU/VFwOxOOf9qAA.0O6FFSnq7bIT9iRD/XOU3Uvm"),
	AG("ag", "Karine Sample", "$2a$10$1I1LCTriTzYsjTDb2X9kFO.OJhdPAKGmGgfkJKNabRmzX7Z8sSr0q"),
	BB("bb", "Louis Sample", "$2a$10$1iZTraZuWV6LZmBOi9CGnuSJdjaLKIniQ4WmBkn57CoC9H2HwVr3C");
	
	
	public String name;
	public String encpassword;
	public String id;
	
	/**
	 * Keyed by id. If two constants shared a key, the one declared later would replace the earlier
	 * one, here and in the name map alike.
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
	 * Both a null and an unknown id end in null, so callers must check the result.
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
