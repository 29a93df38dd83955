package app.route.map;

/**
 * Shows the layer button when the menu's third expand animation starts.
 */
public class MenuExpandExcelListener extends ButtonAnimationListener {
    public MenuExpandExcelListener(RouteMapFragment fragment) {
        super(fragment.layerButton, true);
    }
}
