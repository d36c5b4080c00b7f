/*
 * Binds one subject entry to a list row: the constructor looks up the row's three text views and
 * cover image once, and bind fills them from a SubjectListBean.BookListBean and loads the cover
 * with Glide. A tap on the row builds a subject page URL from the bean's subject id, passes it
 * through HttpManager.appendCommonParams, and opens it in DetailActivity with the
 * free_page_subject string as the second text argument.
 */
package jb.activity.mbook.ui.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.SubjectListBean;
import jb.activity.mbook.net.HttpManager;

public class SubjectViewHolder extends RecyclerView.ViewHolder {
	
	TextView bookNameView;
	TextView contentView;
	TextView subContentView;
	ImageView coverView;
	Activity activity;
	
	/**
	 * The activity is kept for Glide's lifecycle, for starting DetailActivity and for reading
	 * string resources.
	 */
	public SubjectViewHolder(Activity activity, View itemView) {
		super(itemView);
		this.activity = activity;
		bookNameView = (TextView) itemView.findViewById(R.id.tv_subject_book_name);
		contentView = (TextView) itemView.findViewById(R.id.tv_subject_book_content);
		subContentView = (TextView) itemView.findViewById(R.id.tv_sub_content);
		coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
	}
	
	public void bind(final SubjectListBean.BookListBean bean) {
		
		bookNameView.setText(bean.getSubjectname());
		contentView.setText(bean.getDetail());
		// The issue number is wrapped in the issue label, so issue 12 shows as "第12期".
		subContentView.setText("第" + bean.getIssue() + "期");
		Glide.with(activity).load(bean.getImgsrc()).into(coverView);
		
		// A new listener replaces the old one on every bind, so a recycled row always opens the
		// subject of the bean it was last bound to.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The base host is followed by fixed query parameters, and specialId is appended
				// last.
				String url = com.obvino.GlobalVar.http_host + "?m=home&c=Subject&a=Subject&";
				url = url + "specialId=" + bean.getSubjectid();
				DetailActivity.start(activity,
						HttpManager.appendCommonParams(url),
						activity.getString(R.string.free_page_subject));
			}
		});
		
	}
}
