package app.route.map;

/**
 * Hides the Excel button when the menu's second collapse animation ends.
 */
public class MenuCollapseShareListener extends ButtonAnimationListener {
    public MenuCollapseShareListener(RouteMapFragment fragment) {
        super(fragment.excelButton, false);
    }
}
