/*
 * Turns one review from JSON into a flat record: the date, rating, votes, URLs, trip type, text
 * and title, plus the reviewer's name, location and avatar URLs. It persists that record through a
 * keyed DataBlobStream. Parsing uses opt lookups throughout, so missing keys never throw.
 * Top-level text fields become empty strings, while fields from the nested "user" objects stay
 * null when their parent object is missing. parseJsonArray and parseJson both end up in parse. The
 * date is stored as epoch milliseconds, with 0 meaning none.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripAdvReview extends DataBlob
{
    public Date publishedDate;

    public String rating;
    public String helpfulVote;
    public String ratingImageUrl;
    public String url;
    public String tripType;
    public String travelDate;
    public String text;
    public String title;

    public String userName;
    public String locationName;
    public String locationId;

    public String avatarUrlSmall;
    public String avatarUrlLarge;


    public static TripAdvReview parse( final JSONObject jObj )
    {
        TripAdvReview ret = new TripAdvReview();

        // optString returns an empty string for a missing key, so a review without
        // "published_date" skips parsing and keeps a null date.
        if ( TextUtils.isEmpty( jObj.optString( "published_date" ) ) == false )
        {
            // The trailing offset after the seconds (such as -0400) is parsed as the time zone.
            // Text that does not match leaves publishedDate
            // null.
            DateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US );
            try
            {
                ret.publishedDate = format.parse( jObj.optString( "published_date" ) );
            }
            catch ( ParseException e )
            {
                // A malformed date is only logged, and the rest of the review is still parsed.
                e.printStackTrace();
            }
        }

        // Stored as strings even when the JSON holds numbers. optString converts numeric values,
        // so a rating of 4.5 becomes "4.5", and a missing key becomes "".
        ret.rating = jObj.optString( "rating" );
        ret.helpfulVote = jObj.optString( "helpful_votes" );
        ret.ratingImageUrl = jObj.optString( "rating_image_url" );

        ret.url = jObj.optString( "url" );
        ret.tripType = jObj.optString( "trip_type" );

        ret.travelDate = jObj.optString( "travel_date" );
        ret.text = jObj.optString( "text" );
        ret.title = jObj.optString( "title" );

        // optJSONObject returns null when the key is missing or is not an object. That case leaves
        // userName, location and avatar fields null instead of empty.
        JSONObject user = jObj.optJSONObject( "user" );

        if ( user != null )
        {
            ret.userName = user.optString( "username" );

            // The location and the avatar are checked independently, so a reviewer with an avatar
            // but no location still gets avatar URLs.
            JSONObject userLocation = user.optJSONObject( "user_location" );
            JSONObject avatar = user.optJSONObject( "avatar" );

            if ( userLocation != null )
            {
                ret.locationName = userLocation.optString( "name" );
                ret.locationId = userLocation.optString( "id" );
            }

            if ( avatar != null )
            {
                JSONObject smallAvatar = avatar.optJSONObject( "small" );
                JSONObject largeAvatar = avatar.optJSONObject( "large" );

                if ( smallAvatar != null )
                {
                    ret.avatarUrlSmall = smallAvatar.optString( "url" );
                }

                if ( largeAvatar != null )
                {
                    ret.avatarUrlLarge = largeAvatar.optString( "url" );
                }
            }
        }

        return ret;
    }

    /**
     * Needs a non-null array. An element that is not an object makes getJSONObject throw, and that
     * element is logged and dropped. parse itself throws no JSONException, so only non-object
     * elements are lost.
     */
    public static TripAdvReview[] parseJsonArray( final JSONArray arr )
    {
        final List<TripAdvReview> vec = new ArrayList<TripAdvReview>( arr.length() );

        for ( int i = 0; i < arr.length(); i++ )
        {
            try
            {
                final JSONObject jsonTripAdvReview = arr.getJSONObject( i );
                TripAdvReview tripAdvReview = parseJson( jsonTripAdvReview );
                vec.add( tripAdvReview );
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }

        return vec.toArray( new TripAdvReview[vec.size()] );
    }

    /**
     * Delegates to parse, so both names give the same result.
     */
    public static TripAdvReview parseJson( final JSONObject jObj )
    {
        return parse( jObj );
    }

    /**
     * Stores null as 0 milliseconds, which readDate maps back to null.
     */
    private void writeDate( DataBlobStream items, String field, Date value )
    {
        if ( value != null )
        {
            long millis = value.getTime();
            items.write( field, millis );
        }
        else
        {
            items.write( field, (long) 0 );
        }
    }

    /**
     * The keys here must match those read in unmarshall.
     */
    @Override
    public byte[] marshall()
    {
        DataBlobStream items = new DataBlobStream();
        writeDate( items, "publishedDate", this.publishedDate );

        items.write( "rating", this.rating );
        items.write( "helpfulVote", this.helpfulVote );
        items.write( "ratingImageUrl", this.ratingImageUrl );

        items.write( "url", this.url );
        items.write( "tripType", this.tripType );

        items.write( "travelDate", this.travelDate );
        items.write( "text", this.text );
        items.write( "title", this.title );

        items.write( "userName", this.userName );
        items.write( "locationName", this.locationName );
        items.write( "locationId", this.locationId );

        items.write( "avatarUrlSmall", this.avatarUrlSmall );
        items.write( "avatarUrlLarge", this.avatarUrlLarge );

        return items.marshall();
    }

    /**
     * A stored 0 becomes null. Any other value becomes a Date.
     */
    private Date readDate( DataBlobStream items, String field )
    {
        long millis = items.readLong( field );

        if ( millis == 0 )
        {
            return null;
        }

        return new Date( millis );
    }

    /**
     * Reads the fields back under the keys marshall used.
     */
    @Override
    public void unmarshall( byte[] blob )
    {
        DataBlobStream items = new DataBlobStream( blob );
        this.publishedDate = readDate( items, "publishedDate" );

        this.rating = items.readString( "rating" );
        this.helpfulVote = items.readString( "helpfulVote" );
        this.ratingImageUrl = items.readString( "ratingImageUrl" );

        this.url = items.readString( "url" );
        this.tripType = items.readString( "tripType" );

        this.travelDate = items.readString( "travelDate" );
        this.text = items.readString( "text" );
        this.title = items.readString( "title" );

        this.userName = items.readString( "userName" );
        this.locationName = items.readString( "locationName" );
        this.locationId = items.readString( "locationId" );

        this.avatarUrlSmall = items.readString( "avatarUrlSmall" );
        this.avatarUrlLarge = items.readString( "avatarUrlLarge" );

    }

    /**
     * Creates an empty review and fills it through the inherited readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<TripAdvReview>()
    {
        public TripAdvReview createFromParcel( Parcel p )
        {
            TripAdvReview ret = new TripAdvReview();
            ret.readFromParcel( p );
            return ret;
        }

        public TripAdvReview[] newArray( int size )
        {
            return new TripAdvReview[size];
        }
    };


}
