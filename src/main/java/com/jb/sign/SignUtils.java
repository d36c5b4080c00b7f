package com.jb.sign;

import java.security.MessageDigest;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The signature of a pay request: SHA-1, as lower-case hex, of "name=value" pairs joined with
 * "&amp;" in the order given.
 */
public class SignUtils {

    public static String sign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(params.get(i).getName()).append('=').append(params.get(i).getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
