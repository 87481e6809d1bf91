/*
 * Prints whether a sample path contains "/lib", then the pieces on either side of that split.
 */
package com.lorlemex.web.test;

public class Test {

	public static void main(String[] args) {
		String path = "sphere/lib/webgl/program.js";

		System.out.println(path.contains("/lib"));

		for (String word: path.split("/lib")) {
			System.out.println(word);
		}
	}

}
