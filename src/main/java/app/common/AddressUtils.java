package app.common;

import android.content.Context;

import luo.speedometergpspro.huawei.R;

/**
 * Addresses and times as the screens show them.
 */
public class AddressUtils {

    /** The stored address, or "N/A" when there is none. */
    public static String getAddress(Context context, String address) {
        return address == null || address.isEmpty() ? context.getString(R.string.na) : address;
    }
}
