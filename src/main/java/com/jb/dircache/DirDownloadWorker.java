/*
 * Performs one task's HTTP request on the thread that DirDownloadTask.start creates and reports
 * the outcome to that task. run builds the URL and runs the ApiRequest on the same thread, and the
 * request calls back here. onResult stores a non-empty BookDirList and reports finished; null
 * data, zero page values, no network and onSuccess report failure.
 */
package com.jb.dircache;

import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.control.dataControl.BookDirList;
import com.obvino.protocol.data.PayCategory;

import java.util.ArrayList;
import java.util.List;

public class DirDownloadWorker implements ResultCallback, Runnable {

	private DirDownloadTask owner;

	public DirDownloadWorker(DirDownloadTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		String urlString = owner.buildRequest();

		// An empty URL fails before the task is marked started.
		if (urlString == null || urlString.length() == 0) {

			owner.notifyFailed();
			return;
		}
		owner.markStarted();
		ApiRequest request = new ApiRequest(urlString);
		request.setCallback(this);
		// The request runs on this worker thread rather than on another one.
		request.run();

	}

	@Override
	public void onNoNetwork(ApiRequest request) {

		owner.notifyFailed();
	}

	@Override
	public void onSuccess(ApiRequest request) {
		owner.notifyFailed();
	}

	private static List<String> defaultTags = new ArrayList<String>(1);
	private static List<String> emptyTags = new ArrayList<String>(1);
	static {

		defaultTags.add("gg");
	}

	@Override
	public void onResult(ApiRequest request, BaseControl data) {

		if (data == null) {
			owner.notifyFailed();
			return;
		}

		if (data instanceof NamedControl) {
			NamedControl namedResponse = (NamedControl) data;
		}

		BookDirList response = (BookDirList) data;

		List<PayCategory> list = response.getDirList();
		int totalPage = response.getTotalPage();
		int nowPage = response.getCurrentPage();
		int n = list.size();
		// A zero total page count, current page or entry count counts as failure, so empty pages
		// are never saved.
		if (totalPage == 0 || nowPage == 0 || n == 0) {
			owner.notifyFailed();
			return;
		}

		// The response must be stored before notifyFinished, because the manager's 273 handling
		// reads it to save and dispatch.
		owner.setResponse(response);
		owner.notifyFinished();
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void onError(ApiRequest request) {

	}

}
