/*
 * Groups a text body, a list of PictureList items and a creation time kept as a String. The
 * accessors store and return the same list reference, so callers share one list.
 */
package social.ibananas.cn.entity;

import java.util.List;

public class ContentList {
	private String content;
	private List<PictureList> pictureList;
	private String createtime;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<PictureList> getPictureList() {
		return pictureList;
	}
	public void setPictureList(List<PictureList> pictureList) {
		this.pictureList = pictureList;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	
}
