/*
 * Lists ranked books and opens a book's introduction on tap. BookRankLoader appends each received
 * page with addBooks and then calls notifyDataSetChanged. getView binds a recycled row through
 * ViewHolder, adding a rank badge on the first ten rows, a read count shortened to units of ten
 * thousand, an update-time line and an end tag. The book list stays null until the first page
 * arrives, and the count methods treat that as empty.
 */
package com.obvino.rank;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.adapter.BaseBookAdapter;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.protocol.data.BookInfo;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class BookRankAdapter extends BaseBookAdapter implements AdapterView.OnItemClickListener {

	private LayoutInflater inflater = null;
	private ArrayList<BookInfo> books = null;

	public BookRankAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends every book of the page after those already held, so a row's position is its index
	 * across all pages appended so far.
	 */
	public void addBooks(BookList2 page) {
		if (books == null)
			books = new ArrayList<BookInfo>();
		for (int i = 0; i < page.getBookList().size(); i++) {
			books.add(page.getBookList().get(i));
		}
	}

	@Override
	public int getCount() {
		if (books != null)
			return books.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (books != null)
			return books.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Always 0; rows are looked up by position, not by id.
		return 0;
	}

	class ViewHolder {
		RelativeLayout itemLayout;
		TextView hotRank;
		ImageView cover;
		TextView bookName;
		TextView author;
		TextView newestTime;
		TextView category;
		TextView readCount;
		TextView endTag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView asks only for positions below getCount, so books is non-null here.
		BookInfo book = books.get(position);
		ViewHolder holder = null;
		// A recycled row carries its ViewHolder as its tag; a row without one is inflated fresh.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.mb_book_rank_listview_item_layout, null);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.rank_listview_item);
			holder.hotRank = (TextView) holder.itemLayout
					.findViewById(R.id.bookcover_hot_tv);
			holder.cover = (ImageView) holder.itemLayout
					.findViewById(R.id.bookcover);
			holder.bookName = (TextView) holder.itemLayout
					.findViewById(R.id.bookname);
			holder.author = (TextView) holder.itemLayout
					.findViewById(R.id.bookauthor);
			holder.category = (TextView) holder.itemLayout
					.findViewById(R.id.bookcategory);
			holder.readCount = (TextView) holder.itemLayout
					.findViewById(R.id.read_count_tv);
			holder.newestTime = (TextView) holder.itemLayout
					.findViewById(R.id.rank_newest_time_tv);
			holder.endTag = (TextView) holder.itemLayout
					.findViewById(R.id.end_tv);
			convertView.setTag(holder);
		}
		// Rows 0 to 9 show No.1 to No.10: row 0 gets mb_no1, row 1 gets mb_no2, and rows 2 to 9
		// get mb_no3, so row 4 shows "No.5" on mb_no3.
		if (position >= 0 && position <= 9) {
			holder.hotRank.setText("No." + (position + 1));
			holder.hotRank.setVisibility(View.VISIBLE);
			if (position == 0)
				holder.hotRank.setBackgroundResource(R.drawable.mb_no1);
			else if (position == 1)
				holder.hotRank.setBackgroundResource(R.drawable.mb_no2);
			else
				holder.hotRank.setBackgroundResource(R.drawable.mb_no3);
		} else {
			holder.hotRank.setVisibility(View.GONE);
		}
		// For the "go" product type the badge is hidden on every row and the selector background
		// is not set.
		if(!GlobalVar.getProductType().equals("go")){
			holder.itemLayout.setBackgroundResource(R.drawable.mb_book_list_item_selector);
		}else{
			holder.hotRank.setVisibility(View.GONE);
		}
		
		// Starts as the raw count; a count of 10000 or more becomes its integer quotient by 10000
		// plus the bookrankadapter_1 suffix, so 25300 gives 2 plus the suffix while 9999 stays
		// "9999".
		String readCount = ""+book.getReadCount();
		// Any exception while formatting keeps the raw count.
		try {
			book.getReadCount();
			//读者阅读量 单位 万
			if(book.getReadCount()/10000 > 0){
				readCount = (book.getReadCount()/10000) + convertView.getResources().getString(R.string.bookrankadapter_1);
			}
			
		} catch (Exception e) {
		}
		holder.readCount.setText(readCount);
		
		// The update time is wrapped between the bookrankadapter_2 prefix and the
		// bookrankadapter_3 suffix.
		String newestTime = convertView.getResources().getString(R.string.bookrankadapter_2)+book.getUpdateTime()+convertView.getResources().getString(R.string.bookrankadapter_3);
		holder.newestTime.setText(newestTime);
		
		// The end tag shows only for status 2 together with a price above 0.
		if (book.getStatus() == 2 && 0.0f < book.getPrice())
			holder.endTag.setVisibility(View.VISIBLE);
		else
			holder.endTag.setVisibility(View.GONE);

		loadImage(holder.cover, R.drawable.mb_default_obvino_cover,book.getCover().getSrc());
		holder.bookName.setText(book.getBookName());
		holder.author.setText(book.getAuthor());
		holder.category.setText(book.getCategory());

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		BookInfo book = books.get(position);
		Intent intent = new Intent(context, BookIntroductionActivity.class);
		// CLEAR_TOP removes activities above an existing BookIntroductionActivity instead of
		// stacking another one; the book goes under BOOKINFO_KEY.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("BOOKINFO_KEY", book);
		context.startActivity(intent);
	}

}
