/*
 * Draws a trip-summary overlay on a translucent surface: a status line, a duration panel, a
 * distance panel and up to six rows (start time, max speed, average speed, altitude, heading,
 * location) read from the shared TrackData and GpsStatus. surfaceChanged derives every size from
 * the surface width relative to a 640-pixel reference, works out how many rows fit, scales the
 * icons and finally sets initialized; drawTrackInfo paints nothing until then. A RefreshThread
 * started on the first surfaceChanged redraws about once a second, and a single tap rotates the
 * rows when fewer than six fit. surfaceDestroyed stops the thread, unregisters the heading sensor
 * and recycles the bitmaps, which clears initialized again; layout, drawing and recycling all lock
 * on the view instance.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

import luo.app.App;
import luo.speedometergpspro.huawei.R;

import core.data.AppConfig;
import core.gps.GpsStatus;
import core.sensor.SensorHelper;
import core.track.TrackData;
import app.common.AppUtil;

/**
 * Acts as its own surface lifecycle callback, touch listener (forwarding to a GestureDetector) and
 * heading listener for the SensorHelper it creates.
 */
public class SurfaceViewTrackInfo extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener,
        GestureDetector.OnGestureListener, SensorHelper.OnHeadingListener
{
    public SurfaceHolder surfaceHolder;//用于控制SurfaceView
    public Canvas canvas;//声明一个画布
    public Paint paint;
    public PaintFlagsDrawFilter drawFilter;
    public Typeface textTypeface, digitalTypeface;
    public float viewWidth, viewHeight;
    public int redColor;
    /**
     * Read by drawTrackInfo: speedUnit 1 selects km, 2 selects miles, and any other value selects
     * nautical units; altitudeUnit matters only in nautical mode, where 5 keeps meters and
     * anything else gives feet.
     */
    public int speedUnit = 1, altitudeUnit = 1;
    /**
     * scale is surface width divided by referenceWidth; speedFactor multiplies both km/h speeds
     * and km distances, altitudeFactor multiplies meters.
     */
    public float scale = 1, speedFactor = 1f, altitudeFactor = 1f;
    public String speedUnitLabel = "KM/H";
    public String distanceUnitLabel = "KM";
    public String altitudeUnitLabel = "M";
    public DateFormat dateFormat = null;
    /**
     * Parallel six-entry arrays in the same order, so one index picks a row's icon, label and
     * value text.
     */
    public Bitmap[] labelIcons;
    public String[] labels, values;
    /**
     * Rows show entries (i + currentPointer) % 6, so this is the entry in the first visible row.
     */
    public int currentPointer;//当前指针最前面的的值的序号
    public AppConfig trackingService;
    public TrackData trackData;
    public Resources resources;
    public GpsStatus gpsStatus;
    public int whiteColor, blackColor;
    public GestureDetector gestureDetector;
    public float panelMargin, rightPanelRight, statusTextY;
    /**
     * Rebuilt on every surfaceChanged; drawTrackInfo reads them only while initialized is true.
     */
    public RectF leftPanelRect, rightPanelRect;
    public float baseMargin = 10 ,padding = baseMargin;
    /**
     * Between 0 and 6, chosen in surfaceChanged from the height left under the two panels.
     */
    public int visibleRowCount = 6;
    /**
     * Placeholders of 1 until surfaceChanged replaces them with sizes scaled to the surface.
     */
    public float leftPanelWidth = 1, rightPanelWidth = 1, rowGap = 1, panelHeight = 1, durationTextSize = 1, valueTextSize = 1, smallLabelTextSize = 1, rowLabelTextSize = 1, digitHeight = 1, rowValueTextHeight = 1, labelTextHeight = 1, rowLabelHeight = 1;
    public float innerSpacing = 1, distance = 0, maxSpeed = 0, avgSpeed = 0, scaledBaseSize = 20;
    public float baseSize = 20, headerTextSize = 1, statusTextHeight = 1, verticalGap = 1, unitTextSize = 1, unitWidth = 1;
    /**
     * Holds exactly visibleRowCount rectangles after each layout; drawTrackInfo indexes it from 0
     * to visibleRowCount - 1.
     */
    public ArrayList<RectF> rowRects = new ArrayList<RectF>();
    public long startTimeMs = 0, durationSeconds;
    public double altitude = 0d;
    public Bitmap durationIcon, distanceIcon;
    public float innerSpacingBase=100, referenceWidth=640, densityScale=1, circleRadius=1;
    /**
     * Unit label widths measured at unitTextSize; the chosen one reserves room to the right of the
     * distance number.
     */
    public float topMargin = 1, kmTextWidth, miTextWidth, nmiTextWidth;
    public RefreshThread refreshThread = null;
    /**
     * Set only after layout and icons are complete and cleared before icons are recycled, so a
     * draw never touches recycled bitmaps.
     */
    public boolean initialized = false;
    public SensorHelper sensorHelper = null;
    public float heading = 0;

    public SurfaceViewTrackInfo(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // On top and translucent, so whatever lies beneath the view shows through the cleared
        // areas.
        setZOrderOnTop(true);
        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);
        setFocusable(true);
        paint = new Paint();
        paint.setSubpixelText(true);
        paint.setDither(true);
        paint.setAntiAlias(true);//消除锯齿
        paint.setFilterBitmap(true);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // textTypeface stays null, the Paint default, unless the language code ends in "en", in
        // which case the digital font is used for text as well.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        System.out.println("language=" + language);
        digitalTypeface = ResourcesCompat.getFont(context, R.font.digital);
        if (language.endsWith("en"))
            textTypeface = digitalTypeface;

        dateFormat = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.MEDIUM, locale);
        // Track data and GPS status come from the app-wide config and are read again on every
        // draw.
        trackingService = App.instance.getAppConfig();
        trackData = trackingService.getTrackData();
        gpsStatus = trackingService.getGpsStatus();
        resources = getResources();
        gestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);

        // The order here fixes the indices used later: 1 gets the max-speed dot and 2 the
        // average-speed dot.
        labelIcons = new Bitmap[6];
        labels = new String[6];
        values = new String[6];
        currentPointer = 0;
        labels[0] = resources.getString(R.string.label_start_time);
        labels[1] = resources.getString(R.string.label_max_speed);
        labels[2] = resources.getString(R.string.label_avg_speed);
        labels[3] = resources.getString(R.string.label_altitude);
        labels[4] = resources.getString(R.string.heading);
        labels[5] = resources.getString(R.string.location);

        // The sensor is only registered in surfaceChanged and unregistered in surfaceDestroyed.
        sensorHelper = new SensorHelper(context);
        sensorHelper.headingListener = this;
        whiteColor = resources.getColor(R.color.white);
        blackColor = resources.getColor(R.color.black);
        redColor =resources.getColor(R.color.red);
    }

    @Override
    public void onHeadingChanged(float newHeading)
    {
        // Takes the sensor heading when a sensor exists, otherwise the GPS heading.
        if (sensorHelper.sensor != null)
            heading = newHeading;
        else
            heading = gpsStatus.heading;
    }

    /**
     * Called from the refresh thread, from surfaceChanged and from taps, so the lock keeps layout
     * fields and bitmaps stable for one whole frame.
     */
    public final void drawTrackInfo()
    {
        synchronized (this)
        {
            if (!initialized)
                return;
            if (speedUnit == 1)// 1 m/s = 3.6 km/h KM (1/1000km) = 3.6
            {
                speedFactor = 1f;
                altitudeFactor = 1f;
                speedUnitLabel = "KM/H";
                distanceUnitLabel = "KM";
                altitudeUnitLabel = "M";
                unitWidth = kmTextWidth;
            } else if (speedUnit == 2)// 1 m/s =2.23693629 MILE/H  mile (1/1609mile)= 2.236936
            {
                speedFactor = 0.62137f;
                altitudeFactor = 3.28f;
                speedUnitLabel = "MPH";
                distanceUnitLabel = "MI";
                altitudeUnitLabel = "FT";
                unitWidth = miTextWidth;
            }
            else
            {
                // Nautical mode: 0.53996 turns km into nautical miles and km/h into knots, and
                // altitude follows altitudeUnit.
                speedFactor = 0.53996f;
                speedUnitLabel = "KNOT";
                distanceUnitLabel = "N MI";
                unitWidth = nmiTextWidth;
                if (altitudeUnit==5)
                {
                    altitudeFactor = 1f;
                    altitudeUnitLabel = "M";
                }
                else
                {
                    altitudeFactor = 3.28f;
                    altitudeUnitLabel = "FT";
                }
            }

            // Speeds are multiplied by 3.6 and distance divided by 1000, treating the stored
            // values as m/s and meters; for example 10 m/s becomes 36 km/h, which in mode 2 shows
            // as 36 × 0.62137 = 22.37 MPH. Duration uses integer division, so 5999 ms gives 5 s.
            startTimeMs = trackData.getStartTimeMs();
            maxSpeed = trackData.getMaxSpeed() * 3.6f;
            distance = trackData.getDistanceMeters() / 1000f;
            durationSeconds = trackData.getDurationMs() / 1000;
            avgSpeed = trackData.getAverageSpeed() * 3.6f;
            altitude = trackData.getAltitude();

            // A start time of 0 means no track yet, so start time, altitude and location get
            // dashes; speed and heading rows are formatted in every case.
            if (startTimeMs == 0l)
            {
                values[0] = "------";
                values[3] = "--- " + altitudeUnitLabel;
                values[5] = "------";
            }
            else
            {
                values[0] = dateFormat.format(startTimeMs);
                values[3] = new StringBuilder().append(String.format(Locale.ENGLISH, "%.2f", altitude * altitudeFactor)).append(" ").append(altitudeUnitLabel).toString();
                // Latitude and longitude use six decimals and Locale.ENGLISH, so the decimal
                // separator is always a dot.
                values[5] = String.format(Locale.ENGLISH, "\u25D2%.6f\u00B0 \u25D0%.6f\u00B0", gpsStatus.getLatitude(), gpsStatus.getLongitude());
            }
            values[1] = String.format(Locale.ENGLISH, "%.2f", maxSpeed * speedFactor) + " " + speedUnitLabel;
            values[2] = String.format(Locale.ENGLISH, "%.2f", avgSpeed * speedFactor) + " " + speedUnitLabel;
            // Heading gets two decimals, a degree sign and the compass word from AppUtil.
            values[4] = String.format(Locale.ENGLISH, "%.2f", heading) + "\u00B0"+ AppUtil.getCompassDirection(resources,heading);

            try
            {
                // If lockCanvas returns null, the next call throws, the catch swallows it, and the
                // null canvas makes the finally block skip posting.
                canvas = surfaceHolder.lockCanvas();
                canvas.setDrawFilter(drawFilter);
                // The surface is translucent, so it is cleared to full transparency each frame or
                // the old text would remain.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                paint.setColor(whiteColor);
                paint.setTypeface(textTypeface);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(headerTextSize);
                paint.setFakeBoldText(false);
                // Status priority: paused, then GPS disabled (both red), then normal signal, else
                // searching.
                if (trackingService.isPaused())
                {
                    paint.setColor(redColor);
                    canvas.drawText(resources.getString(R.string.paused), viewWidth * 0.5f, statusTextY, paint);
                }
                else if (!gpsStatus.isGpsEnabled())
                {
                    paint.setColor(redColor);
                    canvas.drawText(resources.getString(R.string.GPS_is_disabled), viewWidth * 0.5f, statusTextY, paint);
                }
                else if (gpsStatus.isSignalNormal())
                {
                    paint.setColor(whiteColor);
                    canvas.drawText(resources.getString(R.string.Satellite_signal_is_normal), (float) (viewWidth * 0.5f), statusTextY, paint);
                }
                else
                {
                    paint.setColor(whiteColor);
                    canvas.drawText(resources.getString(R.string.Searching_Satellite), viewWidth * 0.5f, statusTextY, paint);
                }

                paint.setColor(blackColor);
                // Alpha is set after setColor because setColor also replaces alpha; 80 of 255
                // gives a dim backdrop, and alpha goes back to 255 before icons and text.
                paint.setAlpha(80);
                canvas.drawRoundRect(leftPanelRect, 6, 6, paint);//duration panel
                canvas.drawRoundRect(rightPanelRect, 6, 6, paint);//distance panel
                for (int i = 0; i < visibleRowCount; i++)
                    canvas.drawRoundRect(rowRects.get(i), 6, 6, paint);//value panel
                paint.setAlpha(255);

                canvas.drawBitmap(durationIcon, leftPanelRect.left, leftPanelRect.top, paint);
                canvas.drawBitmap(distanceIcon, rightPanelRect.left, rightPanelRect.top, paint);

                paint.setColor(whiteColor);
                paint.setTypeface(textTypeface);
                paint.setTextSize(smallLabelTextSize);
                paint.setTextAlign(Paint.Align.LEFT);
                // Labels sit near the panel bottom, with the baseline raised by 0.4 of the
                // measured label height.
                canvas.drawText(resources.getString(R.string.label_duration), leftPanelRect.left + padding, leftPanelRect.bottom - labelTextHeight * 0.4f, paint);
                canvas.drawText(resources.getString(R.string.distance), rightPanelRect.left + padding, rightPanelRect.bottom - labelTextHeight * 0.4f, paint);

                paint.setTypeface(digitalTypeface);
                paint.setTextSize(durationTextSize);
                paint.setTextAlign(Paint.Align.CENTER);
                // Adding half the digit height to the centre line puts the digit glyphs vertically
                // centred in the panel.
                canvas.drawText(AppUtil.formatDuration(durationSeconds), leftPanelRect.centerX(), leftPanelRect.centerY() + digitHeight * 0.5f, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                // Right-aligned so the number ends padding*2 + unitWidth from the panel edge,
                // leaving room for the unit drawn at right - padding; the left panel's centerY is
                // used because both panels share the same top and height.
                canvas.drawText(String.format(Locale.ENGLISH, "%.3f", distance * speedFactor),rightPanelRect.right - padding*2 - unitWidth, leftPanelRect.centerY() + digitHeight* 0.5f, paint);
                paint.setTextSize(unitTextSize);
                canvas.drawText(distanceUnitLabel,  rightPanelRect.right - padding, leftPanelRect.centerY() + digitHeight * 0.5f, paint);

                // When all rows fit, rotation is reset so the rows keep their fixed order.
                if (visibleRowCount == 6)
                    currentPointer = 0;
                for (int i = 0; i < visibleRowCount; i++)
                {
                    // Wraps around the six entries: with pointer 4 and three visible rows the rows
                    // show entries 4, 5 and 0.
                    int index = (i + currentPointer) % 6;
                    paint.setColor(whiteColor);
                    canvas.drawBitmap(labelIcons[index], rowRects.get(i).left, rowRects.get(i).top, paint);
                    paint.setTypeface(textTypeface);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(rowLabelTextSize);
                    canvas.drawText(labels[index], rowRects.get(i).left + innerSpacing, rowRects.get(i).centerY() + rowLabelHeight * 0.5f, paint);
                    paint.setTypeface(digitalTypeface);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setTextSize(valueTextSize);
                    canvas.drawText(values[index], rowRects.get(i).right - padding, rowRects.get(i).centerY() + rowValueTextHeight * 0.5f, paint);
                    if (index == 1)
                    {
                        // Coloured dots in the row's top-right corner, centred two radii in from
                        // the edge, use the same colours as the speed panel's markers.
                        paint.setColor(SurfaceViewSpeedPanel.maxSpeedColor);
                        canvas.drawCircle(rowRects.get(i).right - circleRadius * 2, rowRects.get(i).top + circleRadius * 2, circleRadius, paint);
                    }
                    else if (index == 2)
                    {
                        paint.setColor(SurfaceViewSpeedPanel.avgSpeedColor);
                        canvas.drawCircle(rowRects.get(i).right - circleRadius * 2, rowRects.get(i).top + circleRadius * 2, circleRadius, paint);
                    }
                }
            }
            catch (Exception e)
            {
                // drawing errors are ignored; the canvas is still released below
            }
            finally
            {
                // The canvas is posted only while the surface is still valid; on API 18 a failure
                // is logged instead of being thrown out of the draw.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    try
                    {
                        if (canvas != null && surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid())
                            surfaceHolder.unlockCanvasAndPost(canvas);//更新屏幕显示内容
                    }
                    catch (Exception e)
                    {
                        AppUtil.logError("SurfaceViewTrackInfo", e.toString());
                        e.printStackTrace();
                    }
                }
                else
                {
                    if (canvas != null && surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid())
                        surfaceHolder.unlockCanvasAndPost(canvas);//更新屏幕显示内容
                }
            }
        }
    }

    /**
     * Guards for null and already-recycled bitmaps, so it can run on every layout and teardown.
     */
    public void recycleBitmap(Bitmap b)
    {
        if ((b != null) && !b.isRecycled())
            b.recycle();
    }

    /**
     * Clears initialized before recycling, and the shared lock makes it wait for any frame in
     * progress.
     */
    public final synchronized void recycleBitmaps()
    {
        initialized = false;
        recycleBitmap(durationIcon);
        recycleBitmap(distanceIcon);
        for (int i = 0; i < 6; i++)
            recycleBitmap(labelIcons[i]);
        System.gc();
    }

    public int getCurrentPointer()
    {
        return currentPointer;
    }

    @Override
    public boolean onDown(MotionEvent arg0)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0)
    {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0)
    {
    }

    /**
     * Only acts when some rows are hidden: it moves the first row on by one entry and redraws at
     * once, so with four rows a pointer of 5 becomes 0.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent arg0)
    {
        if (visibleRowCount < 6)
        {
            currentPointer = (currentPointer + 1) % 6;
            drawTrackInfo();
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Every touch goes to the gesture detector, and its result tells the view whether the
        // event was used.
        return gestureDetector.onTouchEvent(event);
    }

    public void setCurrentPointer(int currentPointer)
    {
        // No range check here; drawTrackInfo reduces the value with % 6 and resets it to 0 when
        // all six rows fit.
        this.currentPointer = currentPointer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        viewWidth = width;
        viewHeight = height;
        // A zero-sized surface returns before sensor registration and layout, so initialized stays
        // as it was.
        if ((viewWidth <= 0) || (viewHeight <= 0))
            return;
        if (sensorHelper.sensor != null && !sensorHelper.registered)
        {
            // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL; the registered flag prevents
            // registering twice across repeated size changes.
            sensorHelper.sensorManager.registerListener(sensorHelper, sensorHelper.sensor, 3);
            sensorHelper.registered = true;
        }
        // Also clears initialized, so the refresh thread draws nothing while the layout below is
        // rebuilt.
        recycleBitmaps();
        synchronized (this)
        {
            // Everything scales with width: at 1080 px, scale is 1.6875, padding 16.875,
            // scaledBaseSize 33.75, duration text 94.5 and header and row text 47.25.
            scale = (float) viewWidth / referenceWidth;
            densityScale = scale;
            padding = baseMargin * scale;
            topMargin = baseMargin * scale * 1.5f;
            panelMargin = baseMargin * scale;
            rightPanelRight = viewWidth - panelMargin;
            // At 1080 px the left panel is 540 - 50.625 = 489.375 wide; rightPanelWidth is the
            // full width minus both margins and sets the width of the rows, not of the right
            // panel.
            leftPanelWidth = viewWidth * 0.5f - padding * 3;
            rightPanelWidth = rightPanelRight - panelMargin;
            innerSpacing = innerSpacingBase*scale*0.5f;
            scaledBaseSize = baseSize*scale;
            durationTextSize = scaledBaseSize * 2.8f;
            smallLabelTextSize = scaledBaseSize * 1.1f;
            unitTextSize = durationTextSize * 0.5f;
            valueTextSize = rowLabelTextSize = headerTextSize =scaledBaseSize * 1.4f;

            Rect textRect = new Rect();
            paint.setFakeBoldText(false);
            paint.setTypeface(textTypeface);
            paint.setTextSize(headerTextSize);
            // Heights are measured from single glyphs: "A" for the status line, "0" for digits and
            // the first letter of the start-time label for label text.
            paint.getTextBounds("A", 0, 1, textRect);
            statusTextHeight = textRect.height();
            statusTextY = topMargin + statusTextHeight;
            paint.setTypeface(digitalTypeface);
            paint.setTextSize(durationTextSize);
            paint.getTextBounds("0", 0, 1, textRect);
            digitHeight = textRect.height();
            paint.setTextSize(unitTextSize);
            paint.getTextBounds("km", 0, 2, textRect);
            kmTextWidth = textRect.width();
            paint.getTextBounds("mi", 0, 2, textRect);
            miTextWidth=textRect.width();
            paint.getTextBounds("n mi", 0, 4, textRect);
            nmiTextWidth=textRect.width();
            paint.setTypeface(textTypeface);
            paint.setTextSize(smallLabelTextSize);
            paint.getTextBounds(labels[0], 0, 1, textRect);
            labelTextHeight = textRect.height();
            paint.setTypeface(digitalTypeface);
            paint.setTextSize(valueTextSize);
            paint.getTextBounds("0", 0, 1, textRect);
            rowValueTextHeight = textRect.height();
            paint.setTypeface(textTypeface);
            paint.setTextSize(rowLabelTextSize);
            paint.getTextBounds(labels[0], 0, 1, textRect);
            rowLabelHeight = textRect.height();

            // The panels hold one line of large digits, a gap of innerSpacing and room for the
            // label below it.
            panelHeight = digitHeight + innerSpacing + rowLabelHeight * 1.5f;
            // rowGap is the height of each row; verticalGap, worked out below, is the space
            // between rows.
            rowGap = innerSpacing;
            circleRadius = padding * 0.4f;

            float remainingHeight = viewHeight - topMargin - padding - statusTextHeight - panelHeight;

            // Amounts to floor(remainingHeight / rowGap) capped at 6: with 300 px left and rowGap
            // 84.375 the ratio is 3.55, so 3 rows.
            if (remainingHeight >= 6 * rowGap)
                visibleRowCount = 6;
            else if (remainingHeight >= 5 * rowGap && remainingHeight < 6 * rowGap)
                visibleRowCount = 5;
            else if (remainingHeight >= 4 * rowGap && remainingHeight < 5 * rowGap)
                visibleRowCount = 4;
            else if (remainingHeight >= 3 * rowGap && remainingHeight < 4 * rowGap)
                visibleRowCount = 3;
            else if (remainingHeight >= 2 * rowGap && remainingHeight < 3 * rowGap)
                visibleRowCount = 2;
            else if (remainingHeight >= 1 * rowGap && remainingHeight < 2 * rowGap)
                visibleRowCount = 1;
            else
                visibleRowCount = 0;

            // Spreads the leftover height evenly over visibleRowCount + 1 gaps: (300 - 253.125) /
            // 4 = 11.72 px in the example; with no rows it keeps its old value and nothing is
            // drawn.
            if (visibleRowCount != 0)
                verticalGap = (remainingHeight - visibleRowCount * rowGap) / (visibleRowCount + 1);

            // Both panels start under the status text and share one top and height.
            float top = topMargin + padding + statusTextHeight;
            float left = panelMargin;

            //duration panel
            leftPanelRect = new RectF(left, top, left + leftPanelWidth, top + panelHeight);

            //distance panel
            left = panelMargin + leftPanelWidth + padding * 2;
            rightPanelRect = new RectF(left, top, rightPanelRight, top + panelHeight);

            rowRects.clear();
            left = panelMargin;
            top = leftPanelRect.bottom + verticalGap;
            float right = left + rightPanelWidth;
            float bottom = top + rowGap;
            for (int i = 0; i < visibleRowCount; i++)
            {
                // Row i starts at leftPanelRect.bottom + verticalGap + i × (rowGap + verticalGap),
                // giving equal gaps above each row and below the last.
                RectF rect = new RectF(left, top + (rowGap + verticalGap) * i, right, bottom + (rowGap + verticalGap) * i);
                rowRects.add(rect);
            }

            Matrix matrix = new Matrix();
            // Icons are drawn at half the layout scale; createBitmap may hand back the source
            // itself, so the decoded bitmap is recycled only when a new one was made.
            matrix.postScale(densityScale * 0.5f, densityScale * 0.5f);
            Bitmap temBitmap = BitmapFactory.decodeResource(resources, R.drawable.values_duration);
            durationIcon = Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(), temBitmap.getHeight(), matrix, true);
            if (temBitmap != durationIcon)
                recycleBitmap(temBitmap);
            temBitmap = BitmapFactory.decodeResource(resources, R.drawable.values_distance);
            distanceIcon = Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(), temBitmap.getHeight(), matrix, true);
            if (temBitmap != distanceIcon)
                recycleBitmap(temBitmap);
            temBitmap = BitmapFactory.decodeResource(resources, R.drawable.values_time);
            labelIcons[0] = Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(), temBitmap.getHeight(), matrix, true);
            if (temBitmap != labelIcons[0])
                recycleBitmap(temBitmap);
            temBitmap = BitmapFactory.decodeResource(resources, R.drawable.values_max_speed);
            labelIcons[1] = Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(), temBitmap.getHeight(), matrix, true);
            if (temBitmap != labelIcons[1])
                recycleBitmap(temBitmap);
            temBitmap = BitmapFactory.decodeResource(resources, R.drawable.values_speed_avg);
            labelIcons[2] = Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(), temBitmap.getHeight(), matrix, true);
            if (temBitmap != labelIcons[2])
                recycleBitmap(temBitmap);
            temBitmap = BitmapFactory.decodeResource(resources, R.drawable.values_altitude);
            labelIcons[3] = Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(), temBitmap.getHeight(), matrix, true);
            if (temBitmap != labelIcons[3])
                recycleBitmap(temBitmap);
            temBitmap = BitmapFactory.decodeResource(resources, R.drawable.values_bearing);
            labelIcons[4] = Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(), temBitmap.getHeight(), matrix, true);
            if (temBitmap != labelIcons[4])
                recycleBitmap(temBitmap);
            temBitmap = BitmapFactory.decodeResource(resources, R.drawable.values_location);
            labelIcons[5] = Bitmap.createBitmap(temBitmap, 0, 0, temBitmap.getWidth(), temBitmap.getHeight(), matrix, true);
            if (temBitmap != labelIcons[5])
                recycleBitmap(temBitmap);

            System.gc();
            // Set last, so a draw sees either no layout or a complete one.
            initialized = true;
        }
        // Drawn right away instead of waiting up to a second for the refresh thread.
        drawTrackInfo();
        // Only one thread runs at a time; surfaceDestroyed sets this to null so the next
        // surfaceChanged starts a fresh one.
        if (refreshThread == null)
        {
            refreshThread = new RefreshThread(1000);
            refreshThread.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (sensorHelper.sensor != null && sensorHelper.registered)
        {
            sensorHelper.sensorManager.unregisterListener(sensorHelper);
            sensorHelper.registered = false;
        }
        if (refreshThread!=null)
        {
            // The thread notices the flag after its current draw and sleep, then exits; a draw in
            // that time returns early because recycleBitmaps has cleared initialized.
            refreshThread.isStop = true;
            refreshThread = null;
        }
        recycleBitmaps();
    }

    /**
     * Redraws the enclosing view in a loop until isStop is set.
     */
    public class RefreshThread extends Thread
    {
        public boolean isStop = false;
        public int refreshInterval = 1000;

        public RefreshThread(int refInterval)
        {
            refreshInterval = refInterval;
        }

        @Override
        public void run()
        {
            System.out.println("SurfaceViewTrackInfo:thread start");
            while (!isStop)
            {
                // Draws first and then sleeps; exceptions from sleep are ignored and the loop
                // simply goes on.
                drawTrackInfo();
                try
                {
                    Thread.sleep(refreshInterval);
                } catch (Exception e)
                {
                }
            }
            System.out.println("SurfaceViewTrackInfo:thread exit_app");
        }
    }
}
