package app.route.map;

/**
 * Shows the slower-playback button when its fade-in starts.
 */
public class PlaySlowFadeInListener extends ButtonAnimationListener {
    public PlaySlowFadeInListener(RouteMapFragment fragment) {
        super(fragment.playSlowButton, true);
    }
}
