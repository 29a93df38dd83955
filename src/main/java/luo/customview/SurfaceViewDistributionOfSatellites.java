/*
 * Draws a radar-style sky plot of GPS satellites on a translucent SurfaceView and rotates it with
 * the device heading. surfaceChanged stores the size, derives the scale and margins, registers the
 * heading sensor, sets surfaceReady and starts one RenderThread. Every cycle that thread takes the
 * view's monitor, copies the satellite array references out of the GpsStatus, locks the canvas,
 * clears it, runs drawFrame and then drawStatusText, and posts the result. onHeadingChanged writes
 * heading, which drawFrame reads for rotation. surfaceDestroyed unregisters the sensor, asks the
 * thread to stop and clears surfaceReady under the same monitor.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;

import app.common.AppUtil;
import core.data.AppConfig;
import core.gps.GpsStatus;
import core.gps.SatelliteInfo;
import core.sensor.SensorHelper;
import luo.app.App;
import luo.speedometergpspro.huawei.R;

/**
 * 天空视图
 */
public class SurfaceViewDistributionOfSatellites extends SurfaceView implements SurfaceHolder.Callback, SensorHelper.OnHeadingListener {
    //绘制图层的宽高
    public int width, height;
    //画笔
    public Paint paint;
    /**
     * Holds the canvas locked by the render thread for the current frame; drawFrame and
     * drawStatusText draw into it and are only valid between lockCanvas and unlockCanvasAndPost.
     */
    public Canvas canvas;
    public RenderThread renderThread;
    public SurfaceHolder holder;
    //相对640像素宽度的缩放系数
    public float scale = 1;
    public AppConfig settings;
    //当前surfaceview是否已经存在
    public boolean surfaceReady = false;

    public boolean hasData = false;
    public boolean hasFix = false;

    public GpsStatus satelliteSource;//gps管理类
    public SatelliteInfo satelliteData = null;


    public int[] gradientColors = {
            Color.WHITE,
            Color.BLUE,
            Color.BLACK
    };


    /**
     * Animation counter from 0 to 99 that drives the three expanding rings; drawFrame advances it
     * once per frame.
     */
    public int sweepPhase = 0;
    /**
     * Reusable path for the text-on-path labels; it is reset before each label.
     */
    public Path path = new Path();

    public Resources resources;
    public PaintFlagsDrawFilter drawFilter;

    //字体
    public Typeface digitalTypeface, localeTypeface;

    public float textSize = 20;

    // GPS控制

    public int satellitesInView = 0;
    public int satellitesInUse = 0;

    /**
     * Device heading in degrees from the sensor callback; it is added to every angle in drawFrame,
     * so the dial and the satellites rotate together.
     */
    public float heading = 0;

    /**
     * These five parallel arrays share one index per satellite and come straight from
     * SatelliteInfo; drawFrame reads only the first satellitesInView entries.
     */
    public float[] snrs;
    public int[] prns;
    public float[] elevations;
    public float[] azimuths;
    public boolean[] usedFlags;

    public SensorHelper orientationSensor = null;


    public static final int DEFAULT_FLAG = 0;
    /**
     * Recomputed in surfaceChanged from the width, so the value 28 only applies before the first
     * layout.
     */
    public float labelTextSize = 28;
    public float leftMargin;
    public float topMargin;
    public float rightEdge;

