/*
 * Shared constants for the app: paging and response key names, login type codes, numeric result
 * codes, full page addresses, and server endpoints with the key strings grouped after each. Every
 * field of an interface is implicitly public static final. Endpoints are formed by appending a
 * path to domain, and because both parts are compile-time constants each sum is itself a constant
 * expression, fixed when the referencing code is compiled. Changing domain therefore moves every
 * endpoint built from it at once.
 */
package social.ibananas.cn.http;

public interface WebConfiguration {
    /**
     * pIndex and pSize hold key strings only; the actual page length is the int pageSize further
     * down, 20.
     */
    String pIndex = "pageIndex";
    String pSize = "pageSize";
    String result = "result";
    String status = "status";
    String PNO = "PNO"; //订单ID
    String Ver = "Ver"; //版本
    /**
     * Lowercase userid, while the endpoint-specific keys below spell it UserId; String equality is
     * case-sensitive, so the two values do not match.
     */
    String UserId = "userid";
    /**
     * Broadcast action text; any sender and receiver of this action must use exactly this string.
     */
    String ACTION_LOGIN_THIRD = "com.landinginfo.broadcastreceiver.loginThird";
    /**
     * Login type codes numbered 1 to 3, compared as plain ints.
     */
    int LOGIN_SINA = 1; //新浪
    int LOGIN_QQ = 2;  //QQ
    int LOGIN_WEIXIN = 3; //微信
    /**
     * CODE_0 is the int 0, whereas success below is the String "0", so a code read as text must be
     * compared with success and a parsed int with CODE_0.
     */
    int CODE_0 = 0;
    /**
     * The values jump from 1000 to 1009 and from 1018 to 1024, so they are not one dense range.
     */
    int CODE_1000 = 1000;
    int CODE_1009 = 1009;
    int CODE_1010 = 1010;
    int CODE_1011 = 1011;
    int CODE_1012 = 1012;
    int CODE_1013 = 1013;
    int CODE_1014 = 1014;
    int CODE_1015 = 1015;
    int CODE_1016 = 1016;
    int CODE_1017 = 1017;
    int CODE_1018 = 1018;
    int CODE_1024 = 1024;
    /**
     * Complete page addresses that do not use domain, so changing domain leaves them untouched.
     */
    String MyOrderFormUrl = "https://app.sample-host.example/mine_new.aspx";  //我的订单
    /**
     * Same text as ShopIndexUrl, but each is its own constant; editing one does not update the
     * other.
     */
    String PointsMallUrl = "https://app.sample-host.example/index.aspx";  //积分商城
    String ShopCarUrl = "https://app.sample-host.example/cart.aspx";
    String ShopIndexUrl = "https://app.sample-host.example/index.aspx";   //首页
    String ShopTypeUrl = "https://app.sample-host.example/category.aspx"; //分类
    String ShopDealsUrl = "https://app.sample-host.example/temai.aspx";   //特卖
    String MeGradeUrl = "https://app.sample-host.example/app/level.html";
    String NoviceReadingUrl = "https://app.sample-host.example/app/newhand.html";   //新手必读
    String SharUrl = "http://download.sample-host.example"; //分享
    String PayStatusUrl = "https://app.sample-host.example/paystatus.aspx";           //充值详情
    String SharIcoUrl = "http://base.sample-host.example/files/icon/ic_launcher.png";
    String AboutPageUrl = "https://app.sample-host.example/about.html";


    /**
     * A constant true, so any if (debug) branch is taken on every run until this value is edited.
     */
    boolean debug = true;
    /**
     * Page length as an int, 20, distinct from the pSize key string.
     */
    int pageSize = 20;
    int reservationTime = 10;
    String success = "0";
    /**
     * Plain key strings with no domain prefix; the last two hold albumId and circleSubtopic,
     * shorter than their field names.
     */
    String classString = "classString";
    String type = "type";
    String sort = "sort";
    String isshowcirclebottom = "isshowcirclebottom";
    String showAlbumDatelFragmentParameterAlbumId = "albumId";
    String showSubtopicDetailFragmentParameter = "circleSubtopic";

