/*
 * Opens the location search screen without setting a layout of its own, then stores the chosen
 * location for the widget and asks the widget provider to refresh. A location with source 0 clears
 * the stored value instead, while any other location is written as a JSON string of its fields.
 * The activity finishes whenever its window gains focus.
 */
package com.pelnonix.android.ypmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.Location;
import com.pelnonix.android.ypmobile.intent.SearchIntent;

import org.json.JSONObject;

public class WidgetLocationActivity extends YPActivity
{
    // === Activity Lifecycle ======================================================================
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On recreation the search is not started again; only the first creation launches it.
        if(savedInstanceState != null) {
            return;
        }

        // Launch the location search activity.
        SearchIntent searchIntent = new SearchIntent(this);
        searchIntent.setSearchTypeLocation();
        startActivityForResult(searchIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled search, or a result without data, leaves the stored widget location
        // unchanged.
        if(resultCode == Activity.RESULT_OK && data != null){
            Location selectedLocation = data.getParcelableExtra("location");

            if(selectedLocation.source == 0){
                //user defined current location, get fresh location when the widget updates
                Data.userSettings().widgetLocation().set(null);
                YPWidgetBaseProvider.manuallyUpdate(this);
            }else {
                try
                {
                    // Each field is stored under a key of the same name; if building the JSON
                    // throws, the error is printed and the widget is not refreshed.
                    JSONObject locationObject = new JSONObject();
                    locationObject.put("accurate", selectedLocation.accurate);
                    locationObject.put("city", selectedLocation.city);
                    locationObject.put("fullName", selectedLocation.fullName);
                    locationObject.put("latitude", selectedLocation.latitude);
                    locationObject.put("longitude", selectedLocation.longitude);
                    locationObject.put("source", selectedLocation.source);
                    locationObject.put("state", selectedLocation.state);
                    locationObject.put("street", selectedLocation.street);
                    locationObject.put("zip", selectedLocation.zip);
                    Data.userSettings().widgetLocation().set(locationObject.toString());

                    YPWidgetBaseProvider.manuallyUpdate(this);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Finishing on focus gain closes this activity once it is back in the foreground, such as
        // after the search screen returns.
        if (hasFocus)
            finish();
    }
}
