package com.obvino.protocol.data;

/**
 * One entry of a user's "links": the parts of its "||"-separated text, in the order sent (one to
 * four of them; missing parts stay null).
 */
public class Link {

	private String part1;
	private String part2;
	private String part3;
	private String part4;

	public Link(String part1) {
		this.part1 = part1;
	}

	public Link(String part1, String part2) {
		this(part1);
		this.part2 = part2;
	}

	public Link(String part1, String part2, String part3) {
		this(part1, part2);
		this.part3 = part3;
	}

	public Link(String part1, String part2, String part3, String part4) {
		this(part1, part2, part3);
		this.part4 = part4;
	}
}
