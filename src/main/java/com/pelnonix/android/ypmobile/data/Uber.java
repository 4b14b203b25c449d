/*
 * Holds a ride's pickup and drop-off coordinates, price estimate, address and product id, and
 * stores them in a keyed DataBlobStream.
 */
package com.pelnonix.android.ypmobile.data;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class Uber extends DataBlob 
{
    public double pickupLatitude;
    public double pickupLongitude;
    public double dropoffLatitude;
    public double dropoffLongitude;
    public String priceEstimate;
    public String address;
    public String productId;

    /**
     * The coordinates are written as doubles and the other fields as strings. unmarshall must read
     * them back under the same keys.
     */
    @Override
    public byte[] marshall()
    {
        DataBlobStream items = new DataBlobStream();

        items.write( "pickupLatitude", this.pickupLatitude );
        items.write( "pickupLongitude", this.pickupLongitude );
        items.write( "dropoffLatitude", this.dropoffLatitude );
        items.write( "dropoffLongitude", this.dropoffLongitude );
        items.write( "priceEstimate", this.priceEstimate );
        items.write( "address", this.address );
        items.write( "productId", this.productId );

        return items.marshall();
    }


    /**
     * Restores each field by key, so it needs a blob produced by marshall.
     */
    @Override
    public void unmarshall( byte[] blob )
    {
        DataBlobStream items = new DataBlobStream( blob );

        this.pickupLatitude = items.readDouble( "pickupLatitude" );
        this.pickupLongitude = items.readDouble( "pickupLongitude" );
        this.dropoffLatitude = items.readDouble( "dropoffLatitude" );
        this.dropoffLongitude = items.readDouble( "dropoffLongitude" );
        this.priceEstimate = items.readString( "priceEstimate" );
        this.address = items.readString( "address" );
        this.productId = items.readString( "productId" );

    }

}
