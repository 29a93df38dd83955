package app.ui.state;

/**
 * What a route map fragment tells of its state: whether the map is ready and the track loaded,
 * and a switch that makes the map-ready callback do nothing.
 */
public interface MapStateHolder {
    void setSkipMapLoaded(boolean skipMapLoaded);

    boolean isMapLoaded();

    boolean isLoadFinished();
}