    /**
     * The view is set on top in Z order with a TRANSLUCENT format, so the CLEAR fill in the render
     * loop lets the content beneath show through outside the drawn dial.
     */
    public SurfaceViewDistributionOfSatellites(Context context, AttributeSet attrs) {
        super(context, attrs);
        //SurfaceView背景透明设置
        setZOrderOnTop(true);
        //初始化surfaceview的holder
        holder = getHolder();
        //设置TRANSLUCENT半透明
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
        setFocusable(true);

        paint = new Paint();
        paint.setSubpixelText(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        //画布绘制效果处理
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // The config and GpsStatus are fetched once here; updateSatelliteData later reads the live
        // fields of that same GpsStatus object on every frame.
        settings = App.instance.getAppConfig();
        //得到gps管理器
        satelliteSource = settings.getGpsStatus();
        //获取方向传感器 并设置监听
        orientationSensor = new SensorHelper(context);
        orientationSensor.headingListener = this;

        resources = getResources();
        //获取数字字体
        digitalTypeface = ResourcesCompat.getFont(context, R.font.digital);
        //如果当前语言是英文 使数字字体为当前页面字体
        if (getResources().getConfiguration().locale.getLanguage().endsWith("en"))
            localeTypeface = digitalTypeface;


    }

    @Override
    public void onHeadingChanged(float azimuth) {
        heading = azimuth;
    }

    public final void drawFrame() {

        // Radius is 80% of half the smaller side, e.g. a 1080x1920 surface gives 432 px and
        // textSize 43.2.
        float radius = width > height ? height : width;
        radius = radius * 0.8f / 2;
        int centerX = width / 2, centerY = height / 2;
        textSize = radius * 0.1f;


        // With REPEAT tiling, the white-blue-black gradient fills the disc from the centre outward
        // to the radius.
        RadialGradient rGradient2 = new RadialGradient((float) centerX, (float) centerY, radius,  //半径
                gradientColors, //渐变颜色
                null, Shader.TileMode.REPEAT);
        paint.setShader(rGradient2);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAlpha(200);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.01f);
        paint.setColor(resources.getColor(R.color.whitesmoke));

        // The three rings sit a third of a cycle apart, e.g. at phase 10 their radii are 0.10,
        // 0.43 and 0.76 of radius, and each one grows by 1% per frame.
        canvas.drawCircle(centerX, centerY, radius * (sweepPhase % 100) / 100, paint);
        canvas.drawCircle(centerX, centerY, radius * ((sweepPhase + 33) % 100) / 100, paint);
        canvas.drawCircle(centerX, centerY, radius * ((sweepPhase + 66) % 100) / 100, paint);
        sweepPhase++;
        if (sweepPhase >= 100) sweepPhase = 0;
        //重置画笔
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(resources.getColor(R.color.white));
        paint.setStrokeWidth(1);

        //方圆背景绘制
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.drawCircle(centerX, centerY, radius / 3, paint);
        canvas.drawCircle(centerX, centerY, 2 * radius / 3, paint);
        //方向刻度
        for (int i = 0; i < 72; i++) {
            // Even ticks start at 0.95r and odd ones at 0.975r, so ticks at multiples of 10
            // degrees are longer; every sixth one (multiples of 30) is skipped because the spokes
            // below already cover it.
            float fw = i % 2 == 0 ? .95f : .975f;
            if (i % 6 == 0) continue;
            // Angles run counterclockwise from the screen's +x axis, and y is subtracted because
            // canvas y grows downward.
            canvas.drawLine(
                    (float) (centerX + fw * radius * Math.cos(toRadians(heading + i * 5))),
                    (float) (centerY - fw * radius * Math.sin(toRadians(heading + i * 5))),
                    (float) (centerX + radius * Math.cos(toRadians(heading + i * 5))),
                    (float) (centerY - radius * Math.sin(toRadians(heading + i * 5))),
                    paint);
        }
        // Each line joins opposite rim points, so six lines form twelve spokes at 30-degree steps.
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(
                    (float) (centerX + radius * Math.cos(toRadians(heading + i * 30))),
                    (float) (centerY - radius * Math.sin(toRadians(heading + i * 30))),
                    (float) (centerX + radius * Math.cos(toRadians(heading + (i * 30 + 180)))),
                    (float) (centerY - radius * Math.sin(toRadians(heading + (i * 30 + 180)))),
                    paint);
        }
        //绘制表盘文字绘制
        paint.setAlpha(255);
        paint.setTypeface(digitalTypeface);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resources.getColor(R.color.white));
        Rect r = new Rect();
        paint.getTextBounds("0", 0, 1, r);
        paint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i < 12; i++) {
            path.reset();
            // Each label sits on a short chord from +5 to -5 degrees around heading + 90 - 30i, so
            // "0" is at the top and "30" lies 30 degrees clockwise. Because the chord runs
            // clockwise, the text stays tangent to the rim, and the vOffset of -3 places it just
            // outside.
            path.moveTo((float) (centerX + radius * Math.cos(toRadians(heading + (i * -30 + 5 + 90)))),
                    (float) (centerY - radius * Math.sin(toRadians(heading + (i * -30 + 5 + 90)))));
            path.lineTo((float) (centerX + radius * Math.cos(toRadians(heading + (i * -30 - 5 + 90)))),
                    (float) (centerY - radius * Math.sin(toRadians(heading + (i * -30 - 5 + 90)))));
            canvas.drawTextOnPath("" + i * 30, path, 0, -3, paint);
        }

        paint.setTypeface(null);
        paint.setTextSize(textSize * 1.8f);
        paint.setFakeBoldText(true);
        paint.setColor(resources.getColor(R.color.red));
        paint.getTextBounds("N", 0, 1, r);
        path.reset();
        // With heading 0, N is at 90 degrees (top), E at 0, S at 270 and W at 180. A vOffset of
        // the glyph height pulls each letter inside the rim with its base toward the centre.
        path.moveTo((float) (centerX + radius * Math.cos(toRadians(heading + 95.f))),
                (float) (centerY - radius * Math.sin(toRadians(heading + 95.f))));
        path.lineTo((float) (centerX + radius * Math.cos(toRadians(heading + 85f))),
                (float) (centerY - radius * Math.sin(toRadians(heading + 85f))));
        canvas.drawTextOnPath("N", path, 0, r.height(), paint);

        paint.setColor(resources.getColor(R.color.yellow));
        paint.getTextBounds("S", 0, 1, r);
        path.reset();
        path.moveTo((float) (centerX + radius * Math.cos(toRadians(heading + 275.f))),
                (float) (centerY - radius * Math.sin(toRadians(heading + 275.f))));
        path.lineTo((float) (centerX + radius * Math.cos(toRadians(heading + 265f))),
                (float) (centerY - radius * Math.sin(toRadians(heading + 265f))));
        canvas.drawTextOnPath("S", path, 0, r.height(), paint);

        paint.getTextBounds("W", 0, 1, r);
        path.reset();
        path.moveTo((float) (centerX + radius * Math.cos(toRadians(heading + 185.f))),
                (float) (centerY - radius * Math.sin(toRadians(heading + 185.f))));
        path.lineTo((float) (centerX + radius * Math.cos(toRadians(heading + 175f))),
                (float) (centerY - radius * Math.sin(toRadians(heading + 175f))));
        canvas.drawTextOnPath("W", path, 0, r.height(), paint);

        paint.getTextBounds("E", 0, 1, r);
        path.reset();
        path.moveTo((float) (centerX + radius * Math.cos(toRadians(heading + 5.f))),
                (float) (centerY - radius * Math.sin(toRadians(heading + 5.f))));
        path.lineTo((float) (centerX + radius * Math.cos(toRadians(heading + -5.f))),
                (float) (centerY - radius * Math.sin(toRadians(heading + -5.f))));
        canvas.drawTextOnPath("E", path, 0, r.height(), paint);

        // satellitesInUse was reset in updateSatelliteData and is counted here, so drawStatusText
        // must run after this method to show the current frame's count.
        if (hasData && satellitesInView > 0) {
            for (int i = 0; i < satellitesInView; i++) {
                // This assumes each array holds at least satellitesInView entries.
                float snr = snrs[i];
                int prn = prns[i];
                float elevation = elevations[i];
                float azimuth = azimuths[i];
                if (usedFlags[i]) {
                    satellitesInUse++;
                    // Used satellites are coloured by SNR band, e.g. 25 is yellow and 45 is green.
                    // A negative SNR matches no branch and keeps the colour the paint already has;
                    // unused satellites are gray.
                    if (snr >= 0.0f && snr < 10.0f) {
                        paint.setColor(resources.getColor(R.color.red));
                    } else if (snr >= 10.0f && snr < 20.0f) {
                        paint.setColor(resources.getColor(R.color.orange));
                    } else if (snr >= 20.0f && snr < 30.0f) {
                        paint.setColor(resources.getColor(R.color.yellow));
                    } else if (snr >= 30.0f && snr < 40.0f) {
                        paint.setColor(resources.getColor(R.color.gold));
                    } else if (snr >= 40.0f) {
                        paint.setColor(resources.getColor(R.color.green));
                    }
                } else {
                    paint.setColor(resources.getColor(R.color.gray));
                }
                // Radial distance is scaled so elevation 90 (zenith) lands at the centre and 0 at
                // the rim, e.g. 45 degrees gives h = 0.5.
                float h = (90.f - elevation) / 90.f;
                // The bearing becomes a screen angle via 450 - azimuth + heading, so azimuth 0
                // maps to the top (90) and azimuth 90 to the right (0) when heading is 0, matching
                // the compass letters.
                float x = (float) (centerX + radius * h * Math.cos(toRadians(360.f - azimuth + 90.f + heading)));
                double y = centerY - radius * h * Math.sin(toRadians(360.f - azimuth + 90.f + heading));
                paint.setStyle(Paint.Style.FILL);
                float sr = radius * 0.05f;
                canvas.drawCircle(x, (float) y, sr, paint);
                paint.setColor(resources.getColor(R.color.white));
                paint.setTypeface(digitalTypeface);
                paint.setTextSize(textSize);
                // Single-digit PRNs are zero-padded, e.g. 7 becomes "07".
                String prnStr = (prn < 10 ? "0" : "") + prn;
                Rect r2 = new Rect();
                paint.getTextBounds("0", 0, 1, r2);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setFakeBoldText(false);
                // The label baseline sits one digit height plus 1 px below the dot's bottom edge,
                // so the number hangs under the marker.
                canvas.drawText(prnStr, x, (float) (y + sr + r2.height() + 1), paint);
            }
        }
    }

    /**
     * Runs on the render thread under the view's monitor at the start of each frame. It takes the
     * array references from the shared SatelliteInfo rather than copying them. If satelliteInfo is
     * null, the count stays 0 and the old arrays are simply not read.
     */
    public final void updateSatelliteData() {
        hasFix = satelliteSource.fixed;
        hasData = satelliteSource.hasSatellites();
        satellitesInView = 0;
        satellitesInUse = 0;
        satelliteData = satelliteSource.satelliteInfo;
        if (satelliteData != null) {
            snrs = satelliteData.snrs;
            prns = satelliteData.prns;
            elevations = satelliteData.elevations;
            azimuths = satelliteData.azimuths;
            usedFlags = satelliteData.usedInFix;
            satellitesInView = satelliteData.count;
        }
    }

    /**
     * The counts are red until a fix exists and cyan after, drawn at fixed margins in the top
     * corners.
     */
    public final void drawStatusText() {
        paint.setTypeface(localeTypeface);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(labelTextSize);
        paint.setFakeBoldText(true);
        //判断是否界面还没有可用的卫星位置信息
        if (!hasFix) {
            paint.setColor(resources.getColor(R.color.red));
        } else {
            paint.setColor(resources.getColor(R.color.cyan));
        }
        //获取字符串“inUse”的宽高
        Rect r = new Rect();
        String s = resources.getString(R.string.inUse);
        // Only the first character is measured, which gives a line height to offset the baseline
        // so the text top sits near topMargin.
        paint.getTextBounds(s, 0, 1, r);
        //绘制卫星数量
        canvas.drawText("" + resources.getText(R.string.inView) + satellitesInView
                , leftMargin + 1, topMargin + r.height(), paint);
        //文字水平排列方式设置为右侧对齐
        paint.setTextAlign(Paint.Align.RIGHT);
        //绘制使用的卫星数量
        canvas.drawText("" + resources.getText(R.string.inUse) + satellitesInUse
                , rightEdge - 1, topMargin + r.height(), paint);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
        // Sizes scale against a 640 px reference width, e.g. width 1080 gives scale 1.6875,
        // labelTextSize of about 56.7 and margins of about 16.9.
        scale = this.width / 640f;
        labelTextSize = 28 * scale * 1.2f;
        leftMargin = topMargin = 10 * scale;
        rightEdge = this.width - leftMargin;
        //注册
        Sensor sensor = orientationSensor.sensor;
        // The registered flag keeps repeated surfaceChanged calls from registering the listener
        // twice; surfaceDestroyed clears it.
        if (sensor != null && !orientationSensor.registered) {
            orientationSensor.sensorManager.registerListener(orientationSensor, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            orientationSensor.registered = true;
        }
        //将surfaceReady设置为true，表示可以开始绘制
        if (!surfaceReady)
            synchronized (this) {
                surfaceReady = true;
            }
        // Only one thread is started per surface lifetime; surfaceDestroyed nulls the reference so
        // a later surfaceChanged starts a new one.
        if (renderThread == null) {
            renderThread = new RenderThread(30);
            renderThread.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //注销
        if (orientationSensor.sensor != null && orientationSensor.registered) {
            orientationSensor.sensorManager.unregisterListener(orientationSensor);
            orientationSensor.registered = false;
        }
        if (renderThread != null) {
            // The thread is not joined. It exits after finishing its current frame or sleep, and
            // the synchronized reset below stops any further drawing.
            renderThread.stopRequested = true;
            renderThread = null;
        }
        //线程结束后将surfaceReady设置为false
        synchronized (this) {
            surfaceReady = false;
        }
    }

    //绘图线程
    public class RenderThread extends Thread {
        /**
         * Polled once per loop iteration; once set, the thread ends after its current frame and
         * sleep.
         */
        public boolean stopRequested = false;
        public int sleepMillis;

        //参数代表sleep的毫秒数
        public RenderThread(int s) {
            sleepMillis = s;
        }

        @Override
        public void run() {
            System.out.println("SurfaceViewDistributionOfSatellites:thread start");
            while (!stopRequested) {
                // Drawing and the data update happen inside the view's monitor, which is shared
                // with surfaceChanged and surfaceDestroyed.
                synchronized (SurfaceViewDistributionOfSatellites.this) {
                    if (surfaceReady) {//当surfaceview存在并可用时

                        updateSatelliteData();
                        try {
                            //获得canvas对象
                            canvas = holder.lockCanvas();
                            //设置画布的绘制过滤
                            canvas.setDrawFilter(drawFilter);
                            // The CLEAR mode wipes the previous frame to fully transparent before
                            // redrawing.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            drawFrame();
                            drawStatusText();
                        } catch (Exception e) {
                            //绘制失败时忽略，画布仍在下面释放
                        } finally {
                            // Both branches post only when the surface is still valid; on Android
                            // 4.3 a failure while posting is logged instead of ending the thread.
                            // If lockCanvas returned null, the draw calls throw, the catch above
                            // absorbs it, and canvas is null here, so nothing is posted.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                try {
                                    if (canvas != null && holder != null && holder.getSurface() != null
                                            && holder.getSurface().isValid())
                                        //释放canvas在内存中的锁定，才可将内容绘制到屏幕上面
                                        holder.unlockCanvasAndPost(canvas);
                                } catch (Exception e) {
                                    AppUtil.logVerbose("SurfaceViewDistributionOfSatellites", e.toString());
                                    e.printStackTrace();
                                }
                            } else {
                                if (canvas != null && holder != null && holder.getSurface() != null
                                        && holder.getSurface().isValid())
                                    //释放canvas在内存中的锁定，才可将内容绘制到屏幕上面
                                    holder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }
                // Sleeping outside the synchronized block lets the UI thread take the monitor
                // between frames. 30 ms plus draw time sets the frame rate, which is at most about
                // 33 per second.
                try {
                    //将线程休眠指定的毫秒数
                    Thread.sleep(sleepMillis);
                } catch (Exception e) {

                }
            }
            System.out.println("SurfaceViewDistributionOfSatellites:thread exit_app");
        }
    }

    /**
     * Converts degrees to radians, e.g. 90 gives pi/2. Angles above 360, such as heading + 450 -
     * azimuth, need no wrapping because cos and sin are periodic.
     */
    public final double toRadians(double angdeg) {
        return angdeg * Math.PI / 180.0;
    }
}
