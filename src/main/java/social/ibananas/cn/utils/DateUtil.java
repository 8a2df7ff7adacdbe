/*
 * Maps a "yyyy-MM-dd" string to the Chinese numeral for its weekday: "一" for Monday through "六"
 * for Saturday, and "日" for Sunday. Any exception, such as an unparsable string, returns "一".
 */
package social.ibananas.cn.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
    public static String dayForWeek(String pTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(pTime));
            int dayForWeek = 0;
            // Calendar numbers Sunday as 1 and Saturday as 7; Sunday is moved to 7 and the other
            // days shift down by one, so Monday's 2 becomes 1.
            if (c.get(Calendar.DAY_OF_WEEK) == 1) {
                dayForWeek = 7;
            } else {
                dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            }
            String dateResult = null;
            if (dayForWeek == 1) {
                dateResult = "一";
            }
            if (dayForWeek == 2) {
                dateResult = "二";
            }
            if (dayForWeek == 3) {
                dateResult = "三";
            }
            if (dayForWeek == 4) {
                dateResult = "四";
            }
            if (dayForWeek == 5) {
                dateResult = "五";
            }
            if (dayForWeek == 6) {
                dateResult = "六";
            }
            if (dayForWeek == 7) {
                dateResult = "日";
            }
            return dateResult;
        } catch (Exception e) {
            return "一";
        }
    }
}
