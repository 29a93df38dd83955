package lib.helper.text.format;

import android.widget.TextView;

/**
 * Builds counter texts.
 */
public class StringUtil {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** Appends value to builder and shows the result in view. */
    public static void appendIntAndSet(StringBuilder builder, int value, TextView view) {
        view.setText(builder.append(value).toString());
    }
}
