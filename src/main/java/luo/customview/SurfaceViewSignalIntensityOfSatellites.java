/*
 * Draws a bar chart of satellite signal strengths onto a transparent SurfaceView. A background
 * RefreshThread calls drawFrame once per interval. Each frame copies the latest snapshot from the
 * shared GPS status into fields in loadSatelliteData, then drawBars and drawStatusText paint from
 * those fields. surfaceChanged computes the geometry under the object's lock, sets ready and
 * starts the thread the first time. surfaceDestroyed stops the thread and clears ready, so later
 * frames return without drawing.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;

import luo.app.App;
import luo.speedometergpspro.huawei.R;

import app.common.AppUtil;
import core.data.AppConfig;
import core.gps.GpsStatus;
import core.gps.SatelliteInfo;

/**
 * 卫星信号强度柱状图
 */
public class SurfaceViewSignalIntensityOfSatellites extends SurfaceView implements SurfaceHolder.Callback {
	public SurfaceHolder holder;
	public Canvas canvas;
	public RefreshThread refreshThread;
	public int surfaceWidth, surfaceHeight;
	public boolean ready = false, hasData = false, fixed = false;
	public Paint paint;
	public Resources resources;
	public AppConfig satelliteSource;
	public SatelliteInfo satelliteInfo = null;
	public GpsStatus satelliteStatus;
	public float[] values;
	public int[] prnNumbers;
	/**
	 * inUseCount is reset in loadSatelliteData and counted up in drawBars, so it is only right
	 * after both run, in that order, within one frame.
	 */
	public int visibleCount = 0, inUseCount = 0;
	public boolean[] inUseFlags;

	public PaintFlagsDrawFilter drawFilter;

	public int maxBars = 12;
	public float margin, left, right, bottom, topY, baselineY;
	public float barWidth = 20, barGap = 0;
	public float scale = 1;
	public Rect textBounds = new Rect();
	public float density = 1;
	public float textSize = 28, bigTextSize = textSize;
	public Typeface digitalFont, englishFont;


	public SurfaceViewSignalIntensityOfSatellites(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Together with the translucent format, this lets whatever is behind the view show through
		// wherever the cleared canvas is left unpainted.
		setZOrderOnTop(true);
		holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		setFocusable(true);

		paint = new Paint();
		paint.setSubpixelText(true);
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		satelliteSource = App.instance.getAppConfig();
		satelliteStatus = satelliteSource.getGpsStatus();

		resources = getResources();

		digitalFont = ResourcesCompat.getFont(context, R.font.digital);
		// englishFont is set only for languages ending in "en"; otherwise it stays null, and
		// drawStatusText's setTypeface(null) falls back to the default typeface.
		if (getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
			englishFont = digitalFont;
		}
	}