    /**
     * A separate base that no endpoint below uses; only domain is prepended to paths.
     */
    String shareDomain = "http://r.media-host.example/";
    //接口域名，下面的接口地址都由它拼接
    String domain = "https://interface3.0.0.1.sample-host.example/api/";
    /**
     * Pattern used throughout: an endpoint constant, then key constants named endpoint plus key,
     * here updateusernicknameNickName holding NickName.
     */
    String updateusernickname = domain + "user/updateusernickname.json";
    String updateusernicknameNickName = "NickName";
    String updateuserindexview = domain + "user/updateuserindexview.json";
    String updateuserindexviewIsIndexView = "IsIndexView";
    String updateuserpicturedown = domain + "user/updateuserpicturedown.json";
    String updateuserpicturedownIsPictureDown = "IsPictureDown";
    /**
     * Unlike most neighbours this path is mixed case; it is sent exactly as written.
     */
    String getOthersUserSpaceInfo = domain + "user/GetOthersUserSpaceInfo.json";
    String updateuserdescription = domain + "user/updateuserdescription.json";
    String updateuserdescriptionDescription = "Description";
    String updateusersexorientation = domain + "user/updateusersexorientation.json";
    String updateusersexorientationSexOrientation = "SexOrientation";
    String updateusersex = domain + "user/updateusersex.json";
    String updateusersexSex = "Sex";

    String uploadheadimg = domain + "user/uploadheadimg.json";
    String uploadheadimgImg = "headImage";

    String getnotifyofdelete = domain + "user/getnotifyofdelete.json";

    //邀请回答通知列表
    String getnotifyofinviteanswer = domain + "user/getnotifyofinviteanswer.json";

    //支持转出通知列表
    String getnotifyofsupportout = domain + "user/getnotifyofsupportout.json";

    //支持转入通知列表
    String getnotifyofsupportin = domain + "user/getnotifyofsupportin.json";
    /**
     * getnotifyofsupportinSort, getnotifyofcommentSort and getmyfanslistSort all hold Sort but are
     * separate names, so each can change alone.
     */
    String getnotifyofsupportinSort = "Sort";
    //评论通知列表
    String getnotifyofcomment = domain + "user/getnotifyofcomment.json";
    String getnotifyofcommentSort = "Sort";

    String getGroupTopicCommentList = domain + "group/gettopiccommentlist.json";
    /**
     * From here, key names put an underscore between endpoint and key; only the naming changes,
     * not the values.
     */
    String getGroupTopicCommentList_userId = "UserId";
    String getGroupTopicCommentList_topicId = "TopicId";

    String deletetopic = domain + "group/deletetopic.json";
    String deletetopicTopicId = "TopicId";

    //添加邀请好友的回答
    String inviteanswer = domain + "group/inviteanswer.json";
    String inviteanswer_userId = "UserId";
    String inviteanswer_inviteUserId = "InviteUserId";
    String inviteanswer_topicId = "TopicId";

    //上传语音
    String upLoadVoiceUrl = domain + "group/uploadtopicvoice.json";

    String versioncheck = domain + "user/checkversion.json";
    /**
     * imei and imsi keys; activateuser near the end defines its own constants with the same two
     * values.
     */
    String versioncheckimsi = "imsi";
    String versioncheckImei = "imei";

    String getusergameinfo = domain + "user/getusergameinfo.json";
    String getuserspaceinfo = domain + "user/getuserspaceinfo.json";
    String getuserspaceinfoUserId = "UserId";

    //更新游戏信息（注意地址末尾带空格）
    String updateuserinfoforgame = domain + "user/updateuserinfoforgame.json ";
    String updateuserinfoforgameUserId = "UserId";
    String updateuserinfoforgameplayTime = "playTime";
    String updateuserinfoforgametotalBanana = "totalBanana";
    String updateuserinfoforgameplayTimes = "playTimes";
    String updateuserinfoforgameisShare = "isShare";
    String updateuserinfoforgamesex = "sex";
    String updateuserinfoforgameheadUrl = "headUrl";
    String updateuserinfoforgameNickName = "NickName";

