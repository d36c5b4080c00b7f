/*
 * Shows two DetailWebFragment pages, built from WebUrls.freeAreaUrl with the suffixes 1 and 2, in
 * a ViewPager with two tab titles above it. Tapping a title switches page, and each page change
 * recolors the titles so the selected one is red. The second fragment is told to loadOnce whenever
 * its page is selected. Both fragments share one load-state listener whose callback does nothing.
 */
package jb.activity.mbook.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.protocol.WebUrls;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.bar.StatusBarBuilder;
import jb.activity.mbook.ui.account.DetailWebFragment;
import jb.activity.mbook.utils.OverlayUtils;

public class ViewPagerActivity extends FragmentActivity implements View.OnClickListener {
    ViewPager viewPager;
    ImageView backIcon;
    TextView tab1Title;
    TextView tab2Title;
    FragmentsAdapter pagerAdapter;
    /**
     * Their index arguments 0 and 1 match their ViewPager positions.
     */
    DetailWebFragment firstFragment, secondFragment;
    boolean tabClicked;
    /**
     * The list order fixes the pages: position 0 is firstFragment and 1 is secondFragment.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    private OnLoadStateListener pageListener;
    View maskView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mvp_layout_vp_fragment);
        setupStatusBar();
        initViews();
    }
    private void setupStatusBar() {
        StatusBarBuilder.with(this)
                .statusBarColor(R.color.white)
                .darkFont(true)
                .init();
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        viewPager = (ViewPager) findViewById(R.id.vp_webs);
        tab1Title = (TextView) findViewById(R.id.tv_title_tab1);
        tab2Title = (TextView) findViewById(R.id.tv_title_tab2);

        backIcon.setOnClickListener(this);
        tab1Title.setOnClickListener(this);
        tab2Title.setOnClickListener(this);
        firstFragment= DetailWebFragment.newInstance(WebUrls.freeAreaUrl+"1",0);
        secondFragment= DetailWebFragment.newInstance(WebUrls.freeAreaUrl+"2",1);
        // Shared by both fragments; its callback has no body.
        pageListener= new OnLoadStateListener() {
            @Override
            public void onLoadStateChanged(boolean isLoading) {

            }
        };
        firstFragment.setPagerListener(pageListener);
        secondFragment.setPagerListener(pageListener);
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        pagerAdapter= new FragmentsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this,maskView,false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 makes tab 1 red and tab 2 black; any other position calls loadOnce on
                // the second fragment and swaps the two colors.
                if (position == 0) {
                    tab1Title.setTextColor(getResources().getColor(R.color.txt_red_default));
                    tab2Title.setTextColor(getResources().getColor(R.color.txt_black_default));
                } else {
                    secondFragment.loadOnce();
                    tab2Title.setTextColor(getResources().getColor(R.color.txt_red_default));
                    tab1Title.setTextColor(getResources().getColor(R.color.txt_black_default));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_title_tab1:
                tabClicked=true;
                // Smooth-scrolls to the page; the page-change listener then updates the title
                // colors.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.tv_title_tab2:
                tabClicked=true;
                viewPager.setCurrentItem(1, true);
                break;
        }
    }


    /**
     * Serves pages from the fragments list; FragmentPagerAdapter keeps created fragments in the
     * FragmentManager and calls getItem only for positions it has not added yet.
     */
    class FragmentsAdapter extends FragmentPagerAdapter {

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Callback a DetailWebFragment receives through setPagerListener, given whether it is loading.
     */
    public interface OnLoadStateListener {
        void onLoadStateChanged(boolean isLoading);
    }
}
