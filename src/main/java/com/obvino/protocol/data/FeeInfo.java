package com.obvino.protocol.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One entry of a fee list (block 20008 / 20040 "feelist"). Serializable, so DCFeeList can be
 * written to a Parcel. Nothing reads a field of it yet: the fee screens read what they show.
 */
public class FeeInfo implements Serializable {

	public FeeInfo(JSONObject json) {
	}
}
