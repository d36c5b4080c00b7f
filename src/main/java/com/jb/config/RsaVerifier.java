/*
 * Verifies a SHA1withRSA signature over the UTF-8 bytes of content. It uses a Base64 X.509-encoded
 * public key and a Base64 signature, both decoded by Base64Codec.
 */
package com.jb.config;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RAS验签名检查
 *
 */
public class RsaVerifier {
	/**
	 * verify 验证签名是否正确
	 * @param content 支付宝原始内容 
	 * @param sign 支付宝签名 
	 * @param publicKeyString 支付宝公钥 
	 * @return 签名验证是否正确 
	 */
	public static boolean verifySignature(String content, String sign, String publicKeyString) {
		// Any exception along the way, such as an unreadable key, is printed and reported as
		// false, the same as a failed check.
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			byte[] encodedKey = Base64Codec.decode(publicKeyString);

			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");

			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));

			boolean bverify = signature.verify(Base64Codec.decode(sign));
			return bverify;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
