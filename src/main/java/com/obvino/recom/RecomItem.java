/*
 * Contract for a recommendation row that binds a RecItem, resets itself and reports its item type.
 */
package com.obvino.recom;

import com.obvino.protocol.control.dataControl.RecItem;

public interface RecomItem
{
	public void setData(RecItem data);

	public void clear();

	public int getItemType();
}
