package social.ibananas.cn.event;

import social.ibananas.cn.entity.Group;

/**
 * 个人资料变化, 交给 MainActivity. The kind travels in the inherited homeType:
 * 2 登录或头像更新 (nickName, headUrl), 3 资料保存 (tips, meBrief, nickName, birthday),
 * 4 加入了小组 (position).
 */
public class MePostEvent extends BaseEvent {

    /**
     * Only the fields for the event's homeType are set; the others stay null.
     */
    private String nickName;

    private String headUrl;

    private String tips;

    private String meBrief;

    private String birthday;

    /**
     * position stays 0 for homeType 2 and 3, so read it only for homeType 4.
     */
    private int position;

    /**
     * 登录或更新头像后, homeType 2.
     */
    public MePostEvent(String nickName, String headUrl) {
        // The type is fixed to 2 here, while the other constructors take homeType from the caller.
        setHomeType(2);
        this.nickName = nickName;
        this.headUrl = headUrl;
    }

    /**
     * 资料保存 (callers pass homeType 3): tips are the chosen labels, meBrief the self description.
     */
    public MePostEvent(int homeType, String tips, String meBrief, String nickName, String birthday) {
        setHomeType(homeType);
        this.tips = tips;
        this.meBrief = meBrief;
        this.nickName = nickName;
        this.birthday = birthday;
    }

    /**
     * 加入小组后 (callers pass homeType 4). The group is not kept: callers pass null and the
     * receiver reads only the position.
     */
    public MePostEvent(int homeType, Group group, int position) {
        setHomeType(homeType);
        this.position = position;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getTips() {
        return tips;
    }

    public String getMeBrief() {
        return meBrief;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getPosition() {
        return position;
    }
}
