/*
 * Holds one row of the track table as TrackDao reads it: distance in km, speeds in km/h, and the
 * duration as hh:mm:ss text.
 */
package app.trackdetail;

/**
 * One row of the "track" table.
 */
public class TrackBean {
    public int id;
    public String vehicle;
    public String startTime;
    public String endTime;
    public String duration;
    public float distance;
    public String description;
    public String title;
    public double startLat, startLng, endLat, endLng;
    public String startAddress;
    public String endAddress;
    public float maxSpeed;
    public float avgSpeed;
}
