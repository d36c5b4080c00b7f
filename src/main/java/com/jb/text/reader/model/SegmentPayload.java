package com.jb.text.reader.model;

/**
 * The payload of an image segment (mode 4): the image's width and height and where it is read
 * from.
 */
public class SegmentPayload {
	public int source;
	public int content;
	public String extra;

	public SegmentPayload(int width, int height, String path) {
		this.source = width;
		this.content = height;
		this.extra = path;
	}
}
