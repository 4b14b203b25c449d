/*
 * Collects a place's aggregate rating, review count and reviews URL from JSON, along with its
 * reviews, images and award names. It hands the review and image arrays to
 * TripAdvReview.parseJsonArray and TripAdvImage.parseJsonArray. marshall and unmarshall store the
 * record in a keyed DataBlobStream, nesting the review and image arrays as DataBlob arrays.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripAdvisor extends DataBlob 
{
    public double rating;
    public int reviewCount;
    public String reviewsUrl;
    public TripAdvReview[] reviews;
    public String[] tripAdvAwards;
    public int tripAdvAwardCount;
    public TripAdvImage[] images;

    public static TripAdvisor parse( final JSONObject jObj )
    {
        TripAdvisor ret = new TripAdvisor();
        // optDouble yields NaN when "rating" is missing or not numeric, not 0.
        ret.rating = jObj.optDouble( "rating" );

        // Reading "review_count" through optString accepts both a number and a numeric string.
        // Text that is not a number is logged and leaves reviewCount at 0.
        if ( TextUtils.isEmpty( jObj.optString( "review_count" ) ) == false )
        {
            try
            {
                ret.reviewCount = Integer.parseInt( jObj.optString( "review_count" ) );
            }
            catch ( NumberFormatException e )
            {
                e.printStackTrace();
            }
        }

        ret.reviewsUrl = jObj.optString( "reviews_url" );

        //
        // reviews
        //
        JSONArray reviews = jObj.optJSONArray( "reviews" );

        // When the JSON key is absent or the array is empty, reviews stays null rather than
        // becoming a zero-length array. The same holds for images and awards below.
        if ( reviews != null && reviews.length() > 0 )
        {

            ret.reviews = TripAdvReview.parseJsonArray( reviews );

        }

        //
        // images
        //
        JSONArray images = jObj.optJSONArray( "images" );
        if ( images != null && images.length() > 0 )
        {
            ret.images = TripAdvImage.parseJsonArray( images );
        }

        //
        // awards
        //
        JSONArray awards = jObj.optJSONArray( "awards" );
        if ( awards != null && awards.length() > 0 )
        {
            // Sized to the JSON array, so the result has one slot per element even when an element
            // fails to parse.
            ret.tripAdvAwards = new String[awards.length()];

            for ( int i = 0; i < awards.length(); i++ )
            {
                try
                {
                    // optString with a null fallback leaves the slot null when "display_name" is
                    // missing. An element that is not an object throws, and its slot also stays
                    // null.
                    String award = awards.getJSONObject( i ).optString( "display_name", null );
                    ret.tripAdvAwards[i] = award;
                }
                catch ( JSONException e )
                {
                    e.printStackTrace();
                }
            }

            // Counts slots, including null ones. For example, three award entries where one lacks
            // a name give a count of 3.
            ret.tripAdvAwardCount = ret.tripAdvAwards.length;
        }

        return ret;

    }


    /**
     * Each array is written as one nested value under its own key.
     */
    @Override
    public byte[] marshall()
    {
        DataBlobStream items = new DataBlobStream();

        items.write( "rating", this.rating );
        items.write( "reviewCount", this.reviewCount );
        items.write( "reviews", this.reviews );
        items.write( "tripAdvAwards", this.tripAdvAwards );
        items.write( "tripAdvAwardCount", this.tripAdvAwardCount );
        items.write( "images", this.images );

        return items.marshall();
    }


    /**
     * The review and image arrays need their element classes so each entry can be rebuilt as the
     * right DataBlob type.
     */
    @Override
    public void unmarshall( byte[] blob )
    {
        DataBlobStream items = new DataBlobStream( blob );

        this.reviews = items.readDataBlobArray( "reviews", TripAdvReview.class );
        this.rating = items.readDouble( "rating" );
        this.reviewCount = items.readInt( "reviewCount" );
        this.tripAdvAwardCount = items.readInt( "tripAdvAwardCount" );
        this.tripAdvAwards = items.readStringArray( "tripAdvAwards" );
        this.images = items.readDataBlobArray( "images", TripAdvImage.class );

    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<TripAdvisor>()
    {
        public TripAdvisor createFromParcel( Parcel p )
        {
            TripAdvisor ret = new TripAdvisor();
            ret.readFromParcel( p );
            return ret;
        }

        public TripAdvisor[] newArray( int size )
        {
            return new TripAdvisor[size];
        }
    };
}
