/*
 * Builds a poll from a server reply whose fields sit under a nested "data" object. It copies the
 * question, the vote flags and the total, then turns each entry of "choiceItems" into a
 * PollChoice, kept in array order. The no-argument constructor and a null reply both give an
 * empty, mutable choice list, with every other field at its default. getChoices hands out that
 * same list, and hasVoted is the only field with a setter.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷实体类
 */
public class Poll {
	private String topicId;
	private String questionId;
	private String question;
	private boolean hasVoted; // 是否已参与投票
	private boolean singleChoice;//是否单选
	private List<PollChoice> choices;
	private int totalVotes; //总投票数

	public Poll() {
		this.choices = new ArrayList<PollChoice>();
	}

	public Poll(JSONObject json) throws JSONException {
		this.choices = new ArrayList<PollChoice>();
		if (json == null)
			return;
		// getJSONObject throws JSONException when "data" is missing or is not an object, so the
		// failure reaches the caller instead of producing a poll.
		JSONObject data = json.getJSONObject("data");
		this.questionId = JsonHelper.getString("questionId",data);
		this.question = JsonHelper.getString("question",data);
		this.hasVoted = JsonHelper.getBoolean("hasVoted",data);
		this.topicId = JsonHelper.getString("topicId",data);
		this.singleChoice = JsonHelper.getBoolean("singleChoice",data);
		this.totalVotes =  JsonHelper.getInt("totalVotes", data);
		JSONArray jsonArray = JsonHelper.getJSONArray("choiceItems", data);
		for(int j=0;j<jsonArray.length();j++){
			// Each choice gets name, content and voteNum from its item; the voted flag is not read
			// and stays false.
			PollChoice choice = new PollChoice();
			JSONObject jsonObject = jsonArray.getJSONObject(j);
			choice.setName(JsonHelper.getString("name", jsonObject));
			choice.setContent(JsonHelper.getString("content", jsonObject));
			choice.setVoteNum(JsonHelper.getInt("voteNum", jsonObject));
			choices.add(choice);
		}
	}
	
	public boolean isSingleChoice() {
		return singleChoice;
	}

	public List<PollChoice> getChoices() {
		return choices;
	}

	public int getTotalVotes() {
		return totalVotes;
	}
	
	public boolean hasVoted(){
		return hasVoted;
	}
	
	public void setHasVoted(boolean hasVoted){
		 this.hasVoted = hasVoted;
	}
	
	/**
	 * singleChoice and totalVotes are left out; choices print through List.toString, which falls
	 * back to PollChoice's inherited Object.toString.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("id:").append(topicId)
			.append(",questionId:")
			.append(questionId)
			.append(",question:")
			.append(question)
			.append(",hasVoted:").append(hasVoted)
			.append(",voteItems:").append(choices);
		return sb.toString();
	}
	
}
