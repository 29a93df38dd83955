package app.route.map;

/**
 * Hides the share button when the menu's first collapse animation ends.
 */
public class MenuCollapseStartListener extends ButtonAnimationListener {
    public MenuCollapseStartListener(RouteMapFragment fragment) {
        super(fragment.shareButton, false);
    }
}
