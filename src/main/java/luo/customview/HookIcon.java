/*
 * Draws a green disc with a white tick in the largest centred square. While the animator plays, it
 * moves progress from 0 to 1 over 600 ms and each step redraws, so the tick grows along its
 * length.
 */
package luo.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * A finished-work tick: a green disc whose white tick is drawn stroke by stroke when its animator
 * plays.
 */
public class HookIcon extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 1, so the full tick shows until the animator is started.
     */
    public float progress = 1f;
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(600);

    public HookIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(67, 160, 71));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
        Path tick = new Path();
        // These offsets centre the square in a view that is not square, e.g. 200 by 100 gives size
        // 100, left 50, top 0; the tick points are fractions of that square.
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        tick.moveTo(left + size * 0.27f, top + size * 0.52f);
        tick.lineTo(left + size * 0.44f, top + size * 0.68f);
        tick.lineTo(left + size * 0.74f, top + size * 0.36f);
        PathMeasure measure = new PathMeasure(tick, false);
        Path shown = new Path();
        // Copies only the first progress fraction of the tick's length, so at 0.5 half the tick is
        // stroked.
        measure.getSegment(0, measure.getLength() * progress, shown, true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size * 0.08f);
        paint.setColor(Color.WHITE);
        canvas.drawPath(shown, paint);
    }
}
