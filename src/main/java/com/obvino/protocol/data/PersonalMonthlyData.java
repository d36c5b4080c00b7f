package com.obvino.protocol.data;

import org.json.JSONObject;

/**
 * One entry of a personal monthly list (block 20022). Nothing reads a field of it yet.
 */
public class PersonalMonthlyData {

	public PersonalMonthlyData(JSONObject json) {
	}
}
