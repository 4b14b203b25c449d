/*
 * Holds a gas station search filter: eight amenity switches, a brand selection number with its
 * name, and a reset flag, and can be written to and rebuilt from an Android Parcel. writeToParcel
 * and the parcel constructor must handle the fields in the same sequence. getSelectedItems turns
 * the current choices into a list of GasFilter entries, each amenity pairing an icon with a
 * key:value query string.
 */
package com.pelnonix.android.ypmobile.gas;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.androidtablet.ypmobile.R;

import java.util.ArrayList;

public class GasStationFilters implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<GasStationFilters> CREATOR = new Creator<GasStationFilters>() {
        public GasStationFilters createFromParcel(Parcel parcel) {
            return new GasStationFilters(parcel);
        }

        public GasStationFilters[] newArray(int size) {
            return new GasStationFilters[size];
        }
    };
    /**
     * Starts at 0; getSelectedItems adds a brand entry only for values above 1.
     */
    private int gasBrandSelect;
    /**
     * Used only to build the brand entry in getSelectedItems; it may stay null, and the parcel
     * round trip keeps it null.
     */
    private String gasName;
    private boolean hasAtm;
    private boolean hasAutoRepair;
    private boolean hasCashDiscount;
    /**
     * Backs hasCarWash and setHasCarWash.
     */
    private boolean hasCashWash;
    private boolean hasEatery;
    private boolean hasEmergencyService;
    private boolean hasStore;
    private boolean isOpen247;
    /**
     * Stored and parceled, but getSelectedItems does not read it.
     */
    private boolean reset;

    /**
     * 0 tells Android that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public boolean isHasCashDiscount() {
        return this.hasCashDiscount;
    }

    public void setHasCashDiscount(boolean hasCashDiscount) {
        this.hasCashDiscount = hasCashDiscount;
    }

    public boolean isHasAtm() {
        return this.hasAtm;
    }

    public void setHasAtm(boolean hasAtm) {
        this.hasAtm = hasAtm;
    }

    public boolean hasAutoRepair() {
        return this.hasAutoRepair;
    }

    public void setHasAutoRepair(boolean hasAutoRepair) {
        this.hasAutoRepair = hasAutoRepair;
    }

    public boolean hasEmergencyService() {
        return this.hasEmergencyService;
    }

    public void setHasEmergencyService(boolean hasEmergencyService) {
        this.hasEmergencyService = hasEmergencyService;
    }

    public boolean isOpen247() {
        return this.isOpen247;
    }

    public void setOpen247(boolean isOpen247) {
        this.isOpen247 = isOpen247;
    }

    public boolean hasCarWash() {
        return this.hasCashWash;
    }

    public void setHasCarWash(boolean hasCarWash) {
        this.hasCashWash = hasCarWash;
    }

    public boolean hasStore() {
        return this.hasStore;
    }

    public void setHasStore(boolean hasStore) {
        this.hasStore = hasStore;
    }

    public boolean hasEatery() {
        return this.hasEatery;
    }

    public void setHasEatery(boolean hasEatery) {
        this.hasEatery = hasEatery;
    }

    public int getGasBrandSelect() {
        return this.gasBrandSelect;
    }

    public void setGasBrandSelect(int gasBrandSelect) {
        this.gasBrandSelect = gasBrandSelect;
    }

    public void setGasName(String gasName) {
        this.gasName = gasName;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    /**
     * Writes nine booleans as one byte each, then the brand int and the name. The parcel
     * constructor reads them back in exactly this sequence, so a field added or moved in one must
     * be matched in the other, or every later value shifts.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte(this.hasCashDiscount ? (byte) 1 : 0);
        parcel.writeByte(this.hasAtm ? (byte) 1 : 0);
        parcel.writeByte(this.hasAutoRepair ? (byte) 1 : 0);
        parcel.writeByte(this.hasEmergencyService ? (byte) 1 : 0);
        parcel.writeByte(this.isOpen247 ? (byte) 1 : 0);
        parcel.writeByte(this.hasCashWash ? (byte) 1 : 0);
        parcel.writeByte(this.hasStore ? (byte) 1 : 0);
        parcel.writeByte(this.hasEatery ? (byte) 1 : 0);
        parcel.writeByte(this.reset ? (byte) 1 : 0);
        parcel.writeInt(this.gasBrandSelect);
        // Parcel.writeString accepts null, and readString then returns null.
        parcel.writeString(this.gasName);
    }

    /**
     * All switches start false and gasName starts null; only the brand selection is set
     * explicitly.
     */
    public GasStationFilters() {
        this.gasBrandSelect = 0;
    }

    protected GasStationFilters(Parcel parcel) {
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.hasCashDiscount = parcel.readByte() != 0;
        this.hasAtm = parcel.readByte() != 0;
        this.hasAutoRepair = parcel.readByte() != 0;
        this.hasEmergencyService = parcel.readByte() != 0;
        this.isOpen247 = parcel.readByte() != 0;
        this.hasCashWash = parcel.readByte() != 0;
        this.hasStore = parcel.readByte() != 0;
        this.hasEatery = parcel.readByte() != 0;
        this.reset = parcel.readByte() != 0;
        this.gasBrandSelect = parcel.readInt();
        this.gasName = parcel.readString();
    }

    /**
     * Returns a new list, which is empty when nothing is set. The brand entry comes first if
     * chosen, then the amenities in a fixed order that differs from the parcel order. Each amenity
     * entry carries a null name, an icon id and a key:value string.
     */
    public ArrayList<GasFilter> getSelectedItems() {
        ArrayList<GasFilter> arrayList = new ArrayList<>();
        if (getGasBrandSelect() > 1) {
            // The brand entry is built from gasName with icon 0 and an empty query string, and its
            // selection number is copied in by setSelect. E.g. gasBrandSelect 5 with gasName
            // "Shell" yields one such entry with select 5.
            GasFilter gasFilter = new GasFilter(this.gasName, 0, "");
            gasFilter.setSelect(this.gasBrandSelect);
            arrayList.add(gasFilter);
        }
        if (hasEmergencyService()) {
            arrayList.add(new GasFilter(null, R.drawable.ic_gas_amenities_emergency, "uber_service:Emergency Service"));
        }
        if (this.hasCashDiscount) {
            arrayList.add(new GasFilter(null, R.drawable.ic_gas_amenities_cash_discount, "uber_service:Cash Discount"));
        }
        if (this.hasAtm) {
            arrayList.add(new GasFilter(null, R.drawable.ic_gas_amenities_atm, "uber_service:ATM"));
        }
        if (this.hasAutoRepair) {
            arrayList.add(new GasFilter(null, R.drawable.ic_gas_amenities_repair, "uber_service:Auto Repair"));
        }
        if (isOpen247()) {
            // The only entry keyed on 24_hours rather than uber_service.
            arrayList.add(new GasFilter(null, R.drawable.ic_gas_amenities_24_hrs, "24_hours:1"));
        }
        if (hasCarWash()) {
            arrayList.add(new GasFilter(null, R.drawable.ic_gas_amenities_carwash, "uber_service:Car Wash"));
        }
        if (hasStore()) {
            arrayList.add(new GasFilter(null, R.drawable.ic_gas_amenities_store, "uber_service:Store"));
        }
        if (hasEatery()) {
            arrayList.add(new GasFilter(null, R.drawable.ic_gas_amenities_eatery, "uber_service:Eatery"));
        }
        return arrayList;
    }
}
