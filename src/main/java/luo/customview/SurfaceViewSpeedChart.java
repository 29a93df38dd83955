/*
 * Plots the speed history as a gradient-colored line and translucent area over a grid on a
 * transparent SurfaceView, redrawn once per interval by a background RefreshThread. surfaceChanged
 * derives the chart rectangle, cell sizes and horizontal point spacing from the surface size under
 * the object's lock, then sets ready. Each drawFrame first rescales the vertical axis from the
 * current speed in updateScale, then drawChart paints. The unit picked through setSpeedMode
 * changes the conversion factor and axis label from the next frame on. surfaceDestroyed stops the
 * thread and clears ready.
 */
package luo.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormat;

import luo.app.App;
import luo.speedometergpspro.huawei.R;

import app.common.AppUtil;
import core.data.AppConfig;

/**
 * 速度曲线图表
 */
public class SurfaceViewSpeedChart extends SurfaceView implements SurfaceHolder.Callback {

	public SurfaceHolder holder;
	public Canvas canvas;
	public RefreshThread refreshThread;
	/**
	 * Holds a reference to the config's history array, assigned only on the first surfaceChanged;
	 * its last element is plotted at the right edge.
	 */
	public float[] speeds = null;
	public int pointCount;
	public boolean ready = false;
	public Paint paint;
	public Resources resources;
	public AppConfig satelliteSource;
	public float margin = 10;// 边际
	public float strokeWidth = 1.5f;// 速度曲线线宽
	public float chartLeft, chartTop, chartRight, chartBottom;// 表格区域
	public float maxSpeed = 10;// 坐标图表的最大刻度
	public float plotHeight, rowHeight, plotWidth, columnWidth;// 表格宽高及每个格子的宽高
	public float pixelsPerUnit = 1;// 每个速度单位的像素值
	public int rowCount = 10, columnCount = 5;// 表格行，列数
	public int surfaceWidth = 1, surfaceHeight = 1;
	public int[] gradientColors;// 渐变颜色
	public LinearGradient gradient;// 渐变对象

	public float labelTextSize = 15;// 坐标文字尺寸
	public String unitLabel = "km/h";// 坐标最顶部显示的单位
	/**
	 * 1 selects km/h, 2 mph and any other value knots.
	 */
	public int speedMode = 1;
	public float unitFactor = 1;// 速度单位转换系数

	public PaintFlagsDrawFilter drawFilter;
	public float density = 1;
	public float xStep = 1;
	public Typeface digitalFont;

	public SurfaceViewSpeedChart(Context context, AttributeSet attrs) {
		super(context, attrs);

		digitalFont = ResourcesCompat.getFont(context, R.font.digital);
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
		resources = getResources();
		// surfaceChanged spreads these colors vertically from chartTop to chartBottom, so a
		// point's color depends on its height: orangered near the top through limegreen at the
		// bottom.
		gradientColors = new int[]{resources.getColor(R.color.orangered), resources.getColor(R.color.darkorange),
				resources.getColor(R.color.orange), resources.getColor(R.color.yellow),
				resources.getColor(R.color.greenyellow), resources.getColor(R.color.limegreen)};
	}

	/**
	 * 根据速度单位和当前速度更新坐标刻度
	 */
	public final void updateScale() {
		// The factor converts the stored speed, which is shown unchanged under the km/h label,
		// into the selected unit.
		if (speedMode == 1) {
			this.unitFactor = 1;
		} else if (speedMode == 2) {
			this.unitFactor = 0.62137f;
		} else {
			this.unitFactor = 0.53996f;
		}
		float realSpeed = unitFactor * satelliteSource.speed;
		// Picks the smallest bucket that holds the current speed, e.g. 55 gives 80 and
		// pixelsPerUnit = plotHeight / 80. A negative speed matches no bucket and keeps the
		// previous maximum.
		if (realSpeed >= 0 && realSpeed <= 10) {
			maxSpeed = 10;
		} else if (realSpeed > 10 && realSpeed <= 20) {
			maxSpeed = 20;
		} else if (realSpeed > 20 && realSpeed <= 40) {
			maxSpeed = 40;
		} else if (realSpeed > 40 && realSpeed <= 80) {
			maxSpeed = 80;
		} else if (realSpeed > 80 && realSpeed <= 160) {
			maxSpeed = 160;
		} else if (realSpeed > 160 && realSpeed <= 240) {
			maxSpeed = 240;
		} else if (realSpeed > 240 && realSpeed <= 360) {
			maxSpeed = 360;
		} else if (realSpeed > 360 && realSpeed <= 480) {
			maxSpeed = 480;
		} else if (realSpeed > 480 && realSpeed <= 960) {
			maxSpeed = 960;
		} else if (realSpeed > 960) {
			maxSpeed = 1920;
		}
		// Only the current speed sets the scale, so older samples above maxSpeed get clamped to
		// the chart top in drawChart.
		pixelsPerUnit = plotHeight / maxSpeed;
	}

