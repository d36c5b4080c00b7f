/*
 * Hosts the main screen: a two-sided sliding pane layout whose right pane holds a tabbed pager of
 * five bookstore pages. onCreate wires the buttons to open the left pane, open the right pane,
 * close the pane or launch search, and connects the pager and tab strip through one adapter that
 * supplies both pages and titles. onPanelSlide scales and fades two pane views while progress is
 * negative and restores the second view once it is not.
 */
package jb.activity.mbook.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GradientTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.BilateralPaneLayout;
import android.view.View;

import com.obvino.BaseFragmentActivity;
import com.obvino.search.SearchRecomActivity;
import com.evrotia.animation.ViewAnimationUtils;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.main.pager.MainPagerAdapter;
import jb.activity.mbook.utils.TopViewUtil;

public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, 
	BilateralPaneLayout.PanelSlideListener ,View.OnClickListener{
	private MainActivity self = this;
	private BilateralPaneLayout drawer;
	private ViewPager bookstorePager;
	private GradientTabStrip tabStrip ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        //findview
        drawer = (BilateralPaneLayout) findViewById(R.id.main_sp_main);
        TopViewUtil.setup(self, drawer.getChildAt(1));
        drawer.setPanelSlideListener(self);
        
        findViewById(R.id.main_ibtn_openuserinfo).setOnClickListener(self);
        findViewById(R.id.main_btn_gotobookstore).setOnClickListener(self);
        findViewById(R.id.main_tv_gotobookshelf).setOnClickListener(self);
        findViewById(R.id.main_ibtn_search).setOnClickListener(self);
        
        bookstorePager = (ViewPager) findViewById(R.id.main_vp_bookstore);
        tabStrip = (GradientTabStrip) findViewById(R.id.main_tab_bookstore);
        
        //set disable scroll
        drawer.addRightCheckView(bookstorePager);		//不拦截右侧面板touchevent
        
        List<String> titleList = new ArrayList<String>();
        titleList.add("推荐");
        titleList.add("免费");
        titleList.add("分类");
        titleList.add("排行");
        titleList.add("帐户");
        // One adapter instance serves both the pager and the tab strip, so the five titles must
        // follow the adapter's page order.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),titleList);
        bookstorePager.setAdapter(pagerAdapter);
        bookstorePager.setOnPageChangeListener(self);
        tabStrip.setViewPager(bookstorePager);
        tabStrip.setAdapter(pagerAdapter);
    }

	@Override
	public void onPanelSlide(View paramView1, View paramView2, View paramView3, float progress) {
		// Only negative progress drives the effect; it is negated so the math works on its
		// magnitude. E.g. progress -0.4 gives 0.4: the first view scales to 0.85 with alpha 0.4,
		// the second scales to 0.9 and shifts left by 5% of its width.
		if (progress < 0.0F){
			progress = -progress ;
			float changeScale = 0.75f+progress*0.25f ;
			ViewAnimationUtils.setScaleX(paramView1,changeScale);
	    	ViewAnimationUtils.setScaleY(paramView1,changeScale);
	    	
	    	float searchScale = 1.0f-progress*0.25f;
	    	ViewAnimationUtils.setScaleX(paramView2,searchScale);
	    	ViewAnimationUtils.setScaleY(paramView2,searchScale);
	    	float transX = paramView2.getWidth()*0.25f*progress*(-0.5f);
	    	ViewAnimationUtils.setTranslationX(paramView2,transX);
	    	
	    	ViewAnimationUtils.setAlpha(paramView1,progress);
		}
	    else if (ViewAnimationUtils.getScaleX(paramView2) != 1.0F){
	    	ViewAnimationUtils.setScaleX(paramView2, 1.0F);
	    	ViewAnimationUtils.setScaleY(paramView2, 1.0F);
	    	ViewAnimationUtils.setTranslationX(paramView2,0.0f);
	     }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_btn_gotobookstore:
			drawer.openRight();
			break;
		case R.id.main_tv_gotobookshelf:
			drawer.closePane();
			break;
		case R.id.main_ibtn_openuserinfo:
			drawer.openLeft();
			break;
		case R.id.main_ibtn_search:
			Intent intent=new Intent(self,SearchRecomActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * These listener callbacks are required by the implemented interfaces and need no handling
	 * here.
	 */
	@Override
	public void onLeftOpened(View paramView1, View paramView2,View paramView3) {
	
	}

	@Override
	public void onRightOpened(View paramView1, View paramView2, View paramView3) {
	
	}

	@Override
	public void onPanelClosed(View paramView1, View paramView2, View paramView3) {
	    
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
	}

}
