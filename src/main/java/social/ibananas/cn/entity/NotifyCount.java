/*
 * Carries five separate int counters: received and sent supports, comments, system and @ counts.
 * Each accessor reads or writes one counter. Nothing sums the counters or keeps them non-negative,
 * so a caller wanting a total must add them itself.
 */
package social.ibananas.cn.entity;

public class NotifyCount {

	private int supportInCount; // 收到的赞
	private int supportOutCount;// 已发赞
	private int commentCount; // 评论数
	private int systemCount;  
	/**
	 * Capitalised, unlike the other fields, and it is reached only through getAtCount and
	 * setAtCount.
	 */
	private int AtCount;  // @ 数

	public int getSupportInCount() {
		return supportInCount;
	}
	public void setSupportInCount(int supportInCount) {
		this.supportInCount = supportInCount;
	}
	public int getSupportOutCount() {
		return supportOutCount;
	}
	public void setSupportOutCount(int supportOutCount) {
		this.supportOutCount = supportOutCount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	/**
	 * Like the other counters, this stays 0 until setSystemCount runs.
	 */
	public int getSystemCount() {
		return systemCount;
	}
	public void setSystemCount(int systemCount) {
		this.systemCount = systemCount;
	}
	public int getAtCount() {
		return AtCount;
	}
	public void setAtCount(int atCount) {
		AtCount = atCount;
	}
}
