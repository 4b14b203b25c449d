/*
 * Lets the user edit the GasStationFilters passed in the "filter" extra, then returns it under the
 * same extra when Apply is pressed. Eight toggle buttons and a brand spinner write straight into
 * that object as they change, and a change enables the Apply toolbar item. mApplyEnabled remembers
 * that enabled state, so onResume, which first resets the toolbar with Apply disabled, can restore
 * it. Cancel finishes without setting a result.
 */
package com.pelnonix.android.ypmobile.gas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatSpinner;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.YPContainerActivity;
import com.pelnonix.android.ypmobile.log.SRPLogging;
import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

/***
 * Gas Station Search Filter Activity
 */
public class GasFilterActivity extends YPContainerActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private GasStationFilters mGasStationFilters;
    /**
     * Set once the user has changed something; onResume reads it to re-enable Apply after the
     * toolbar reset.
     */
    private boolean mApplyEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SRPLogging.setFilterPageName(2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_filter);

        mGasStationFilters = getIntent().getParcelableExtra("filter");

        // Becomes the height of the transparent spacer above the content; it is 0 when the extra
        // is absent.
        int marginTop = getIntent().getIntExtra("marginTop", 0);

        View transparentView = findViewById(R.id.transparent_view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                transparentView.getLayoutParams();
        params.height = marginTop;
        transparentView.setLayoutParams(params);

        ViewUtil.adjustTextViewMargins(getWindow().getDecorView());

        //Setup action bar
        setDualToolBarItemsVisibility();

        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.button_discount);
        // Each listener is attached before setChecked, so restoring a checked state fires
        // onCheckedChanged, which writes the same value back and enables Apply.
        toggleButton.setOnCheckedChangeListener(this);
        toggleButton.setChecked(mGasStationFilters.isHasCashDiscount());
        toggleButton = (ToggleButton) findViewById(R.id.button_atm);
        toggleButton.setOnCheckedChangeListener(this);
        toggleButton.setChecked(mGasStationFilters.isHasAtm());
        toggleButton = (ToggleButton) findViewById(R.id.button_auto);
        toggleButton.setOnCheckedChangeListener(this);
        toggleButton.setChecked(mGasStationFilters.hasAutoRepair());
        toggleButton = (ToggleButton) findViewById(R.id.button_emergency);
        toggleButton.setOnCheckedChangeListener(this);
        toggleButton.setChecked(mGasStationFilters.hasEmergencyService());
        toggleButton = (ToggleButton) findViewById(R.id.button_24hours);
        toggleButton.setOnCheckedChangeListener(this);
        toggleButton.setChecked(mGasStationFilters.isOpen247());
        toggleButton = (ToggleButton) findViewById(R.id.button_car_wash);
        toggleButton.setOnCheckedChangeListener(this);
        toggleButton.setChecked(mGasStationFilters.hasCarWash());
        toggleButton = (ToggleButton) findViewById(R.id.button_store);
        toggleButton.setOnCheckedChangeListener(this);
        toggleButton.setChecked(mGasStationFilters.hasStore());
        toggleButton = (ToggleButton) findViewById(R.id.button_eatery);
        toggleButton.setOnCheckedChangeListener(this);
        toggleButton.setChecked(mGasStationFilters.hasEatery());
        // Clears the flag that the setChecked calls above may have set, so restoring the saved
        // state alone does not count as a user change.
        mApplyEnabled = false;

        final ArrayList<String> items = new ArrayList<>();
        String[] array = getResources().getStringArray(R.array.gas_brand);
        for (String value : array) {
            // Appending at items.size() keeps the resource array's order, so spinner positions
            // equal the array indexes stored as the brand select.
            items.add(items.size(), value);
        }

        final AppCompatSpinner spinnerGasBrand  = (AppCompatSpinner) findViewById(R.id.gas_brand);
        spinnerGasBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header row and is never stored as a brand.
                if (i > 0 && view != null) {
                    view.findViewById(R.id.textview_label);

                    mGasStationFilters.setGasBrandSelect(i);
                    mGasStationFilters.setGasName(items.get(i));

                    // The tag is false for the first delivered selection, which comes from the
                    // setSelection in onCreate, so restoring the saved brand leaves Apply
                    // disabled. The tag then becomes true, so later picks by the user enable it.
                    mApplyEnabled = (Boolean) spinnerGasBrand.getTag();
                    setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item,
                            (Boolean) spinnerGasBrand.getTag());
                    spinnerGasBrand.setTag(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        spinnerGasBrand.setAdapter(new GasBrandAdapter(this, items));
        // Set before any selection is delivered; the listener casts the tag to Boolean, so a null
        // tag would throw.
        spinnerGasBrand.setTag(false);
        // Math.max keeps the header out of the initial selection: a saved select of 0 opens on
        // position 1, while a saved 3 opens on 3.
        spinnerGasBrand.setSelection(Math.max(mGasStationFilters.getGasBrandSelect(), 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SRPLogging.setFilterPageName(2);
        setDualToolBarItemsVisibility();
        // setDualToolBarItemsVisibility always disables Apply, so this call has to come after it
        // to restore the user's state.
        setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, mApplyEnabled);
    }

    private void setDualToolBarItemsVisibility() {
        showDualActionToolBarItem(R.id.toolbar_left_menu_item,
                getString(android.R.string.cancel),this, true);
        showDualActionToolBarItem(R.id.toolbar_center_title_item,
                getString(R.string.filters), this, true);
        showDualActionToolBarItem(R.id.toolbar_right_menu_item,
                getString(R.string.apply), this, true);
        // Apply starts disabled here; onResume re-enables it from mApplyEnabled.
        setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, false);
        showToolbarDefaultItems(false);
        findViewById(R.id.toolbar_actionbar).setBackgroundColor(Color.parseColor("#3CADC9"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_left_menu_item:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
            case R.id.toolbar_right_menu_item:
                // Marks the filters as not reset and returns the edited object with RESULT_OK
                // under the same "filter" key it arrived with.
                SRPLogging.loggingFilterClick(this, "2625");
                mGasStationFilters.setReset(false);
                Intent intent = new Intent();
                intent.putExtra("filter", mGasStationFilters);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int id = compoundButton.getId();
        // Any toggle change enables Apply, including one fired by setChecked during onCreate;
        // onCreate clears mApplyEnabled afterward and onResume disables Apply again to match.
        setDualActionToolBarItemEnabled(R.id.toolbar_right_menu_item, true);
        mApplyEnabled = true;
        switch (id) {
            case R.id.button_24hours:
                mGasStationFilters.setOpen247(checked);
                break;
            case R.id.button_atm:
                mGasStationFilters.setHasAtm(checked);
                break;
            case R.id.button_auto:
                mGasStationFilters.setHasAutoRepair(checked);
                break;
            case R.id.button_car_wash:
                mGasStationFilters.setHasCarWash(checked);
                break;
            case R.id.button_discount:
                mGasStationFilters.setHasCashDiscount(checked);
                break;
            case R.id.button_eatery:
                mGasStationFilters.setHasEatery(checked);
                break;
            case R.id.button_emergency:
                mGasStationFilters.setHasEmergencyService(checked);
                break;
            case R.id.button_store:
                mGasStationFilters.setHasStore(checked);
                break;
        }
    }

}
