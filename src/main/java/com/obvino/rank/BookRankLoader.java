/*
 * Pages one rank's list: loadData requests page pageNumber of the category, and onResult applies
 * each newer page to the adapter through the handler and advances pageNumber until the total is
 * reached.
 */
package com.obvino.rank;

import android.widget.ListView;

import com.obvino.http.ApiRequest;
import com.obvino.http.RequestExecutor;
import com.obvino.list.ScrollLoadListener;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.util.ImageLoader;

public class BookRankLoader extends ScrollLoadListener {

	private int category = 1;
	private BookRankAdapter adapter3 = null;

	public BookRankLoader(int category, BookRankAdapter adapter,
			ListView listView) {
		super(listView, adapter);
		this.category = category;
		this.adapter3 = adapter;
	}

	@Override
	public void loadData() {
		showNoMoreData();
		ApiRequest request = new ApiRequest(4002);
		request.setCallback(this);
		// pty carries the category and pn the page to fetch.
		request.addParam("pty", category + "");
		request.addParam("pn", pageNumber + "");
		RequestExecutor.getInstance().execute(request);
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public int getItemCount() {
		return adapter3.getCount();
	}

	@Override
	public void refreshIfEmpty() {
		ImageLoader.getInstance().clear();
		// Clears the ImageLoader cache and redraws any rows already held before the base class
		// decides whether to load.
		if (getItemCount() > 0)
			adapter3.notifyDataSetChanged();

		super.refreshIfEmpty();
	}

	@Override
	public void onResult(ApiRequest request, BaseControl response) {
		if (response instanceof BookList2) {
			final BookList2 books = (BookList2) response;
			// itemCount here holds the last page number applied, so only a later page is accepted;
			// the check repeats inside run because another result may be applied before this one
			// runs.
			if (books.getCurrentPage() > this.itemCount) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (books.getCurrentPage() <= itemCount)
							return;
						pageThreshold = books.getTotal(); // 总页数
						itemCount = books.getCurrentPage(); // 当前页
						// With a total of 5 and page 2, pageNumber becomes 3; on the last page it
						// stays unchanged.
						if (itemCount < pageThreshold)
							pageNumber = itemCount + 1;
						adapter3.addBooks(books);
						adapter3.notifyDataSetChanged();
						showContent();
					}
				});

			}
		}
	}

	@Override
	public void onNoNetwork(ApiRequest request) {
		handler.post(new Runnable() {

			@Override
			public void run() {

				showNetFail();
			}
		});

	}

	@Override
	public void onSuccess(ApiRequest request) {

		onNoNetwork(request);
	}

	@Override
	public void onError(ApiRequest request) {
		
	}
}
