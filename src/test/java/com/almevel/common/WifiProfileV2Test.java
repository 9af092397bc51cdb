/*
 * Round-trips a WifiProfileV2 built from a WifiProfile through a Parcel and checks that the copied
 * fields and both EAP certificate texts come back unchanged.
 */
package com.almevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiProfileV2Test {

    @Test
    public void parcelKeepsFieldsAndBothCertificates() {
        WifiProfile profile = new WifiProfile();
        profile.ssid = "office";
        profile.hiddenSsid = true;
        profile.priority = 7;
        WifiProfileV2 sent = new WifiProfileV2(profile);
        // The certificates are set only on the V2 object, after the copy.
        sent.security.eap.caCertificateContents = "-----BEGIN CERTIFICATE-----ca";
        sent.security.eap.userCertificateContents = "-----BEGIN CERTIFICATE-----user";

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the first written value.
        parcel.setDataPosition(0);
        WifiProfileV2 read = WifiProfileV2.CREATOR.createFromParcel(parcel);
        // Recycled only after createFromParcel has read everything.
        parcel.recycle();

        assertEquals("office", read.ssid);
        assertTrue(read.hiddenSsid);
        assertEquals(7, read.priority);
        assertEquals("-----BEGIN CERTIFICATE-----ca", read.security.eap.caCertificateContents);
        assertEquals("-----BEGIN CERTIFICATE-----user", read.security.eap.userCertificateContents);
    }
}
