/*
 * Supplies the five bookstore tab fragments and their titles to the pager and the gradient tab
 * strip. getItem builds a new fragment for each position in the order recommend, free, classify,
 * ranking, account, and the caller's title list is read by the same index.
 */
package jb.activity.mbook.business.main.pager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GradientTabStrip;

import java.util.List;

import jb.activity.mbook.business.main.tabs.AccountFragment;
import jb.activity.mbook.business.main.tabs.ClassifyFragment;
import jb.activity.mbook.business.main.tabs.FreeFragment;
import jb.activity.mbook.business.main.tabs.RankingFragment;
import jb.activity.mbook.business.main.tabs.RecommendFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter implements GradientTabStrip.GradientTabAdapter
{
	private List<String> titles;
	
    public MainPagerAdapter(FragmentManager fm,List<String> titles) 
    {
		super(fm);
		this.titles = titles;
	}
    
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Positions past 4 fall back to the recommend page, though getCount keeps the pager within
		// 0 to 4.
		switch (position) {
		case 0:
			fragment = new RecommendFragment();
			break;
		case 1:
			fragment = new FreeFragment();
			break;
		case 2:
			fragment = new ClassifyFragment();
			break;
		case 3:
			fragment = new RankingFragment();
			break;	
		case 4:
			fragment = new AccountFragment();
			break;
		default:
			fragment = new RecommendFragment();
			break;
	    }
		return fragment ;
	}
    
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps the index, so a title list shorter than five repeats titles; e.g. three
        // titles and position 4 give title index 1.
        return titles.get(position % titles.size());
    }
    
    @Override
    public int getCount() {
        return 5;
    }
    
    @Override
    public Drawable getNormalDrawable(int position, Context context) {
    	// Null drawables and disabled tags for every position leave the strip without icons or tag
    	// text.
    	return null;
    }

    @Override
    public Drawable getSelectedDrawable(int position, Context context) {
    	return null;
    }

    @Override
    public boolean isTagEnable(int position) {
    	return false;
    }

    @Override
    public String getTag(int position) {
    	return null;
    }
	
}
