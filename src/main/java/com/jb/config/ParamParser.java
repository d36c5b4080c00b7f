/*
 * Splits key=value pairs on a separator (a regex, per String.split) into a JSONObject. Values keep
 * any later '=', so "a=1;b=x=y" gives a:1 and b:x=y.
 */
package com.jb.config;

import org.json.JSONObject;

public class ParamParser {
	/**
	 * 解析报文
	 * @param result 报文原始内容
	 * @param symbol 分隔符
	 */
	public static JSONObject parseParams(String result,String symbol)
	{
		JSONObject	jObject = new JSONObject();
		try
		{
			String[]	array = result.split(symbol);
			for (int i = 0; i < array.length; i++)
			{
				String[]	value = array[i].split("=");
				// A piece without '=' throws here, and the catch keeps the pairs parsed so far.
				jObject.put(value[0], array[i].substring(value[0].length() + 1));
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return jObject;
	}
}
