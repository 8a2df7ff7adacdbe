/*
 * Holds one group's display data: images, name, member and topic counts, creator details,
 * description, creation time, tips, type fields, a sort key, an update flag and a position. Each
 * accessor reads or writes exactly one field with no checks or conversion. Until set, ints stay 0,
 * Strings stay null and the update flag stays false.
 */
package social.ibananas.cn.entity;

/**
 * 沙龙Group Entity
 */
public class Group {
    /**
     * 沙龙Group Id
     */
	private int id;
    /**
     * 沙龙Group图片URL
     */
	private String groupImg;
    /**
     * 沙龙Group缩略图URL
     */
    private String groupSmallImg;
    /**
     * 沙龙Group名称
     */
	private String groupName;
    /**
     * 沙龙Group群成员人数
     */
	private int groupUserCount;
    /**
     * 沙龙Group群话题发布数量
     */
	private int groupTopicCount;
    /**
     * 沙龙Group创建者的Id
     */
	private String groupCreator;
    /**
     * 沙龙Group创建者的昵称
     */
	private String groupCreaterNickName;
    /**
     * 沙龙Group创建者的头像Url
     */
    private String groupCreaterHeadUrl;
    /**
     * 沙龙Group介绍信息
     */
	private String groupDescription;
    /**
     * 沙龙Group的创建时间
     */
	private String groupCreatetime;
    /**
     * 该用户是否加入沙龙Group
     */
	private int isJoin;
    /**
     * 沙龙Group的提示信息
     */
	private String groupTips;
    /**
     * 沙龙Group的类型Id
     */
	private int groupTypeId;
    /**
     * 沙龙Group的类型图片
     */
	private String groupTypeImg;
    /**
     * 沙龙Group类型
     */
	private int types;
    /**
     * 沙龙Group子类型
     */
	private int grouptypes;
    /**
     * 排序用的首字母
     */
	private String sortLetters;
    /**
     * 沙龙Group是否有更新
     */
	private boolean isUpdate;
    /**
     * 群的位置
     */
	private int position;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * groupTypeId, types and grouptypes are three separate ints. No accessor derives one from
	 * another, so each must be set on its own.
	 */
	public int getGroupTypeId() {
		return groupTypeId;
	}
	public void setGroupTypeId(int groupTypeId) {
		this.groupTypeId = groupTypeId;
	}
	public int getGroupUserCount() {
		return groupUserCount;
	}
	public void setGroupUserCount(int groupUserCount) {
		this.groupUserCount = groupUserCount;
	}
	/**
	 * isJoin is an int flag, not a boolean, and the class does not limit it to 0 or 1.
	 */
	public int getIsJoin() {
		return isJoin;
	}
	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}
	public int getGroupTopicCount() {
		return groupTopicCount;
	}
	public void setGroupTopicCount(int groupTopicCount) {
		this.groupTopicCount = groupTopicCount;
	}
	/**
	 * Position is stored as given. Nothing here updates it when the group's place in a list
	 * changes.
	 */
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getGrouptypes() {
		return grouptypes;
	}
	public void setGrouptypes(int grouptypes) {
		this.grouptypes = grouptypes;
	}
	public int getTypes() {
		return types;
	}
	public void setTypes(int types) {
		this.types = types;
	}
	/**
	 * sortLetters is stored as given. Nothing here derives it from groupName, so renaming a group
	 * leaves the sort key unchanged.
	 */
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	/**
	 * The creator id is returned as a String, unlike the int group id, so comparing it with an int
	 * user id needs a conversion first.
	 */
	public String getGroupCreator() {
		return groupCreator;
	}
	public void setGroupCreator(String groupCreator) {
		this.groupCreator = groupCreator;
	}
	public String getGroupCreaterNickName() {
		return groupCreaterNickName;
	}
	public void setGroupCreaterNickName(String groupCreaterNickName) {
		this.groupCreaterNickName = groupCreaterNickName;
	}
	public String getGroupDescription() {
		return groupDescription;
	}
	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}
	public String getGroupImg() {
		return groupImg;
	}
	public void setGroupImg(String groupImg) {
		this.groupImg = groupImg;
	}
	public String getGroupSmallImg() {
		return groupSmallImg;
	}
	public void setGroupSmallImg(String groupSmallImg) {
		this.groupSmallImg = groupSmallImg;
	}
	public String getGroupTips() {
		return groupTips;
	}
	public void setGroupTips(String groupTips) {
		this.groupTips = groupTips;
	}
	public String getGroupTypeImg() {
		return groupTypeImg;
	}
	public void setGroupTypeImg(String groupTypeImg) {
		this.groupTypeImg = groupTypeImg;
	}
	public String getGroupCreatetime() {
		return groupCreatetime;
	}
	public void setGroupCreatetime(String groupCreatetime) {
		this.groupCreatetime = groupCreatetime;
	}
	public String getGroupCreaterHeadUrl() {
		return groupCreaterHeadUrl;
	}
	public void setGroupCreaterHeadUrl(String groupCreaterHeadUrl) {
		this.groupCreaterHeadUrl = groupCreaterHeadUrl;
	}
	/**
	 * The boolean pair is named isUpdate and setIsUpdate. The value defaults to false.
	 */
	public boolean isUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
}
