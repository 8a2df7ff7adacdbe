/*
 * Holds the target of a reply: its id, the commenter's id, name and avatar URL, the name being
 * replied to, the quoted content and an anonymity flag. Each accessor handles one field without
 * checks.
 */
package social.ibananas.cn.entity;

public class PostToComment {

	/**
	 * An int flag, not a boolean. The class accepts any value, so callers decide what counts as
	 * anonymous.
	 */
	private int toIsAnonymous;
	private int toId;
	private int toCommenterId;

	/**
	 * These Strings stay null until set, and the getters then return null rather than an empty
	 * string.
	 */
	private String toCommenterName;
	private String toCommenterHeadUrl;
	private String toCommentToName;

	private String toContent;

	public int getToIsAnonymous() {
		return toIsAnonymous;
	}

	public void setToIsAnonymous(int toIsAnonymous) {
		this.toIsAnonymous = toIsAnonymous;
	}

	public int getToId() {
		return toId;
	}

	public void setToId(int toId) {
		this.toId = toId;
	}

	public int getToCommenterId() {
		return toCommenterId;
	}

	public void setToCommenterId(int toCommenterId) {
		this.toCommenterId = toCommenterId;
	}

	public String getToCommenterName() {
		return toCommenterName;
	}

	public void setToCommenterName(String toCommenterName) {
		this.toCommenterName = toCommenterName;
	}

	public String getToCommenterHeadUrl() {
		return toCommenterHeadUrl;
	}

	public void setToCommenterHeadUrl(String toCommenterHeadUrl) {
		this.toCommenterHeadUrl = toCommenterHeadUrl;
	}

	public String getToContent() {
		return toContent;
	}

	public void setToContent(String toContent) {
		this.toContent = toContent;
	}

	public String getToCommentToName() {
		return toCommentToName;
	}

	public void setToCommentToName(String toCommentToName) {
		this.toCommentToName = toCommentToName;
	}
}
