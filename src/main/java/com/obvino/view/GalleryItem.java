package com.obvino.view;

import com.obvino.protocol.data.RecInfo;

/** One picture of a GalleryHeaderView and the RecInfo it opens. */
public class GalleryItem {
	public String imageUrl;
	public RecInfo data;
}
