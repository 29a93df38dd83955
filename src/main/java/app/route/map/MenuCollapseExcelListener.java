package app.route.map;

/**
 * Hides the layer button when the menu's third collapse animation ends.
 */
public class MenuCollapseExcelListener extends ButtonAnimationListener {
    public MenuCollapseExcelListener(RouteMapFragment fragment) {
        super(fragment.layerButton, false);
    }
}
