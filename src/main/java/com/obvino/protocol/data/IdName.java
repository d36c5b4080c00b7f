/*
 * Pairs an int id with a name. The constructor sets both through the setters, and only the name
 * has a getter.
 */
package com.obvino.protocol.data;

/**
 * 编码-名称
 * 
 * 
 */
public class IdName {

	/** ID */
	private int id;
	
	/** 名称 */
	private String name;

	public IdName(int id, String name){
		setId(id);
		setName(name);
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
