/*
 * Shows the account tab. It inflates its layout, then once the activity exists looks up the
 * profile, experience, level, notes and notice views and registers this fragment as click listener
 * on five row containers. Each click shows a short toast labelled login, experience, level, notes
 * or notice. Views are found through the activity rather than the fragment's own view, so these
 * IDs must stay unique across the activity's whole layout, including the other tab pages.
 */
package jb.activity.mbook.business.main.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jb.activity.mbook.R;

public class AccountFragment extends Fragment implements View.OnClickListener{
	
	private View infoLayout ;
	private ImageView headImage ;
	private TextView usernameText ;
	private TextView guliText ;
	private View experienceLayout ;
	private TextView experienceText ;
	private View levelLayout ;
	private TextView levelText ;
	private ImageView levelRedPoint ;
	private View notesLayout ;
	private TextView notesText ;
	private View noticeLayout ;
	private LinearLayout noticeContent ;
	private LinearLayout groups1 ;
	private LinearLayout groups2 ;
	private LinearLayout groups3 ;
	
	private AccountFragment self = this;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_account, container,false);
	}

	/**
	 * Lookups wait until the activity is created, by which point this fragment's view is in the
	 * activity's hierarchy and getActivity().findViewById can reach it; bindViews must run before
	 * anything touches the fields.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
		initContent();
	}
	
    /**
     * Fills every view field and attaches the click handler; a missing ID would leave a field null
     * and fail at the setOnClickListener calls below.
     */
    private void bindViews(){
    	infoLayout = getActivity().findViewById(R.id.account_llyt_info);
    	headImage = (ImageView) getActivity().findViewById(R.id.account_civ_head);
    	usernameText = (TextView) getActivity().findViewById(R.id.account_tv_username);
    	guliText = (TextView) getActivity().findViewById(R.id.account_tv_guli);
    	experienceLayout = getActivity().findViewById(R.id.account_llyt_experience);
    	experienceText = (TextView) getActivity().findViewById(R.id.account_tv_experience);
    	levelLayout = getActivity().findViewById(R.id.account_rlyt_level);
    	levelText = (TextView) getActivity().findViewById(R.id.account_tv_level);
    	levelRedPoint = (ImageView) getActivity().findViewById(R.id.account_iv_levelredpoint);
    	notesLayout = getActivity().findViewById(R.id.account_llyt_notes);
    	notesText = (TextView) getActivity().findViewById(R.id.account_tv_notes);
    	noticeLayout = getActivity().findViewById(R.id.account_llyt_notice);
    	noticeContent = (LinearLayout) getActivity().findViewById(R.id.account_llyt_noticecontent);
    	groups1 = (LinearLayout) getActivity().findViewById(R.id.account_llyt_groups1);
    	groups2 = (LinearLayout) getActivity().findViewById(R.id.account_llyt_groups2);
    	groups3 = (LinearLayout) getActivity().findViewById(R.id.account_llyt_groups3);
    	
    	// Only these five containers get the handler, and onClick distinguishes them by ID.
    	infoLayout.setOnClickListener(self);
    	experienceLayout.setOnClickListener(self);
    	levelLayout.setOnClickListener(self);
    	notesLayout.setOnClickListener(self);
    	noticeLayout.setOnClickListener(self);
    }
	
	private void initContent(){

	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Each case matches one container registered in bindViews; any other view falls through to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.account_llyt_info:
			Toast.makeText(getActivity(), "登录", Toast.LENGTH_SHORT).show();
			break;
		case R.id.account_llyt_experience:
			Toast.makeText(getActivity(), "阅历", Toast.LENGTH_SHORT).show();
			break;
		case R.id.account_rlyt_level:
			Toast.makeText(getActivity(), "等级", Toast.LENGTH_SHORT).show();
			break;
		case R.id.account_llyt_notes:
			Toast.makeText(getActivity(), "笔记", Toast.LENGTH_SHORT).show();
			break;
		case R.id.account_llyt_notice:
			Toast.makeText(getActivity(), "通知", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	
}
