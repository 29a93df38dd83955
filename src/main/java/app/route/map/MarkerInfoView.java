package app.route.map;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import luo.speedometergpspro.huawei.R;

/**
 * The info window of the start and end markers: a title and a line of content.
 */
public class MarkerInfoView extends LinearLayout {
    public final TextView titleView, contentView;

    public MarkerInfoView(Context context) {
        super(context);
        inflate(context, R.layout.infowindow_marker, this);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.tv_content);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
