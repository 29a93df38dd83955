package app.route.map;

/**
 * Shows the Excel button when the menu's second expand animation starts.
 */
public class MenuExpandShareListener extends ButtonAnimationListener {
    public MenuExpandShareListener(RouteMapFragment fragment) {
        super(fragment.excelButton, true);
    }
}
