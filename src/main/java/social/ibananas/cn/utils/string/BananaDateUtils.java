/*
 * Formats and parses dates with a pattern in the default locale, and checks that a date is not in
 * the future.
 */
package social.ibananas.cn.utils.string;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class BananaDateUtils {

    /**
     * 当前时间
     */
    public static Date getThisTime() {
        return new Date();
    }

    /**
     * 按格式返回当前时间, 如 getThisTime("yyyy") -> "2016"
     */
    public static String getThisTime(String pattern) {
        return format(new Date(), pattern);
    }

    /**
     * date 不晚于 now 时返回 true (生日不能是将来)
     */
    public static boolean compareDate(Date date, Date now) {
        // Equal dates count as not later, so a date equal to now returns true.
        return !date.after(now);
    }

    public static String format(Date date, String pattern) {
        // Each call builds its own SimpleDateFormat, so no formatter state is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(long time, String pattern) {
        return format(new Date(time), pattern);
    }

    /**
     * 解析日期, 格式不符时返回 null
     */
    public static Date parseDate(String str, String pattern) {
        try {
            // parse(String) reads from the start of the text and may accept text with trailing
            // characters. Callers must handle the null returned on failure.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
