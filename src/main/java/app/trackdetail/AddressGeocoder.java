package app.trackdetail;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a point with the platform Geocoder. It blocks, so callers run it off
 * the main thread.
 */
public class AddressGeocoder {

    public void getAddress(Context context, double lat, double lng, GeocodeCallback callback) {
        if (!Geocoder.isPresent()) {
            callback.onFailure("No geocoder");
            return;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty() || addresses.get(0).getAddressLine(0) == null)
                callback.onFailure("No address");
            else
                callback.onSuccess(addresses.get(0).getAddressLine(0));
        } catch (Exception e) {
            callback.onFailure(e.toString());
        }
    }

    public interface GeocodeCallback {
        void onSuccess(String addressLine);

        void onFailure(String msg);
    }
}