    /**
     * searchGroup, searchUser and searchTopic are bare tags equal to their own names, not
     * addresses; only searchUserList carries the domain prefix.
     */
    String searchGroup = "searchGroup";
    String search_searchKey = "SearchKey";

    String searchUser = "searchUser";
    String searchUserList = domain + "group/searchuserlist.json";
    String searchUserList_searchKey = "SearchKey";


    String searchTopic = "searchTopic";

    String uploadGoudaImgUrl = domain + "group/uploadgoudaimg.json";


    /**
     * getLastRecommendList and testIndexList share a path differing only in letter case, so equals
     * treats them as two distinct strings.
     */
    String getLastRecommendList = domain + "group/GetLastRecommendList2.json";
    String getLastRecommendList_userid = "UserId";
    String getLastRecommendList_date = "date";
    String testIndexList = domain + "group/getlastrecommendlist2.json";


    //获取话题详情
    String getTopicDetail = domain + "group/gettopicdetail.json";
    String getTopicDetail_topicId = "TopicId";
    String getTopicDetail_userId = "UserId";


    String uploadGroupPicture = domain + "group/uploadgrouppicture.json";
    /**
     * Values equal their own field names and have no domain prefix.
     */
    String uploadGroupPicture_big = "uploadGroupPicture_big";
    String uploadGroupPicture_small = "uploadGroupPicture_small";


    //获取用户发布的话题列表
    String getmytopiclist = domain + "user/getmytopiclist.json";

    //获取他人发布的话题列表
    String getotherstopiclist = domain + "user/getotherstopiclist.json";
    String getotherstopiclistOthersUserId = "OthersUserId";

    //发布话题
    String addGroupTopic = domain + "group/addtopic.json";
    /**
     * Key names grouped with addGroupTopic, including image width and height and anonymity.
     */
    String addGroupTopic_imgWidth = "ImgWidth";
    String addGroupTopic_creatorId = "CreatorId";
    String addGroupTopic_isAnonymous = "IsAnonymous";
    String addGroupTopic_smallImgUrl = "SmallImgUrl";
    String addGroupTopic_content = "Content";
    String addGroupTopic_title = "Title";
    String addGroupTopic_bigImgUrl = "BigImgUrl";
    String addGroupTopic_imgHeight = "ImgHeight";
    String addGroupTopic_groupId = "GroupId";


    String getIndexRecommendList = domain + "group/getindexrecommendlist.json";


    String getmygrouplist = domain + "user/getmygrouplist.json";


    /**
     * This endpoint is unrelated to the search tags above, which are not addresses.
     */
    String search = domain + "group/search.json";
    //添加群组
    String addGroup = domain + "group/addgroup.json";
    String addGroup_groupName = "GroupName";
    String addGroup_groupTypeId = "GroupTypeId";
    String addGroup_groupTips = "GroupTips";
    String addGroup_groupCreator = "GroupCreator";
    String addGroup_groupDescription = "GroupDescription";
    String addGroup_groupSmallImg = "GroupSmallImg";
    String addGroup_groupImg = "GroupImg";


    String getGroupTypeList = domain + "group/getgrouptypelist.json";


    //上传话题图片
    String uploadGroupTopicPicture = domain + "group/uploadtopicpicture.json";
    String uploadGroupTopicPicture_big = "uploadGroupTopicPicture_big";
    String uploadGroupTopicPicture_small = "uploadGroupTopicPicture_small";


    //添加话题评论
    String addGroupTopicComment = domain + "group/addtopiccomment.json";
    String addGroupTopicComment_commenterId = "CommenterId";
    String addGroupTopicComment_topicId = "TopicId";
    String addGroupTopicComment_CommentId = "CommentId";
    String addGroupTopicComment_ToCommenterId = "ToCommenterId";
    String addGroupTopicComment_isAnonymous = "IsAnonymous";
    String addGroupTopicComment_content = "Content";


