/*
 * Holds a named attribute and whether it is checked. It can be passed through an Android Parcel
 * and copied with clone. writeToParcel writes the name and then the flag. The Parcel constructor
 * reads them back in that same order, and CREATOR calls that constructor.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAttribute implements Parcelable, Cloneable
{
    public String                              name;
    public boolean                             isChecked;

    public UserAttribute()
    {

    }

    /**
     * Must read in the order writeToParcel writes: the string first, then the flag byte. Any
     * nonzero byte reads back as true.
     */
    protected UserAttribute( Parcel in )
    {
        name = in.readString();
        isChecked = in.readByte() != 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeString( name );
        // The flag is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte( (byte) ( isChecked ? 1 : 0 ) );
    }

    public static final Creator<UserAttribute> CREATOR     = new Creator<UserAttribute>()
                                                           {
                                                               @Override
                                                               public UserAttribute createFromParcel( Parcel in )
                                                               {
                                                                   return new UserAttribute(
                                                                                             in );
                                                               }

                                                               @Override
                                                               public UserAttribute[] newArray( int size )
                                                               {
                                                                   return new UserAttribute[size];
                                                               }
                                                           };

    /**
     * Makes a shallow field copy, so the clone shares the same name String. Because the class
     * implements Cloneable, super.clone does not throw here; the catch only turns the checked
     * exception into an unchecked one.
     */
    @Override
    public UserAttribute clone() throws CloneNotSupportedException
    {
        try
        {
            return (UserAttribute) super.clone();
        }
        catch ( CloneNotSupportedException e )
        {
            throw new RuntimeException( e );
        }
    }
}
