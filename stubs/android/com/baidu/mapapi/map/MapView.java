// Stand-in for the Baidu map SDK (not served by the registries): only the members this app calls.
// A plain view: it calls onMapLoaded once laid out, draws the polylines and markers on a blank
// background, shows the info window above its point and turns taps into marker or map clicks.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws on a flat colour with no map tiles and ignores zIndex, so overlays draw in the order added
 * and setToTop changes nothing here, unlike the SDK.
 */
public class MapView extends FrameLayout {
    public final BaiduMap map = new BaiduMap(this);
    public boolean loaded = false, zoomControls = true;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Only stores the flag; no zoom buttons are ever drawn here, unlike the SDK.
     */
    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    /**
     * Empty here, as is onPause, while the SDK's view pauses and resumes its rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
    }

    void notifyLoadedWhenLaidOut() {
        if (getWidth() > 0)
            post(this::notifyLoaded);
    }

    void notifyLoaded() {
        if (!loaded && map.loadedCallback != null) {
            loaded = true;
            map.loadedCallback.onMapLoaded();
        }
    }

    /** Where a map point falls on this view. */
    public PointF toScreen(LatLng point) {
        float x = (float) ((point.longitude - map.centerLng) / map.spanLng + 0.5) * getWidth();
        float y = (float) (0.5 - (point.latitude - map.centerLat) / map.spanLat) * getHeight();
        return new PointF(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map.infoWindow != null) {
            View view = map.infoWindow.view;
            PointF p = toScreen(map.infoWindow.position);
            int x = (int) p.x - view.getMeasuredWidth() / 2;
            int y = (int) p.y + map.infoWindow.yOffset - view.getMeasuredHeight();
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
        if (!loaded && getWidth() > 0)
            post(this::notifyLoaded);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.mapType == BaiduMap.MAP_TYPE_SATELLITE ? Color.rgb(60, 80, 60) : Color.rgb(236, 232, 222));
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Polyline) {
                PolylineOptions line = ((Polyline) overlay).options;
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                for (int i = 1; i < line.points.size(); i++) {
                    PointF a = toScreen(line.points.get(i - 1)), b = toScreen(line.points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
        }
        for (Overlay overlay : map.overlays) {
            // Markers built with fromAsset carry no bitmap, so here they are neither drawn nor
            // tappable, while the SDK shows asset icons.
            if (overlay instanceof Marker && ((Marker) overlay).options.icon.bitmap != null) {
                Marker marker = (Marker) overlay;
                PointF p = toScreen(marker.position);
                canvas.save();
                canvas.rotate(-marker.rotate, p.x, p.y);
                canvas.drawBitmap(marker.options.icon.bitmap, p.x - marker.options.icon.bitmap.getWidth() * marker.options.anchorX,
                        p.y - marker.options.icon.bitmap.getHeight() * marker.options.anchorY, null);
                canvas.restore();
            }
        }
    }

    /** A tap on a marker's icon clicks the marker; elsewhere it clicks the map. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = map.overlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).options.icon.bitmap != null) {
                Marker marker = (Marker) overlay;
                PointF p = toScreen(marker.position);
                float w = marker.options.icon.bitmap.getWidth(), h = marker.options.icon.bitmap.getHeight();
                float left = p.x - w * marker.options.anchorX, top = p.y - h * marker.options.anchorY;
                if (event.getX() >= left && event.getX() <= left + w && event.getY() >= top && event.getY() <= top + h
                        && map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker))
                    return true;
            }
        }
        if (map.mapClickListener != null) {
            double lat = map.centerLat + (0.5 - event.getY() / getHeight()) * map.spanLat;
            double lng = map.centerLng + (event.getX() / getWidth() - 0.5) * map.spanLng;
            map.mapClickListener.onMapClick(new LatLng(lat, lng));
        }
        return true;
    }
}
