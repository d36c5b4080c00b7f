package jb.activity.mbook.utils;

import java.security.MessageDigest;

public class Md5Hasher {


	public Md5Hasher() {
	}



	public String md5Hex(String sUsername)
	{
		// generate an MD5 hash of the string
		MessageDigest digester;
		try {
			digester = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty string if the MD5 digest cannot be created.
			return "";
		}
		// Each char is cut to its low 8 bits, so text outside Latin-1 hashes differently from its
		// UTF-8 bytes.
		char[] usernameArray = sUsername.toCharArray();
		byte[] b = new byte[usernameArray.length];
		for (int i=0; i<usernameArray.length; i++) {
			b[i] = (byte) usernameArray[i];
		}
		byte[] md5hash = digester.digest(b);

		// convert each byte of the hash to two hex digits
		StringBuffer hexString = new StringBuffer();
		for (int i=0; i<md5hash.length; i++) { 
			// Masking gives 0..255. Values under 16 get a leading zero, so the output is always 32
			// hex characters.
			int num = md5hash[i] & 0xFF;
			if (num < 16) // 0xF
				hexString.append("0");
			hexString.append(Integer.toHexString(num));
		}

		return hexString.toString();	
	}

}
