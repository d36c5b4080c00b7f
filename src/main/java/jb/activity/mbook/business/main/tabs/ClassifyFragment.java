/*
 * Shows the category tab: once the activity is created it finds an info view and a content
 * container, builds a category adapter over that container, and hands the adapter and info view to
 * a controller, then calls load on it.
 */
package jb.activity.mbook.business.main.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvino.category.CategoryAdapter;
import com.obvino.category.CategoryController;

import jb.activity.mbook.R;
import jb.activity.mbook.widget.InfoView;

public class ClassifyFragment extends Fragment{
	private InfoView infoView;
	private LinearLayout contentLayout;
	private CategoryController categoryController = null;
	private CategoryAdapter categoryAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_classify, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run before loadCategories, which uses the controller created there.
		initViews();
		loadCategories();
	}
	
	private void initViews(){
		infoView = (InfoView) getActivity().findViewById(R.id.classify_ifv_info);
		contentLayout = (LinearLayout) getActivity().findViewById(R.id.classify_llyt_content);
		// The adapter is created before the controller because the controller takes it as a
		// constructor argument.
		categoryAdapter = new CategoryAdapter(getActivity(),contentLayout);
		categoryController = new CategoryController(getActivity(),categoryAdapter,infoView);
	}
	
	private void loadCategories(){
		categoryController.load();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
