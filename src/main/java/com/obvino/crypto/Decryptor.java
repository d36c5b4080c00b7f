package com.obvino.crypto;

/**
 * Undoes what the book server does to a data block (block types 20001-29998) before the block is
 * parsed. The server leaves those blocks as they are (the block's JSON text in UTF-8), so decrypt
 * hands back the same bytes unchanged; a server that encodes the blocks must be matched here.
 */
public class Decryptor {

	public static byte[] decrypt(byte[] data) {
		return data;
	}
}
