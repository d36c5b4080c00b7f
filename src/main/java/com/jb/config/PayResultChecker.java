/*
 * Checks a payment result string. It extracts the result={...} field, takes everything before
 * &sign_type= as the signed text, and verifies the sign field with RsaVerifier against
 * PayConfig.PUBLIC_KEY.
 */
package com.jb.config;

import org.json.JSONObject;

/**
 * 对支付宝返回的信息进行验签
 *
 */
public class PayResultChecker {
	String resultString;

	public PayResultChecker(String resultString) {
		this.resultString = resultString;
	}

	/**
	 * @return 0 解析失败，1 验签失败或非RSA签名，2 验签通过
	 */
	public int verify() {
		// Stays 0 if any step throws, such as a missing result, sign or sign_type key, or no
		// &sign_type=, where indexOf returns -1 and substring fails.
		int retVal = 0;
		try {
			String elemtns = ParamParser.parseParams(this.resultString, ";").getString("result");
				//1.原字符串中去掉result={}
				String temp = elemtns.substring(1, elemtns.length()-1);
				//2.去掉sign,sign_type
				int end = temp.indexOf("&sign_type=");
				String noSign = temp.substring(0, end);
		        JSONObject obj = ParamParser.parseParams(temp, "&");
		        // Quotes are stripped, so sign_type="RSA" compares as RSA.
		        String sign  = obj.getString("sign").replace("\"", "");
		        String keName = obj.getString("sign_type").replace("\"", "");
				
				if (keName.equalsIgnoreCase("RSA")) {
					if (RsaVerifier.verifySignature(noSign, sign, PayConfig.PUBLIC_KEY))
						retVal = 2;
					else
						retVal = 1;
				} else
					retVal = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

}
