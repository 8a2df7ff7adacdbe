/*
 * Records and reports when a screen last refreshed, using a SharedPreferences file named
 * "refresh_date". currentUpdateData stores the current local time as a "year/month/day HH:mm:ss"
 * string under a key. beforeUpdateDate reads that string back, parses it and the current time with
 * the Date(String) constructor, and turns the difference into a relative label. Both go through
 * getUpdateKey, so an empty key resolves the same way when writing and reading.
 */
package social.ibananas.cn.frameworkold.pullrefresh;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

public class RefreshTime {

    /**
     * Key shared by every caller that passes an empty key from a Context that is not an Activity.
     */
    private static String UPDATE_DATE_KEY = "update_date";

    /**
     * 获取格式化日期
     */
    private static String getDate() {
        // Month is zero-based in Calendar, hence the +1; month and day are not padded, while hour,
        // minute and second are padded to two digits by formatDate.
        String date = "";
        Calendar c = Calendar.getInstance();
        date += c.get(Calendar.YEAR) + "/";
        date += (c.get(Calendar.MONTH) + 1) + "/";
        date += c.get(Calendar.DATE) + " ";

        String part = "" + c.get(Calendar.HOUR_OF_DAY);
        part = formatDate(part);

        date += part + ":";

        part = formatDate("" + c.get(Calendar.MINUTE));
        date += part + ":";

        part = formatDate("" + c.get(Calendar.SECOND));
        date += part;
        return date;
    }

    /**
     * 不够两位补0
     */
    private static String formatDate(String date) {
        // Pads only one-character input, so "7" becomes "07" and "12" stays as it is; null or
        // empty input is returned unchanged.
        if (!TextUtils.isEmpty(date)) {
            if (date.length() == 1) {
                date = "0" + date;
            }
        }
        return date;
    }

    /**
     * 获取之前更新日期
     */
    public static String beforeUpdateDate(Context context,String dateKey) {
        try {
            String updateKey = getUpdateKey(context, dateKey);
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("refresh_date", 0);
            // An empty default means nothing was stored for this key, which skips the comparison
            // and returns the current time string at the end.
            String beforeDateStr = sharedPreferences.getString(updateKey, "");
            if (!TextUtils.isEmpty(beforeDateStr)) {
                String currentDate = getDate();
                // Date(String) parses the slash-separated format; if parsing fails it throws, the
                // exception is caught below, and the current time string is returned.
                Date currDate = new Date(currentDate);
                Date beforeDate = new Date(beforeDateStr);
                long time = currDate.getTime() - beforeDate.getTime();
                if (time > 0) {
                    // Worked example: a gap of 5,400,000 ms gives day 0, desHour 1, desMinute 30,
                    // so the result is "1小时前"; a gap of 45,000 ms gives 0 hours and 0 minutes, so
                    // it is "刚刚". Any gap of a full day or more returns "很久以前" before hours are
                    // looked at.
                    long day = time / (1000 * 60 * 60 * 24);
                    long desHour = time / (1000 * 60 * 60) - 24 * day;
                    long desMinute = time / (1000 * 60) - 24 * day * 60 - desHour * 60;
                    if (day > 0) {
                        return "很久以前";
                    }
                    if (desHour == 0) {
                        if (desMinute > 0) {
                            return desMinute + "分钟前";
                        } else {
                            return "刚刚";
                        }
                    } else {
                        if (desHour >= 24) {
                            return "很久以前";
                        }
                        return desHour + "小时前";
                    }
                } else {
                    // A zero or negative gap, as when the device clock is set back, is reported as
                    // "刚刚".
                    return "刚刚";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDate();
    }

    /**
     * 当前更新时间
     */
    public static void currentUpdateData(Context context, String dateKey) {
        String updateKey = getUpdateKey(context, dateKey);
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("refresh_date", 0);
        SharedPreferences.Editor sharedEdit = sharedPreferences.edit();
        sharedEdit.putString(updateKey, getDate());
        // commit writes synchronously, so the stored time is readable as soon as this returns.
        sharedEdit.commit();
    }

    /**
     * A non-empty dateKey is used as given; otherwise an Activity context keys by its simple class
     * name, giving each Activity class its own timestamp, and any other context falls back to
     * UPDATE_DATE_KEY.
     */
    private static String getUpdateKey(Context context, String dateKey) {
        if (TextUtils.isEmpty(dateKey)) {
            dateKey = UPDATE_DATE_KEY;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                dateKey = activity.getClass().getSimpleName();
            }
        }
        return dateKey;
    }

}
