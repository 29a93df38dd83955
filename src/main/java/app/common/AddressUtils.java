package app.common;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import luo.speedometergpspro.huawei.R;

/**
 * Addresses and times as the screens show them.
 */
public class AddressUtils {

    /** The stored address, or "N/A" when there is none. */
    public static String getAddress(Context context, String address) {
        return address == null || address.isEmpty() ? context.getString(R.string.na) : address;
    }

    /**
     * A stored time ("yyyy-MM-dd HH:mm:ss", local) or a GPX time ("yyyy-MM-ddTHH:mm:ssZ", UTC) as
     * the device shows a date and time; text in neither form is shown as it is.
     */
    public static String formatTime(Context context, String time) {
        Date date = parse(time);
        return date == null ? time : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
    }

    /** The day of a stored start time, as the device shows a date. */
    public static String formatDate(Context context, String time) {
        Date date = parse(time);
        return date == null ? time : DateFormat.getDateInstance(DateFormat.FULL).format(date);
    }

    public static Date parse(String time) {
        if (time == null)
            return null;
        try {
            if (time.endsWith("Z")) {
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                return utc.parse(time);
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
