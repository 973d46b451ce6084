/*
 * Shared timestamp patterns pinned to GMT or the device zone, with newIsoFormat handing out
 * private copies of the ISO pattern.
 */
package lib.page.core.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;

public class DateFormats {
    public static final SimpleTimeZone gmt = new SimpleTimeZone(0, "GMT");

    // yyyy-MM-dd HH:mm:ss, GMT
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // yyyy-MM-dd HH:mm:ss, 로컬 시간대
    private static final SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // yyyy-MM-dd'T'HH:mm:ss'Z', GMT
    private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static  {
        dateTimeFormat.setCalendar(Calendar.getInstance(gmt));

        localFormat.setCalendar(Calendar.getInstance());

        isoFormat.setCalendar(Calendar.getInstance(gmt));
    }

    /**
     * Returns a clone because SimpleDateFormat keeps mutable state and is not thread-safe; each
     * caller formats with its own copy, whose calendar is GMT.
     */
    public static SimpleDateFormat newIsoFormat() {
        return (SimpleDateFormat) isoFormat.clone();
    }

}
