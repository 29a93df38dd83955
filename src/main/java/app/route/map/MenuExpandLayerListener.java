package app.route.map;

/**
 * Shows the fit-screen button when the menu's fourth expand animation starts.
 */
public class MenuExpandLayerListener extends ButtonAnimationListener {
    public MenuExpandLayerListener(RouteMapFragment fragment) {
        super(fragment.fitScreenButton, true);
    }
}
