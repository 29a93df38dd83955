package app.export;

/**
 * The units a spreadsheet export writes: each stored value (km/h, km, m) is multiplied by its
 * factor and labelled with its unit.
 */
public class ExcelConfig {
    public float distanceFactor = 1, speedFactor = 1, altitudeFactor = 1;
    public String distanceUnit = "km", speedUnit = "km/h", altitudeUnit = "m";
}
