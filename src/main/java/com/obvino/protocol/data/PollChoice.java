/*
 * Mutable holder for one poll option: a name, display content, a per-user voted flag starting
 * false and a vote count starting at 0. Poll fills the name, content and count from JSON, but
 * never the flag.
 */
package com.obvino.protocol.data;

/**
 * 问卷-投票实体类
 */
public class PollChoice {
	private String name;
	private String content;
	private boolean voted = false;// 是否已投票
	private int voteNum = 0; // 已投票数

	public boolean isVoted() {
		return voted;
	}

	public void setVoted(boolean voted) {
		this.voted = voted;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getVoteNum() {
		return voteNum;
	}

	public void setVoteNum(int voteNum) {
		this.voteNum = voteNum;
	}

}
