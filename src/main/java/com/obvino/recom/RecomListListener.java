/*
 * Callback that receives each non-empty page of RecItems loaded by RecomFragment.
 */
package com.obvino.recom;

import com.obvino.protocol.control.dataControl.RecItem;

import java.util.List;

public interface RecomListListener
{
	public void onRecomLoaded(List<RecItem> items);
}
