/*
 * Text helpers for post input (validity check, weighted length cut, collapsing blank lines) and
 * in-place removal of repeat notifications for the same topic.
 */
package social.ibananas.cn.utils.string;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import social.ibananas.cn.entity.NotificationOfComment;
import social.ibananas.cn.entity.SupportIn;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Matches one ASCII letter or one CJK ideograph in U+4E00..U+9FA5. Digits, spaces and
     * punctuation do not match.
     */
    private static final Pattern WORD = Pattern.compile("[a-zA-Z\u4e00-\u9fa5]");

    /**
     * 内容为空(只发图片)或至少含一个中文/英文字母时有效
     */
    public static boolean checkInput(String str) {
        // "" gives true, "123" and "   " give false, and "a1" gives true. A null string throws
        // NullPointerException.
        return str.length() == 0 || WORD.matcher(str).find();
    }

    /**
     * 按长度限制截取: 中文等非 ASCII 字符算 2, ASCII 算 1.
     * 未超限返回 "", 超限返回截取后能容纳的部分
     */
    public static String getInputStrLength(String str, int max) {
        int count = 0;
        int i = 0;
        while (i < str.length()) {
            int cp = str.codePointAt(i);
            // Code points keep surrogate pairs whole, so an emoji counts 2 like a Chinese
            // character. For example, with max 4 and "ab中文" the counts run 1, 2, 4, 6, and the
            // method returns "ab中".
            count += cp < 128 ? 1 : 2;
            if (count > max) {
                // If the first character already exceeds max (max 1, "中"), this also returns "",
                // the same as the within-limit result.
                return str.substring(0, i);
            }
            i += Character.charCount(cp);
        }
        return "";
    }

    /**
     * 连续的多个换行合并为一个
     */
    public static String remove2Wrap(String str) {
        // "a\n\n\nb" becomes "a\nb", and "\r\n\r\n" becomes a single "\n". A lone "\r\n" is left
        // untouched.
        return str.replaceAll("(\r?\n){2,}", "\n");
    }

    /**
     * 同一帖子的评论通知只保留第一条 (修改传入的列表)
     */
    public static void removeDupNotificationOfComment(List<NotificationOfComment> list) {
        Set<Integer> topicIds = new HashSet<>();
        Iterator<NotificationOfComment> it = list.iterator();
        while (it.hasNext()) {
            // Set.add returns false for a topic id already seen, so the first item in list order
            // is kept. The list must support Iterator.remove.
            if (!topicIds.add(it.next().getTopicId())) {
                it.remove();
            }
        }
    }

    /**
     * 同一帖子的香蕉(点赞)通知只保留第一条 (修改传入的列表)
     */
    public static void removeDupSupport(List<SupportIn> list) {
        Set<Integer> topicIds = new HashSet<>();
        Iterator<SupportIn> it = list.iterator();
        while (it.hasNext()) {
            if (!topicIds.add(it.next().getTopicId())) {
                it.remove();
            }
        }
    }
}
