package jb.activity.mbook.bean.new1;

import java.util.List;

/**
 * The server's font list (the getfonturl reply): {"list":[{"type":..,"title":..,"downUrl":..}]}.
 * Type 0 is the system font.
 */
public class FontResults {

	private List<ListBean> list;

	public List<ListBean> getList() {
		return list;
	}

	public void setList(List<ListBean> list) {
		this.list = list;
	}

	public static class ListBean {

		/** Whether the font file is on the device; set by the font panel. */
		public boolean download;

		private int type;
		private String title;
		private String downUrl;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDownUrl() {
			return downUrl;
		}

		public void setDownUrl(String downUrl) {
			this.downUrl = downUrl;
		}
	}
}
