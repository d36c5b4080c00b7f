/*
 * Click handler that, when the Context it was built with is an Activity, opens the stored RecInfo
 * through the RecViewFactory singleton.
 */
package com.obvino.recom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obvino.protocol.data.RecInfo;

import jb.activity.mbook.ViewFactory.RecViewFactory;

public class RecInfoClickListener implements View.OnClickListener
{
	private RecInfo info;
	
	private String extra;
	
	private Context context;
	
	public RecInfoClickListener(Context cotext, RecInfo info, String extra)
	{
		this.context = cotext;
		this.info = info;
		this.extra = extra;
	}

	@Override
	public void onClick(View v)
    {
		// Any other kind of Context makes the click do nothing at all.
		if(context instanceof Activity)
		{
			RecViewFactory.getInstance().openRecInfo(context, info);
			if(extra!=null){
				extra.equals("");
			}
		}
    }

}
