// Stand-in for the Google Maps SDK (it needs Google Play services, which these machines lack):
// only the members this app calls.
// The fragment's view draws the map's polylines and markers on a blank background, shows the info
// window above its marker and turns a tap on a marker into a marker click.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    public GoogleMap map;
    public final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCanvas canvas = new MapCanvas(inflater.getContext());
        map = new GoogleMap(canvas);
        for (OnMapReadyCallback callback : pending)
            canvas.post(() -> callback.onMapReady(map));
        pending.clear();
        return canvas;
    }

    /** Hands the map to the callback once the map exists, on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null)
            pending.add(callback);
        else
            map.view.post(() -> callback.onMapReady(map));
    }

    public class MapCanvas extends FrameLayout {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public MapCanvas(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        public PointF toScreen(LatLng point) {
            float x = (float) ((point.longitude - map.centerLng) / map.spanLng + 0.5) * getWidth();
            float y = (float) (0.5 - (point.latitude - map.centerLat) / map.spanLat) * getHeight();
            return new PointF(x, y);
        }

        View defaultInfoWindow(Marker marker) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            box.setPadding(16, 8, 16, 8);
            for (String line : new String[]{marker.getTitle(), marker.getSnippet()}) {
                TextView text = new TextView(getContext());
                text.setTextColor(Color.BLACK);
                text.setText(line);
                box.addView(text);
            }
            return box;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            View window = map.infoWindowView;
            if (window != null) {
                PointF p = toScreen(map.infoWindowMarker.getPosition());
                int x = (int) p.x - window.getMeasuredWidth() / 2;
                int y = (int) p.y - window.getMeasuredHeight() - 20;
                window.layout(x, y, x + window.getMeasuredWidth(), y + window.getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_NONE ? Color.WHITE
                    : map.mapType == GoogleMap.MAP_TYPE_NORMAL ? Color.rgb(229, 227, 223) : Color.rgb(70, 90, 70));
            for (Polyline line : map.polylines) {
                paint.setColor(line.options.color);
                paint.setStrokeWidth(line.options.width);
                for (int i = 1; i < line.options.points.size(); i++) {
                    PointF a = toScreen(line.options.points.get(i - 1)), b = toScreen(line.options.points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
            for (Marker marker : map.markers) {
                if (marker.icon == null || marker.icon.bitmap == null || marker.icon.bitmap.isRecycled())
                    continue;
                PointF p = toScreen(marker.getPosition());
                canvas.save();
                canvas.rotate(marker.getRotation(), p.x, p.y);
                canvas.drawBitmap(marker.icon.bitmap, p.x - marker.icon.bitmap.getWidth() * marker.anchorU,
                        p.y - marker.icon.bitmap.getHeight() * marker.anchorV, null);
                canvas.restore();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP)
                return true;
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                if (marker.icon == null || marker.icon.bitmap == null)
                    continue;
                PointF p = toScreen(marker.getPosition());
                float w = marker.icon.bitmap.getWidth(), h = marker.icon.bitmap.getHeight();
                float left = p.x - w * marker.anchorU, top = p.y - h * marker.anchorV;
                if (event.getX() >= left && event.getX() <= left + w && event.getY() >= top && event.getY() <= top + h) {
                    map.clickMarker(marker);
                    return true;
                }
            }
            return true;
        }
    }
}
