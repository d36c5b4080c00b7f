/*
 * Backs a dropdown of saved login accounts: a Filter narrows the full account list to the entries
 * whose number, nickname or mobile contains the typed text, and the adapter renders each shown
 * entry as one text label. performFiltering builds the match list and publishResults swaps it into
 * shownAccounts and notifies the list. getItem returns the account number for the text field and
 * also records that account, so getSelected reports the entry the list asked for most recently.
 */
package jb.activity.mbook.business.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obvino.protocol.data.LoginUser;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class LoginAccountAdapter extends BaseAdapter implements Filterable{
	private Context context ;
	private byte[] lock;
	private List<LoginUser> allAccounts;
	/**
	 * Starts empty, so getCount is 0 until the first filter pass publishes a list.
	 */
	private List<LoginUser> shownAccounts = new ArrayList<LoginUser>();
	private String filterText;
	private LoginUser selected;
	/**
	 * One buffer is reused by every formatLabel call; each returned String is a snapshot of the
	 * buffer at that moment.
	 */
	private StringBuffer labelBuffer = new StringBuffer();
	
	private class ViewHolder{
		TextView label ;
		public ViewHolder(View view){
			if(view != null){
				label = (TextView) view.findViewById(R.id.tv_login_account_pop_item);
			}
		}
		public TextView getLabel() {
			return label;
		}
	}
	
	private class AccountFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Returning null makes publishResults return early, so with no accounts the shown
			// entries stay as they were.
			if(allAccounts==null || allAccounts.size()<=0){
				return null;
			}
			FilterResults result = new FilterResults();
			if(TextUtils.isEmpty(constraint)){
				synchronized (lock) {
					// An empty constraint shows every account, and the result refers to the
					// allAccounts list itself rather than a new list.
					result.values = allAccounts ;
					result.count = allAccounts.size();
				}
			}else{
				filterText = constraint.toString().toLowerCase();
				List<LoginUser> matches = new ArrayList<LoginUser>();
				LoginUser user = null ;
				for(int i=0;i<allAccounts.size();i++){
					user = allAccounts.get(i);
					// Only the nickname is lower-cased before comparing; number and mobile are
					// matched as stored. The else-if chain adds a user once even when, say, "13"
					// occurs in both its number and its mobile.
					if(user.getGgNum().contains(filterText)){
						matches.add(user);
					}else if(user.getNickname().toLowerCase().contains(filterText)){
						matches.add(user);
					}else if(user.getMobile().contains(filterText)){
						matches.add(user);
					}
				}
				result.values = matches ;
				result.count = matches.size();
			}
			return result;
		}
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if(results==null){
				return ;
			}
			shownAccounts = (List<LoginUser>) results.values;
			// A non-empty result refreshes the rows; zero matches invalidates the data set
			// instead.
			if(results.count>0){
				notifyDataSetChanged();
			}else{
				notifyDataSetInvalidated();
			}
		}
	}
	
	/**
	 * Picks nickname first, then mobile, then number, and appends the number in brackets when a
	 * name or mobile leads; e.g. nickname "Ann" with number "1001" gives "Ann (1001)", and mobile
	 * "555" with no number gives "555". A null user leaves the buffer untouched.
	 */
	public String formatLabel(LoginUser user){
		if(user!=null){
			labelBuffer.delete(0, labelBuffer.length());
			if(!TextUtils.isEmpty(user.getNickname())){
				labelBuffer.append(user.getNickname());
				if(!TextUtils.isEmpty(user.getGgNum())){
					labelBuffer.append(" (").append(user.getGgNum()).append(")");
				}
			}else if(!TextUtils.isEmpty(user.getMobile())){
				labelBuffer.append(user.getMobile());
				if(!TextUtils.isEmpty(user.getGgNum())){
					labelBuffer.append(" (").append(user.getGgNum()).append(")");
				}
			}else if(!TextUtils.isEmpty(user.getGgNum())){
				labelBuffer.append(user.getGgNum());
			}else{
				labelBuffer.append("error:code:null") ;
			}
		}
		return labelBuffer.toString();
	}

	public LoginUser getSelected() {
		return selected;
	}

	@Override
	public int getCount() {
		return shownAccounts.size();
	}

	@Override
	public Object getItem(int pos) {
		// Side effect: whichever row is fetched becomes the account getSelected returns.
		selected = shownAccounts.get(pos);
		return shownAccounts.get(pos).getGgNum();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder = null ;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.layout_login_account_pop_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		LoginUser user = shownAccounts.get(pos);
		String label = formatLabel(user);
		holder.getLabel().setText(label);
		return view;
	}

	@Override
	public Filter getFilter() {
		return new AccountFilter();
	}
	
}
