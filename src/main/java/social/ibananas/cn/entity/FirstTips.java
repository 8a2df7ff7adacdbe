/*
 * Holds five per-page String values in a Serializable object. Each value starts as an empty string
 * and is read or written through plain accessors.
 */
package social.ibananas.cn.entity;

import java.io.Serializable;

public class FirstTips implements Serializable {
	/**
	 * A fixed version id, so serialized objects stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The empty-string defaults apply only to new instances. Java deserialization does not run
	 * field initializers, so a field missing from the stream comes back null.
	 */
	private String recommend_page = "";
	private String grouplist_page = "";
	private String topiclist_page = "";
	private String topicdetail_page = "";
	private String topicanswer_detail_page = "";

	public String getRecommend_page() {
		return recommend_page;
	}

	public void setRecommend_page(String recommend_page) {
		this.recommend_page = recommend_page;
	}

	public String getGrouplist_page() {
		return grouplist_page;
	}

	public void setGrouplist_page(String grouplist_page) {
		this.grouplist_page = grouplist_page;
	}

	public String getTopiclist_page() {
		return topiclist_page;
	}

	public void setTopiclist_page(String topiclist_page) {
		this.topiclist_page = topiclist_page;
	}

	public String getTopicdetail_page() {
		return topicdetail_page;
	}

	public void setTopicdetail_page(String topicdetail_page) {
		this.topicdetail_page = topicdetail_page;
	}

	public String getTopicanswer_detail_page() {
		return topicanswer_detail_page;
	}

	public void setTopicanswer_detail_page(String topicanswer_detail_page) {
		this.topicanswer_detail_page = topicanswer_detail_page;
	}

}