	/**
	 * 界面尺寸发生变化后调用此函数
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		synchronized (this) {
			if (speeds == null) {
				speeds = satelliteSource.speedHistory;
				pointCount = speeds.length;
			}
			// Text and line width scale from a 290-pixel-high reference, the margin from a
			// 640-pixel-wide one. At 640×290 the plot is 620×270 with cells of 124×27.
			density = surfaceHeight / 290f;
			labelTextSize = 15;// 文字大小
			margin = surfaceWidth / 640f * 10;// 周边边际
			strokeWidth = 1.5f * density;// 速度曲线线宽
			// Caps the curve at 2 pixels wide on large surfaces.
			if (strokeWidth > 2) {
				strokeWidth = 2;
			}

			labelTextSize = 15 * density;
			// 设定合适的表格区域坐标
			chartLeft = margin;
			chartTop = margin;
			chartRight = surfaceWidth - margin;
			chartBottom = surfaceHeight - margin;
			// 表格区域高度
			plotHeight = chartBottom - chartTop;
			// 表格区域宽度
			plotWidth = chartRight - chartLeft;
			// 计算每个格子的宽高
			rowHeight = plotHeight / rowCount;
			columnWidth = plotWidth / columnCount;
			// 更新比例尺
			pixelsPerUnit = plotHeight / maxSpeed;
			// 初始点间距
			xStep = (float) plotWidth / (float) (pointCount - 1);
			// 创建渐变对象
			gradient = new LinearGradient(0, chartTop, 0, chartBottom,
			gradientColors, null, Shader.TileMode.CLAMP);
			// 设置准备就绪状态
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
		// Taking the lock waits for any frame in progress before drawing is disabled.
		synchronized (this) {
			ready = false;
		}
	}

	/**
	 * 绘制一帧
	 */
	public final synchronized void drawFrame() {
		if (ready == false) {
			return;
		}
		// Runs every frame so the axis follows the current speed and unit.
		updateScale();
		if (speedMode == 1) {
			unitLabel = "km/h";
		} else if (speedMode == 2) {
			unitLabel = "mph";
		} else {
			unitLabel = "knot";
		}
		try {
			// If lockCanvas returns null, the next call throws and the catch swallows it; the
			// finally posts only a valid canvas.
			canvas = holder.lockCanvas(); // 锁定整个SurfaceView
			canvas.setDrawFilter(drawFilter);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawChart();
		} catch (Exception e) {
			// 忽略绘制异常, 画布在finally中提交
		} finally {
			// 提交canvas, 保证数据画到SurfaceView上
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
				try {
					if (canvas != null && holder != null && holder.getSurface() != null && holder.getSurface()
					.isValid()) {
						holder.unlockCanvasAndPost(canvas);
					}
				} catch (Exception e2) {
					AppUtil.logVerbose("SurfaceViewSpeedChart", e2.toString());
					e2.printStackTrace();
				}
			} else {
				if (canvas != null && holder != null && holder.getSurface() != null && holder.getSurface().isValid
				()) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * 绘制速度图表
	 */
	public final void drawChart() {
		paint.setShader(null);
		paint.setStrokeWidth(0.5f);
		paint.setColor(resources.getColor(R.color.white));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(chartLeft, chartTop, chartRight, chartBottom, paint);
		// 绘制水平线
		for (int r = 1; r < rowCount; r++) {
			// 画横线
			canvas.drawLine(chartLeft, chartTop + r * rowHeight, chartRight,
			chartTop + r * rowHeight, paint);
		}
		// 绘制竖线
		for (int r = 1; r < columnCount; r++) {
			// 画竖线
			canvas.drawLine(chartLeft + r * columnWidth, chartTop, chartLeft
			+ r * columnWidth, chartBottom, paint);
		}

		// 设置表格区域填充颜色
		paint.setColor(resources.getColor(R.color.gray));
		// A translucent gray wash is laid over the grid lines drawn above.
		paint.setAlpha(100);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(chartLeft, chartTop, chartRight, chartBottom, paint);
		paint.setAlpha(255);
		paint.setShader(gradient);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);

		Path path = new Path();

		// 最后一个点
		float y = speeds[pointCount - 1] * unitFactor * pixelsPerUnit;
		// The path starts at the last sample on the right edge, and heights above plotHeight are
		// clamped to the chart top.
		if (y > plotHeight) {
			y = plotHeight;
		}
		path.moveTo(chartLeft + (pointCount - 1) * xStep, chartBottom - y);
		int i = pointCount - 2;
		for (; i >= 0; i--) {
			y = speeds[i] * unitFactor * pixelsPerUnit;
			// The first negative sample, walking backwards, ends the curve, so no older samples
			// are drawn.
			if (y < 0) {
				break;
			}
			if (y > plotHeight) {
				y = plotHeight;
			}
			path.lineTo(chartLeft + i * xStep, chartBottom - y);
		}
		// Drops to the baseline under the oldest drawn sample before the stroke, so the line ends
		// with a vertical edge.
		path.lineTo(chartLeft + (i + 1) * xStep, chartBottom);
		canvas.drawPath(path, paint);
		// Closing along the baseline back to the newest x turns the stroked line into an area,
		// filled with the same gradient at alpha 80.
		path.lineTo(chartLeft + (pointCount - 1) * xStep, chartBottom);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(80);
		canvas.drawPath(path, paint);
		paint.setAlpha(255);

		/** 绘制坐标刻度 */
		paint.setStrokeWidth(0);
		paint.setShader(null);
		// Row labels run down from maxSpeed in tenths, e.g. maxSpeed 80 gives 80, 72, …, 8; the
		// bottom line gets no label.
		float speedStep = maxSpeed / rowCount;
		paint.setTextSize(labelTextSize);
		paint.setColor(resources.getColor(R.color.white));
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(digitalFont);
		paint.setFakeBoldText(false);
		paint.setStyle(Paint.Style.FILL);
		Rect r = new Rect();
		paint.getTextBounds("0", 0, 1, r);
		// Pattern "0" prints the labels as whole numbers.
		numberFormat.applyPattern("0");
		for (int i1 = 0; i1 < rowCount; i1++) {
			canvas.drawText(numberFormat.format(maxSpeed - speedStep * i1),
			3 + chartLeft, chartTop + r.height() + +3 + i1 * rowHeight, paint);
		}
		/** 绘制单位 */
		paint.setTextAlign(Paint.Align.RIGHT);
		// The unit name is drawn at 1.5 times the label size in the top-right corner of the chart.
		paint.setTextSize(labelTextSize * 1.5f);
		paint.getTextBounds("0", 0, 1, r);
		canvas.drawText("" + unitLabel, chartRight - 3, chartTop + r.height() + 3, paint);
	}

	public DecimalFormat numberFormat = new DecimalFormat();

	/**
	 * 设置速度单位
	 *
	 * @param speedMode 速度单位:1(kph)、2(mph)、3(nautical)
	 */
	public void setSpeedMode(int speedMode) {
		// Takes effect at the next drawFrame, which recomputes unitFactor and unitLabel from it.
		this.speedMode = speedMode;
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
			System.out.println("SurfaceViewSpeedChart:thread start");
			// Redraws, then sleeps interval milliseconds; an interrupt only cuts the sleep short,
			// and the loop ends once stopped is set.
			while (stopped == false) {
				drawFrame();
				try {
					Thread.sleep(interval);
				} catch (Exception e) {
				}
			}
			System.out.println("SurfaceViewSpeedChart:thread exit_app");
		}
	}
}
