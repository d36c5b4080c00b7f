package com.obvino.protocol.data;

import java.util.List;

/**
 * The start logo of the start config: when it shows (start and end times in ms), its image
 * version and its images (by position: background, logo, art font; each IdName's name is the
 * image URL).
 */
public class StartLogo {

	private long startTime;
	private long endTime;
	private String imgVersion;
	private List<IdName> imageList;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getImgVersion() {
		return imgVersion;
	}

	public void setImgVersion(String imgVersion) {
		this.imgVersion = imgVersion;
	}

	public List<IdName> getImageList() {
		return imageList;
	}

	public void setImageList(List<IdName> imageList) {
		this.imageList = imageList;
	}
}
