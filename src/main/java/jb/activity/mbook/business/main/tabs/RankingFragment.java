/*
 * Shows the ranking tab as horizontally scrolling pages, one per rank type from AppConfig, with a
 * navigation strip of type names. initViews inflates a list page for each rank type and pairs it
 * with a BookRankLoader at the same index in rankPages, so screen, tab and loader indices
 * coincide. The current screen loads right after setup; later pages load when a screen change is
 * reported, and a tab click only scrolls to its screen.
 */
package jb.activity.mbook.business.main.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvino.protocol.control.layout.AppConfig;
import com.obvino.protocol.data.BookEntry;
import com.obvino.rank.BookRankAdapter;
import com.obvino.rank.BookRankLoader;
import com.obvino.view.HorizonScrollLayout;
import com.obvino.view.ListViewBottom;
import com.obvino.view.ListViewExt;
import com.obvino.view.LoadingView;
import com.obvino.view.NavigationView;
import com.obvino.view.NetFailShowView;
import com.obvino.view.NotRecordView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class RankingFragment extends Fragment implements HorizonScrollLayout.OnScreenChangeListener, NavigationView.OnTabClickListener {
	
	NavigationView navigationView = null;
	private HorizonScrollLayout scrollLayout = null;
	List<BookEntry> rankTypes = null ;
	/**
	 * Index i holds the loader for rank type i and for screen i of scrollLayout; the screen
	 * callbacks index this list directly.
	 */
	List<BookRankLoader> rankPages = new ArrayList<BookRankLoader>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_ranking, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		
		loadCurrentPage(); // load 1st page
	}
	
	private void initViews(){
		navigationView = (NavigationView) getActivity().findViewById(R.id.ranking_nv_tabs);
		scrollLayout=(HorizonScrollLayout) getActivity().findViewById(R.id.ranking_hsv_content);
		scrollLayout.setBounceScroll(false);
		scrollLayout.setOnScrollListener(this);
		// The navigation view is given scroll positions so it can track the page being swiped.
		scrollLayout.setOnScrollPositionListenser(navigationView);
    	
    	rankTypes = AppConfig.getRankTabs();
        
    	// add rank pages into page scroll view
    	List<String> rankTypeNames = new ArrayList<String>();
        // Names are collected in rankTypes order, which fixes the tab order and the page order
        // below.
        for (int i = 0; i<rankTypes.size();i++) {
        	rankTypeNames.add(rankTypes.get(i).getName());
		}
        
        navigationView.setOnTabClickListenser(this);
        navigationView.setTabs(rankTypeNames);
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        
        // One page is added per tab name, keeping the page count equal to the tab count and to the
        // rankPages size.
        for (int i=0;i<rankTypeNames.size();i++) {
        	View child = mInflater.inflate(R.layout.mb_listpage_item, null);
        	scrollLayout.addView(child);
        	
        	// 初始化 rank list view
        	BookRankAdapter adapter = new BookRankAdapter(getActivity());   // set BookRankAdapter for each rank page
			ListViewExt mList = (ListViewExt) child.findViewById(R.id.listview);
			mList.setCacheColorHint(0);
			mList.setDividerHeight(0);
			mList.setVerticalScrollBarEnabled(false);
			mList.setOnScrollListener(null);
			mList.setFadingEdgeLength(0);
        	
			// Each loader is bound to its rank type, its own adapter and its own list, so pages do
			// not share list data.
			BookRankLoader rankPageController = new BookRankLoader(rankTypes.get(i).getType(), adapter, mList);
        	rankPages.add(rankPageController);
			
			NetFailShowView mNetFailView = (NetFailShowView) child.findViewById(R.id.netFailView);
			LoadingView mLoading = (LoadingView) child.findViewById(R.id.loading);
			NotRecordView mNotRecordView = (NotRecordView) child.findViewById(R.id.notRecordView);
			ListViewBottom mListBottom = new ListViewBottom(getActivity());
			// The footer is added before setAdapter, which older ListView versions require for the
			// footer to appear.
			mList.addFooterView(mListBottom);
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(adapter);
			mList.setOnEdgeListener(
			        new ListViewExt.OnEdgeListener()
			        {
			            @Override
			            public void onEdge(int edge)
			            {
			              // When the list reports edge value 2, the footer's click handler is run
			              // directly, as if the user had tapped it.
			              if (edge == 2) {
			            	  mListBottom.onClick(mListBottom);
			              }
			            }
			        });
			// The loader receives this page's loading, footer, network-failure, empty-record and
			// list views.
			rankPageController.bindViews(mLoading, mListBottom, mNetFailView, mNotRecordView,mList);
        }
        
        
	}
	
	private void loadCurrentPage(){
		// Relies on initViews having filled rankPages for every screen, since getCurScreen is used
		// as a list index.
		rankPages.get(scrollLayout.getCurScreen()).load();
	}
	
	@Override
	public void onTabClick(int index, View view) {
		// Only scrolls; loading is left to onScreenChange.
		scrollLayout.scrollToScreen(index);
	}
	
	@Override
	public void onScreenChange(int screen, int sURL) {
		// load is called on every screen change, including a return to a page already shown; the
		// second argument is unused.
		rankPages.get(screen).load();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}
