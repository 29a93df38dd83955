package app.route.map;

/**
 * Hides the fit-screen button when the menu's fourth collapse animation ends.
 */
public class MenuCollapseLayerListener extends ButtonAnimationListener {
    public MenuCollapseLayerListener(RouteMapFragment fragment) {
        super(fragment.fitScreenButton, false);
    }
}
