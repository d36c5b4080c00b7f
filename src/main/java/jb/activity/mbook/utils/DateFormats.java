/*
 * Keeps one SimpleDateFormat per pattern as static fields, built once when the class loads;
 * formatCompactDate is the only method and exposes the yyyyMMdd formatter.
 */
package jb.activity.mbook.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormats {
    /**
     * Patterns with 年, 月 and 日 print those characters literally between the numeric fields, giving
     * Chinese-style labels.
     */
    private static final SimpleDateFormat dateTimeMinuteFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private static final SimpleDateFormat dateTimeSecondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat monthDayTimeSecondFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
    private static final SimpleDateFormat dateTimeMinuteDashFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat shortTimestampFormat = new SimpleDateFormat("yyMMddHHmmss");
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
    private static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");

    public static String formatCompactDate(Date date)
    {
        // Gives four year digits, then two each for month and day, zero-padded, in the default
        // time zone.
        return compactDateFormat.format(date);
    }
}
