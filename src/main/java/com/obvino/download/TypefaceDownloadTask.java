package com.obvino.download;

import android.os.Environment;

import com.obvino.util.SignUtil;

import jb.activity.mbook.bean.new1.FontResults;

/**
 * Downloads one font file into the folder TypefaceManager loads fonts from, named by the signature
 * of its URL. The URL is the key, so one font has one task.
 */
public class TypefaceDownloadTask extends DownloadTask {

	private FontResults.ListBean bean;

	public TypefaceDownloadTask(FontResults.ListBean bean, String targetUrl) {
		this.bean = bean;
		directory = Environment.getExternalStorageDirectory() + "/ObviNo/Typeface/";
		fileName = SignUtil.getInstance().sign(targetUrl);
		url = targetUrl;
		key = url;
	}

	public FontResults.ListBean getBean() {
		return bean;
	}
}
