/*
 * Plain holder with public fields and no parsing.
 */
package com.obvino.protocol.data;

public class ResourceItem {

	public int id;
	public String name;
	public int sortOrder;
	public String url;
	public String description;
	public String imageUrl;
}
