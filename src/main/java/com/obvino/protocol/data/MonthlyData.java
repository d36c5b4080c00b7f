package com.obvino.protocol.data;

import org.json.JSONObject;

/**
 * One entry of a monthly page's "datalist" (block 20021). Nothing reads a field of it yet.
 */
public class MonthlyData {

	public MonthlyData(JSONObject json) {
	}
}
