package jb.activity.mbook.business.topic;

import com.obvino.protocol.control.dataControl.RecList;

import org.json.JSONObject;

/**
 * A topic's page from the server: its recommendation items under "data".
 */
public class TopicPage {
	private RecList data;

	public TopicPage(String json) {
		try {
			data = new RecList(new JSONObject(json).getJSONObject("data").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public RecList getData() {
		return data;
	}
}
