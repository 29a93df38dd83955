/*
 * Creates app_folder/excel under the storage root and writes one header row, then one row per
 * point with a running number, time, duration, coordinates, and speed, altitude and distance
 * scaled by the config. It returns the absolute path of the .xls file, and jxl errors are thrown
 * to the caller.
 */
package app.export;

import android.content.Context;

import java.io.File;
import java.util.List;

import app.util.CheckUtils;
import app.util.GpxHandler;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import luo.speedometergpspro.huawei.R;

/**
 * Writes a track's points as an Excel sheet (.xls) in the configured units, under the storage
 * root in app_folder/excel/, and returns the file's path. The sheet keeps the points' stored
 * WGS-84 coordinates, whatever map latLngs were drawn on.
 */
public class ExcelWriter {

    public String write(Context context, List<GpxHandler.GpxPoint> points, List<?> latLngs, ExcelConfig config, String fileName) throws Exception {
        File dir = new File(CheckUtils.getStorageRoot(context) + context.getString(R.string.app_folder) + File.separator + "excel");
        dir.mkdirs();
        // The name drops ".gpx", so track.gpx becomes track.xls.
        File file = new File(dir, fileName.replace(".gpx", "") + ".xls");
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet(fileName, 0);
        String[] header = {"No.", "Time", "Duration", "Latitude", "Longitude", "Speed(" + config.speedUnit + ")",
                "Altitude(" + config.altitudeUnit + ")", "Distance(" + config.distanceUnit + ")"};
        for (int c = 0; c < header.length; c++)
            sheet.addCell(new Label(c, 0, header[c]));
        for (int i = 0; i < points.size(); i++) {
            GpxHandler.GpxPoint p = points.get(i);
            int row = i + 1;
            sheet.addCell(new Number(0, row, row));
            sheet.addCell(new Label(1, row, p.time));
            sheet.addCell(new Label(2, row, p.duration));
            sheet.addCell(new Number(3, row, p.lat));
            sheet.addCell(new Number(4, row, p.lon));
            // Speed is multiplied by 3.6, so 10 m/s becomes 36 km/h before the unit factor.
            sheet.addCell(new Number(5, row, p.speed * 3.6f * config.speedFactor));
            sheet.addCell(new Number(6, row, p.altitude * config.altitudeFactor));
            // Distance is multiplied by 0.001, so 2500 m becomes 2.5 km before the unit factor.
            sheet.addCell(new Number(7, row, p.distance * 0.001f * config.distanceFactor));
        }
        // Nothing reaches the file until write, and close must come after it.
        workbook.write();
        workbook.close();
        return file.getAbsolutePath();
    }
}
