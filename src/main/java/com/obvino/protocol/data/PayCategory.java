/*
 * Holds one recharge category: its pid, its name and its fee type, read from the keys pid, pname
 * and feetype. A null object leaves all three unset.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 * 
 * 
 */
public class PayCategory {

	/** 类目ID */
	private int pid;

	private String pname;

	private int feeType;

	public PayCategory(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.pid = JsonHelper.getInt("pid", jObj);
			this.pname = JsonHelper.getString("pname", jObj);
			this.feeType = JsonHelper.getInt("feetype", jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getPname() {
		return pname;
	}
	
	public int getFeeType(){
		return feeType;
	}
}
