/*
 * Keeps one Scroller per mode for a Context and builds it on first request. Any mode other than 1
 * or 2 returns null. Callers asking for the same mode get the same instance, so its scroll state
 * is shared between them.
 */
package com.jb.f.scroll;

import android.content.Context;

import java.util.HashMap;

public class ScrollerFactory {

	private Context context;
	private HashMap<Integer, Scroller> scrollers = new HashMap<Integer, Scroller>();
	
	public ScrollerFactory(Context c){
		context = c;
	}
	
	// mode 2 is a fling, mode 1 an interpolated scroll; each is created once and cached
	public Scroller getScroller(int mode){
		Scroller scroller = null;
		if(mode == 2){
			scroller = scrollers.get(2);
			if(scroller == null){
				scroller = new FlingScroller(context);
				scrollers.put(2, scroller);
			}
		}else if(mode == 1){
			scroller = scrollers.get(1);
			if(scroller == null){
				scroller = new InterpolatedScroller(context);
				scrollers.put(1, scroller);
			}
		}
		return scroller;
	}
}
