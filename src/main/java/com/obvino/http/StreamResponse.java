/*
 * Pairs a response's data stream with a flag telling whether its bytes are compressed; the empty
 * constructor leaves the stream null and the flag false.
 */
package com.obvino.http;

import java.io.DataInputStream;

public class StreamResponse {
	private boolean compressed;
	private DataInputStream stream;
	
	public StreamResponse() { }
	
	public StreamResponse(DataInputStream stream, boolean compressed) {
		this.stream = stream;
		this.compressed = compressed;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public DataInputStream getStream() {
		return stream;
	}
}
