package social.ibananas.cn.entity;

/**
 * 发帖或评论后得到的奖励 (key returnInfo). Same shape as BananaCountInfo (bananaCount, exp), so it
 * only gives that class the name the callers use.
 */
public class ReturnInfo extends BananaCountInfo {
}
