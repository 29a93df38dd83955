package app.route.map;

/**
 * Shows the share button when the menu's first expand animation starts.
 */
public class MenuExpandStartListener extends ButtonAnimationListener {
    public MenuExpandStartListener(RouteMapFragment fragment) {
        super(fragment.shareButton, true);
    }
}
