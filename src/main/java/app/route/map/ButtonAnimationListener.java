package app.route.map;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows its button when a showing animation starts, or hides it when a hiding one ends: the
 * route menu's buttons and the playback speed buttons.
 */
public class ButtonAnimationListener implements Animation.AnimationListener {
    public final View button;
    public final boolean show;

    public ButtonAnimationListener(View button, boolean show) {
        this.button = button;
        this.show = show;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (show)
            button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!show)
            button.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
