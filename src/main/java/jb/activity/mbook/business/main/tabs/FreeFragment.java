/*
 * Inflates the free tab layout and, once the activity is created, finds its info view and content
 * container through the activity before running initContent.
 */
package jb.activity.mbook.business.main.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jb.activity.mbook.R;
import jb.activity.mbook.widget.InfoView;

public class FreeFragment extends Fragment {
	private InfoView infoView;
	private LinearLayout contentLayout ;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_free, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initContent();
	}
	
	/**
	 * IDs are looked up on the activity, so they must not clash with those in the other tab
	 * layouts sharing it.
	 */
	private void initViews(){
		infoView = (InfoView) getActivity().findViewById(R.id.free_ifv_info);
		contentLayout = (LinearLayout) getActivity().findViewById(R.id.free_llyt_content);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void initContent(){

	}

}