	/**
	 * 界面尺寸发生变化后调用此函数
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		synchronized (this) {
			int w = surfaceWidth, h = surfaceHeight;
			// Sizes scale from a 640-pixel-wide reference: width 640 gives density 1, text size 28
			// and a 10-pixel margin.
			density = w / 640f;
			bigTextSize = textSize = 28 * density;
			bigTextSize *= 1.2f;
			margin = 10 * density;
			topY = margin;
			right = w - margin;
			bottom = h - margin;
			paint.setTypeface(digitalFont);
			paint.setTextSize(textSize);
			paint.getTextBounds("0", 0, 1, textBounds);
			left = margin;
			barWidth = (right - left) / (float) maxBars;
			// Multiplies by 0.9: at width 640 barWidth = 620 / 12 ≈ 51.7, then ≈ 46.5, and barGap
			// ≈ 4.65, so twelve slots end near 619, inside right = 630.
			barWidth *= 2 - 1.1f;
			barGap = barWidth * 0.1f;
			baselineY = bottom - textBounds.height() - 5;
			// An SNR of 100 reaches 75% of the height between the top margin and the baseline;
			// e.g. baselineY 250 with margin 10 gives 1.8 pixels per unit.
			scale = 0.75f * (baselineY - margin) / 100f;
			ready = true;
		}
		drawFrame();
		if (refreshThread == null) {
			refreshThread = new RefreshThread(1000);
			refreshThread.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (refreshThread != null) {
			refreshThread.stopped = true;
			refreshThread = null;
		}
		// Taking the lock waits for any frame in progress, so no drawFrame runs against the
		// released surface afterwards.
		synchronized (this) {
			ready = false;
		}
	}

	public final synchronized void drawFrame() {
		if (ready == false) {
			return;
		}
		loadSatelliteData();
		try {
			// If lockCanvas returns null, the next call throws and the catch swallows it; the
			// finally posts only a non-null canvas on a valid surface.
			canvas = holder.lockCanvas(); // 锁定整个SurfaceView
			canvas.setDrawFilter(drawFilter);
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			drawBars();
			drawStatusText();
		} catch (Exception e) {
			// 忽略绘制异常, 画布在finally中提交
		} finally {
			// 提交canvas, 保证数据画到SurfaceView上
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// On JELLY_BEAN_MR2 alone, a failure while posting is logged and printed instead
				// of propagating.
				try {
					if (canvas != null && holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
						holder.unlockCanvasAndPost(canvas);
					}
				} catch (Exception e2) {
					AppUtil.logVerbose("SurfaceViewSignalIntensityOfSatellites", e2.toString());
					e2.printStackTrace();
				}
			} else {
				if (canvas != null && holder != null && holder.getSurface() != null && holder.getSurface().isValid()) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	public final void loadSatelliteData() {
		fixed = satelliteStatus.fixed;
		hasData = satelliteStatus.hasSatellites();
		visibleCount = 0;
		inUseCount = 0;
		satelliteInfo = satelliteStatus.satelliteInfo;
		// Without a snapshot the arrays keep their old contents, but visibleCount stays 0, so
		// drawBars draws only the baseline.
		if (satelliteInfo != null) {
			values = satelliteInfo.snrs;
			prnNumbers = satelliteInfo.prns;
			inUseFlags = satelliteInfo.usedInFix;
			visibleCount = satelliteInfo.count;
		}
	}

	public final void drawBars() {
		paint.setColor(resources.getColor(R.color.white));
		canvas.drawLine(left, baselineY, right, baselineY, paint);
		paint.setTypeface(digitalFont);
		paint.setTextSize(textSize);
		// values, prnNumbers and inUseFlags must each hold at least visibleCount entries.
		if (hasData && visibleCount > 0) {
			/** 可见卫星 */
			int i = 0;
			for (; i < visibleCount; i++) {
				float v = values[i];
				int prn = prnNumbers[i];
				boolean isUsed = inUseFlags[i];
				// Used satellites are colored in SNR bands of 10: e.g. 25 is yellow and 45 is
				// green; unused ones are gray whatever their strength.
				if (isUsed) {
					inUseCount++;
					if (v >= 0f && v < 10f) {
						paint.setColor(resources.getColor(R.color.red));
					} else if (v >= 10f && v < 20f) {
						paint.setColor(resources.getColor(R.color.orange));
					} else if (v >= 20f && v < 30f) {
						paint.setColor(resources.getColor(R.color.yellow));
					} else if (v >= 30f && v < 40f) {
						paint.setColor(resources.getColor(R.color.gold));
					} else if (v >= 40f) {
						paint.setColor(resources.getColor(R.color.green));
					}
				} else {
					paint.setColor(resources.getColor(R.color.gray));
				}
				// Every used satellite is counted above, but only the first maxBars get a bar.
				if (i < maxBars) {
					// Slot i starts at left + i·(barWidth + barGap), and the bar is inset by half
					// a gap on the left. With the 640-wide numbers, i = 1 gives l ≈ 63.5 and r ≈
					// 107.7.
					float l = left + i * barGap + i * barWidth + barGap / 2;
					float t = baselineY - v * scale;
					float r = left + i * barGap + i * barWidth + barWidth;
					canvas.drawRect(l, t, r, baselineY, paint);
					paint.setFakeBoldText(false);
					paint.setColor(resources.getColor(R.color.white));
					// bottomText is the SNR truncated to an integer, drawn just above the bar top.
					// topText is the PRN padded to two digits (7 → "07"), drawn below the
					// baseline.
					String bottomText = "" + (int) v;
					String topText = prn < 10 ? "0" + prn : "" + prn;
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(bottomText, l + barWidth / 2, t - 1, paint);
					canvas.drawText(topText, l + barWidth / 2, baselineY + textBounds.height() + 2, paint);
				}
			}
		}
	}

	public final void drawStatusText() {
		paint.setTypeface(englishFont);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(bigTextSize);
		paint.setFakeBoldText(true);

		if (fixed == false) {
			paint.setColor(resources.getColor(R.color.red));
		} else {
			paint.setColor(resources.getColor(R.color.cyan));
		}

		Rect bounds = new Rect();
		String text = resources.getString(R.string.inUse);
		// Only the first character of the in-use label is measured; its height sets the baseline
		// for both status labels.
		paint.getTextBounds(text, 0, 1, bounds);
		StringBuilder sb = new StringBuilder();
		sb.append("").append(resources.getText(R.string.inView)).append(visibleCount);
		// The in-view count is left-aligned at the margin and the in-use count is right-aligned at
		// the right edge, on the same line.
		canvas.drawText(sb.toString(), margin + 1, topY + bounds.height(), paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		sb = new StringBuilder();
		sb.append("").append(resources.getText(R.string.inUse)).append(inUseCount);
		canvas.drawText(sb.toString(), (right - 1), topY + bounds.height(), paint);
	}

	/** 线程控制界面刷新 */
	public class RefreshThread extends Thread {
		// 线程停止控制变量
		public boolean stopped = false;
		// 刷新时间间隔
		public int interval = 1000;

		public RefreshThread(int interval) {
			this.interval = interval;
		}

		@Override
		public void run() {
			System.out.println("SurfaceViewSignalIntensityOfSatellites:thread start");
			while (stopped == false) {
				drawFrame();
				try {
					Thread.sleep(interval);
				} catch (Exception e) {
				}
			}
			System.out.println("SurfaceViewSignalIntensityOfSatellites:thread exit_app");
		}
	}
}
