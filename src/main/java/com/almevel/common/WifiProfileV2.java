/*
 * Parcels a WifiProfile together with the contents of its EAP CA and user certificates. The
 * parent's fields are written first, followed by the two certificate strings, and the Parcel
 * constructor reads them back in the same order.
 */
package com.almevel.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class WifiProfileV2 extends WifiProfile implements Parcelable {
    /**
     * Parcel uses CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<WifiProfileV2> CREATOR = new Parcelable.Creator<WifiProfileV2>() {
        public WifiProfileV2 createFromParcel(Parcel in) {
            return new WifiProfileV2(in);
        }

        public WifiProfileV2[] newArray(int size) {
            return new WifiProfileV2[size];
        }
    };
    private static String TAG = "WifiProfileV2";

    /**
     * The fields are assigned, not copied, so the new profile shares the same security object as
     * the source.
     */
    public WifiProfileV2(WifiProfile profile) {
        this.ssid = profile.ssid;
        this.hiddenSsid = profile.hiddenSsid;
        this.priority = profile.priority;
        this.security = profile.security;
        this.advanced = profile.advanced;
    }

    /**
     * A null or empty certificate string leaves the existing field unchanged. An exception, such
     * as a missing security or eap object, is logged and ends reading without failing
     * construction.
     */
    public WifiProfileV2(Parcel in) {
        super(in);
        try {
            String caCertificateContents = in.readString();
            if (caCertificateContents == null || caCertificateContents.isEmpty()) {
                Log.d(TAG, TAG + "::WifiProfileV2 WifiProvisioning from parcel NOT READ caCertificateContents");
            } else {
                this.security.eap.caCertificateContents = caCertificateContents;
                Log.d(TAG, TAG + "::WifiProfileV2 WifiProvisioning from parcel READ caCertificateContents[" + this.security.eap.caCertificateContents.length() + "]");
            }
            String userCertificateContents = in.readString();
            if (userCertificateContents == null || userCertificateContents.isEmpty()) {
                Log.d(TAG, TAG + "::WifiProfileV2 WifiProvisioning from parcel NOT READ userCertificateContents");
            } else {
                this.security.eap.userCertificateContents = userCertificateContents;
                Log.d(TAG, TAG + "::WifiProfileV2 WifiProvisioning from parcel READ  userCertificateContents[" + this.security.eap.userCertificateContents.length() + "]");
            }
        } catch (Exception e) {
            Log.w(TAG, TAG + "::WifiProfileV2 WifiProvisioning from parcel Exception " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        // Zero reports that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The two strings must follow the parent's data, in this order, to match the reads in the
        // Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeString(this.security.eap.caCertificateContents);
        out.writeString(this.security.eap.userCertificateContents);
        Log.d(TAG, TAG + "::WifiProfileV2 WifiProvisioning to parcel WRITE ca + user cert");
    }
}
