package app.util;

import com.baidu.mapapi.model.LatLng;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GPX 1.1 file as the app keeps it: track points (lat, lon, ele, time) whose extensions
 * hold speed (m/s), distance (m), duration and address. A file in the old form, with points but
 * without those extensions, sets oldData. latLngs holds the points in the map's coordinates: BD-09
 * on the Baidu map (the no-argument form), WGS-84 on the Google map.
 */
public class GpxHandler<L> extends DefaultHandler {
    public List<GpxPoint> points = new ArrayList<>();
    public List<L> latLngs = new ArrayList<>();
    public boolean oldData = false;
    public final MapCoordinates<L> coordinates;

    @SuppressWarnings("unchecked")
    public GpxHandler() {
        this((lat, lon) -> {
            double[] bd = CoordConverter.toBaidu(lat, lon);
            return (L) new LatLng(bd[0], bd[1]);
        });
    }

    public GpxHandler(MapCoordinates<L> coordinates) {
        this.coordinates = coordinates;
    }

    public GpxPoint point;
    public boolean hasExtensions;
    public final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = localName.isEmpty() ? qName : localName;
        text.setLength(0);
        if (name.equals("trkpt")) {
            point = new GpxPoint();
            point.lat = Double.parseDouble(attributes.getValue("lat"));
            point.lon = Double.parseDouble(attributes.getValue("lon"));
            hasExtensions = false;
        } else if (name.equals("extensions") && point != null) {
            hasExtensions = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName.isEmpty() ? qName : localName;
        if (point == null)
            return;
        String value = text.toString().trim();
        switch (name) {
            case "ele": point.altitude = Float.parseFloat(value); break;
            case "time": point.time = value; break;
            case "speed": point.speed = Float.parseFloat(value); break;
            case "distance": point.distance = Float.parseFloat(value); break;
            case "duration": point.duration = value; break;
            case "address": point.address = value; break;
            case "trkpt":
                if (!hasExtensions)
                    oldData = true;
                points.add(point);
                latLngs.add(coordinates.toMap(point.lat, point.lon));
                point = null;
                break;
        }
    }

    /** A map's point for WGS-84 lat and lon. */
    public interface MapCoordinates<L> {
        L toMap(double lat, double lon);
    }

    /** One track point; lat and lon are WGS-84. */
    public static class GpxPoint {
        public double lat, lon;
        public float altitude, speed, distance;
        public String time, duration, address;
    }
}