    /**
     * Add and cancel endpoints come in pairs that take the same two keys, TopicId or
     * TopicCommentId together with UserId.
     */
    String addGroupTopicSupport = domain + "group/addtopicsupport.json";
    String addGroupTopicSupport_topicId = "TopicId";
    String addGroupTopicSupport_userId = "UserId";


    String cancelTopicSupport = domain + "group/canceltopicsupport.json";
    String cancelTopicSupport_topicId = "TopicId";
    String cancelTopicSupport_userId = "UserId";

    String addTopicCommentSupport = domain + "group/addtopiccommentsupport.json";
    String addTopicCommentSupport_topicCommentId = "TopicCommentId";
    String addTopicCommentSupport_userId = "UserId";

    String cancelTopicCommentSupport = domain + "group/canceltopiccommentsupport.json";
    String cancelTopicCommentSupport_topicCommentId = "TopicCommentId";
    String cancelTopicCommentSupport_userId = "UserId";


    String getGroupList = domain + "group/getgrouplist.json";
    String getGroupList_searchKey = "SearchKey";
    String getGroupList_groupTypeId = "GroupTypeId";


    /**
     * The field name and the path differ; the path text getfindtopiclist is what callers get.
     */
    String getDiscoveryInfoList = domain + "group/getfindtopiclist.json";
    String getDiscoveryInfoList_UserId = "UserId";
    String getDiscoveryInfoList_Sex = "Sex";


    String getGroupTopicList = domain + "group/gettopiclist.json";
    String getGroupTopicList_userId = "UserId";
    String getGroupTopicList_searchKey = "SearchKey";
    String getGroupTopicList_groupId = "GroupId";

    String getGroupDetail = domain + "group/getgroupdetail.json";
    String getGroupDetail_groupId = "GroupId";

    String getReportReasonList = domain + "group/getreportreasonlist.json";

    String reportGroupTopic = domain + "group/reporttopic.json";
    String reportGroupTopic_userId = "UserId";
    String reportGroupTopic_topicId = "TopicId";
    String reportGroupTopic_reasonId = "ReasonId";

    String cancelCollectGroupTopic = domain + "group/cancelcollecttopic.json";
    String cancelCollectGroupTopic_userId = "UserId";
    String cancelCollectGroupTopic_topicId = "TopicId";

    String collectGroupTopic = domain + "group/collecttopic.json";
    String collectGroupTopic_userId = "UserId";
    String collectGroupTopic_topicId = "TopicId";

    String checkIsCollectedTopic = domain + "group/checkiscollectedtopic.json";
    String checkIsCollectedTopic_userId = "UserId";
    String checkIsCollectedTopic_topicId = "TopicId";


    String login = domain + "user/login.json";
    /**
     * loginAccount and loginPassword hold the same text as registerAccount and registerPassword
     * below.
     */
    String loginAccount = "Account";
    String loginPassword = "Password";
    String loginFrom = "from";

    String loginBindThird = domain + "user/registerbythird.json";
    String loginThird = domain + "user/loginbythird.json";
    /**
     * loginNickName and loginHeadUrl follow both third-party endpoints above; no per-endpoint
     * copies exist.
     */
    String loginNickName = "NickName";
    String loginHeadUrl = "HeadUrl";
    String register = domain + "user/register.json";

    String registerAccount = "Account";
    String registerPassword = "Password";

    String getattentionlist = domain + "user/getattentionlist.json";

    String getmyfanslist = domain + "user/getfanslist.json";
    String getmyfanslistSort = "Sort";


    String addAttention = domain + "user/addattention.json";
    String addAttentionFriendId = "FriendId";


    String getcollectionlist = domain + "user/getcollectionlist.json";

    String getbaichuanusers = domain + "user/getbaichuanusers.json";

    String cancelattention = domain + "user/cancelattention.json";
    String cancelattentionFriendId = "FriendId";

    /**
     * activateuser repeats the imei and imsi values used by versioncheck under its own names.
     */
    String activateuser = domain + "user/activateuser.json";
    String activateuserImei = "imei";
    String activateuserImsi = "imsi";
}
