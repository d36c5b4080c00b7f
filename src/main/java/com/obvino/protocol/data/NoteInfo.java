/*
 * Holds one reader annotation: its book, section and segment, its character range, content, color
 * type, remark, progress percent and sync status. Ranges are stored relative to an offset,
 * charIndexInChapter, which getAbsoluteBeginIndex and getAbsoluteEndIndex add to each end. update
 * rewrites the position, the content and the sync status in one call. toWhereClause turns bookId
 * and the position into SQL conditions that match the stored note.
 */
package com.obvino.protocol.data;

import java.util.Date;

public class NoteInfo {

	/**
	 * 笔记ID.
	 */
	private int noteId;

	/**
	 * 书籍ID.
	 */
	private String bookId;

	/**
	 * 节ID. 注意: 对应于数据类型中的PId.
	 */
	private int pId;

	/**
	 * 段ID. 注意: 对应于数据类型中的SegId.
	 */
	private int segId;

	/**
	 * 标注开始字符索引.
	 */
	private int beginIndex;

	/**
	 * 标注结束字符索引.
	 */
	private int endIndex;

	/**
	 * 标注内容.
	 */
	private String content = "";

	/**
	 * 标注类型.
	 */
	private int colorType;

	/**
	 * 创建时间.
	 */
	private Date createTime;

	/**
	 * 备注.
	 */
	private String remark = "";

	/**
	 * 加到开始/结束索引上的字符偏移量。
	 */
	private int charIndexInChapter;
	/**
	 * 标注的浮点型百分比进度。
	 */
	private float percent;

	/**
	 * 当前笔记的同步状态.
	 */
	private int syncStatus;

	/**
	 * noteId, bookId, colorType, createTime and remark are not touched by this call.
	 */
	public void update(int pid, int segId, int beginIndex, int endIndex,
			int charIndexInChapter, float percent, String content,
			int syncStatus) {
		this.pId = pid;
		this.segId = segId;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
		this.percent = percent;
		this.charIndexInChapter = charIndexInChapter;
		this.content = content;
		this.syncStatus = syncStatus;
	}

	/**
	 * Leaves bookId and createTime null, content and remark empty, and all numbers at zero.
	 */
	public NoteInfo() {
		super();
	}

	public NoteInfo(String bookId) {
		super();
		this.bookId = bookId;
	}

	@Override
	public String toString() {
		// Leaves out remark, createTime and syncStatus.
		return "NoteInfo[noteId=" + this.noteId + ", bookId=" + this.bookId
				+ ", pId=" + this.pId + ", segId=" + this.segId
				+ ", beginIndex=" + this.beginIndex + ", endIndex="
				+ this.endIndex + ", percent=" + this.percent
				+ ", charIndexInChapter=" + this.charIndexInChapter
				+ ", colorType=" + this.colorType + ", content="
				+ this.content + "]";
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public String getBookId() {
		return this.bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getPId() {
		return this.pId;
	}

	public void setPId(int pId) {
		this.pId = pId;
	}

	public int getSegId() {
		return this.segId;
	}

	public void setSegId(int segId) {
		this.segId = segId;
	}

	public int getBeginIndex() {
		return this.beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return this.endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getColorType() {
		return this.colorType;
	}

	public void setColorType(int colorType) {
		this.colorType = colorType;
	}

	public Date getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns true only for a non-null, non-empty remark. The field starts as an empty string, so
	 * a new note returns false.
	 */
	public boolean hasRemark() {
		return (null != this.remark && this.remark.length() > 0);
	}

	public int getCharIndexInChapter() {
		return this.charIndexInChapter;
	}

	public void setCharIndexInChapter(int charIndexInChapter) {
		this.charIndexInChapter = charIndexInChapter;
	}

	public float getPercent() {
		return this.percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	/**
	 * Compares only the section and the segment. The book and the character range are ignored.
	 */
	public boolean matchesSegment(int pId, int segId) {
		if (this.pId == pId && this.segId == segId)
			return true;
		return false;
	}

	public String toWhereClause() {
		// The clause begins with AND so that it can follow an existing condition. It contains no
		// WHERE keyword.
		StringBuilder where = new StringBuilder("AND bookId = '");
		// 转义单引号，避免SQL注入
		where.append(String.valueOf(this.bookId).replace("'", "''"));
		where.append("' AND pId = ").append(this.pId);
		where.append(" AND segId = ").append(this.segId);
		where.append(" AND beginIndex=").append(this.beginIndex);
		where.append(" AND endIndex=").append(this.endIndex);

		return where.toString();
	}

	/**
	 * 获取标注在内容字符流中的开始索引(beginIndex加上charIndexInChapter).
	 * 
	 * @return 标注在内容字符流中的开始索引.
	 */
	public int getAbsoluteBeginIndex() {
		// For example, a beginIndex of 5 with a charIndexInChapter of 120 gives 125.
		return beginIndex + charIndexInChapter;
	}

	/**
	 * 获取标注在内容字符流中的结束索引(endIndex加上charIndexInChapter).
	 * 
	 * @return 标注在内容字符流中的结束索引.
	 */
	public int getAbsoluteEndIndex() {
		// Uses the same offset as the begin index, so the range length stays endIndex minus
		// beginIndex.
		return endIndex + charIndexInChapter;
	}

	public int getSyncStatus() {
		return this.syncStatus;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}

}
