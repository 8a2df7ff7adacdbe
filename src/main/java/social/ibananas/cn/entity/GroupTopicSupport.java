package social.ibananas.cn.entity;

/**
 * Support count for one group topic. It defaults to 0.
 */
public class GroupTopicSupport {
	private int topicSupportCount;

	public int getTopicSupportCount() {
		return topicSupportCount;
	}

	public void setTopicSupportCount(int topicSupportCount) {
		this.topicSupportCount = topicSupportCount;
	}
}
