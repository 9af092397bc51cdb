/*
 * Holds one Wi-Fi network's settings for the add-on as public fields nested three levels deep:
 * profile, security, then eap. When the profile crosses a binder call, CREATOR and the Parcel
 * constructor rebuild it on the receiving side from exactly what writeToParcel wrote.
 */
package com.almevel.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi network to provision through the add-on. The parcel form carries ssid, hiddenSsid and
 * priority only; WifiProfileV2 adds the EAP certificate contents after them.
 */
public class WifiProfile implements Parcelable {
    public static final Parcelable.Creator<WifiProfile> CREATOR = new Parcelable.Creator<WifiProfile>() {
        public WifiProfile createFromParcel(Parcel in) {
            return new WifiProfile(in);
        }

        public WifiProfile[] newArray(int size) {
            return new WifiProfile[size];
        }
    };

    public String ssid;
    public boolean hiddenSsid;
    /**
     * Sent as is; this class sets no range on it.
     */
    public int priority;
    /**
     * Never null after construction, so security.eap can be filled in directly.
     */
    public Security security = new Security();
    public Advanced advanced = new Advanced();

    /**
     * Security settings of the network.
     */
    public static class Security {
        public Eap eap = new Eap();
    }

    /**
     * EAP settings: the PEM contents of the CA and user certificates.
     */
    public static class Eap {
        public String caCertificateContents;
        public String userCertificateContents;
    }

    /**
     * Advanced settings of the network. Nothing in this app reads or sets them.
     */
    public static class Advanced {
    }

    public WifiProfile() {
    }

    /**
     * The read order must match writeToParcel: ssid, hiddenSsid, priority. security and advanced
     * stay fresh objects.
     */
    public WifiProfile(Parcel in) {
        this.ssid = in.readString();
        // hiddenSsid travels as an int, written as 1 or 0, and any non-zero value reads back as
        // true.
        this.hiddenSsid = in.readInt() != 0;
        this.priority = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.ssid);
        out.writeInt(this.hiddenSsid ? 1 : 0);
        out.writeInt(this.priority);
    }

    public String toString() {
        // Leaves out the certificate contents, so logging a profile does not print them.
        return "WifiProfile[ssid=" + this.ssid + ", hiddenSsid=" + this.hiddenSsid + ", priority=" + this.priority + "]";
    }
}
