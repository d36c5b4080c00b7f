/*
 * Static payment settings. PUBLIC_KEY is the Base64 key text that PayResultChecker passes to
 * RsaVerifier; Base64Codec.decode drops the spaces inside it.
 */
package com.jb.config;

public class PayConfig {
    
	public static String CONFIG_1 = "";
	public static String CONFIG_2 = "";
	public static String CONFIG_3 = "";
	
	/**
	 * 支付宝公钥
	 */
	public static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCFtYP+8zOR2WPJe/0c0w3kf3vmzcDksDPFgaqI psR+587tPm5YgZc53ii90wXsmjwVedU8yM8aZYpg7ZZALAximTR/JnK3A/+ffQG7lmNM0zC9StsD S3rD9bNIj0jGHUBT5Dxf98+TnEojWECeg5ZibZ51xzN8tChqB7MmApBIGwIDAQAB";
	public static String PLUGIN_APK_NAME = "alipay_plugin223_0309.apk";
}
