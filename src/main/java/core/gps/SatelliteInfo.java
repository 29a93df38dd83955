/*
 * Copies one GnssStatus report into parallel arrays, where index i is the same satellite in every
 * array; snrs holds carrier-to-noise density in dB-Hz, prns the satellite ids, and a count of zero
 * gives empty arrays.
 */
package core.gps;

import android.location.GnssStatus;

/**
 * The satellites of one GNSS status report, index by index.
 */
public class SatelliteInfo {
    public float[] snrs;
    public int[] prns;
    public float[] elevations;
    public float[] azimuths;
    public boolean[] usedInFix;
    public int count;

    public SatelliteInfo(GnssStatus status) {
        count = status.getSatelliteCount();
        snrs = new float[count];
        prns = new int[count];
        elevations = new float[count];
        azimuths = new float[count];
        usedInFix = new boolean[count];
        for (int i = 0; i < count; i++) {
            snrs[i] = status.getCn0DbHz(i);
            prns[i] = status.getSvid(i);
            elevations[i] = status.getElevationDegrees(i);
            azimuths[i] = status.getAzimuthDegrees(i);
            usedInFix[i] = status.usedInFix(i);
        }
    }
}
