/*
 * Holds one int count, topicCommentSupportCount, with a plain accessor pair. It stays zero when
 * never set.
 */
package social.ibananas.cn.entity;

public class TopicCommentSupport {
	private int topicCommentSupportCount;

	public int getTopicCommentSupportCount() {
		return topicCommentSupportCount;
	}

	public void setTopicCommentSupportCount(int topicCommentSupportCount) {
		this.topicCommentSupportCount = topicCommentSupportCount;
	}
}
