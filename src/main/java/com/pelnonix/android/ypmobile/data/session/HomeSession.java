/*
 * Caches home-screen data: nearby groups, a survey, gas prices, shortcut strings and a
 * pending-location flag. In this class only the gas prices have a setter, which fires GAS; the
 * other fields are filled only by unmarshall. marshall and unmarshall use the same five literal
 * keys, and "gas" and "survey" equal the GAS and SURVEY constants. CREATOR rebuilds an instance
 * from a Parcel through readFromParcel.
 */
package com.pelnonix.android.ypmobile.data.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.ypmobile.data.GasPricesResult;
import com.pelnonix.android.ypmobile.data.HomeNearbyGroup;
import com.pelnonix.android.ypmobile.data.Session;
import com.pelnonix.android.ypmobile.data.Survey;

public class HomeSession extends Session {
    public static String GAS = "gas";
    public static String SURVEY = "survey";

    // *******************************************************************
    // members
    // *******************************************************************

    private HomeNearbyGroup[] m_nearby;
    private Survey m_survey;
    private GasPricesResult m_gas;
    private String[] m_shortcuts;
    private boolean m_pendingLocation;

    // *******************************************************************
    // properties
    // *******************************************************************

    public GasPricesResult getGas() {
        return m_gas;
    }

    /**
     * Stores the result before notifying, so a listener that calls getGas sees the new value.
     */
    public void setGas(GasPricesResult gas) {
        m_gas = gas;
        fireSessionChange(GAS);
    }

    /**
     * Returns the survey restored by unmarshall, or null when none has been read.
     */
    public Survey getSurvey() {
        return m_survey;
    }

    // *******************************************************************
    // DataBlob
    // *******************************************************************

    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();

        // Each literal key must match the one used in unmarshall for the field to round-trip.
        stream.write("shortcuts", m_shortcuts);
        stream.write("gas", m_gas);
        stream.write("nearby", m_nearby);
        stream.write("survey", m_survey);
        stream.write("pendingLocation", m_pendingLocation);

        return stream.marshall();
    }

    @Override
    public void unmarshall(byte[] data) {
        DataBlobStream stream = new DataBlobStream(data);

        m_shortcuts = stream.readStringArray("shortcuts");
        m_gas = stream.readDataBlob("gas", GasPricesResult.class);
        // Array fields need the element class so the stream can rebuild each element.
        m_nearby = stream.readDataBlobArray("nearby", HomeNearbyGroup.class);
        m_survey = stream.readDataBlob("survey", Survey.class);
        m_pendingLocation = stream.readBoolean("pendingLocation");
    }

    // *******************************************************************
    // Parcelable
    // *******************************************************************

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<HomeSession>() {
        @Override
        public HomeSession createFromParcel(Parcel parcel) {
            // Builds an empty instance, then readFromParcel fills its fields from the parcel.
            HomeSession homeSession = new HomeSession();
            homeSession.readFromParcel(parcel);
            return homeSession;
        }

        @Override
        public HomeSession[] newArray(int size) {
            return new HomeSession[size];
        }
    };
}
