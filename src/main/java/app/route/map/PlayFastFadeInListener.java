package app.route.map;

/**
 * Shows the faster-playback button when its fade-in starts.
 */
public class PlayFastFadeInListener extends ButtonAnimationListener {
    public PlayFastFadeInListener(RouteMapFragment fragment) {
        super(fragment.playFastButton, true);
    }
}
