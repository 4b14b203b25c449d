/*
 * Parses an image entry from JSON into five size variants (small, thumbnail, original, large,
 * medium), each with a width, height and URL, plus a caption, a published date and the poster's
 * name and location. parseJsonArray feeds each array element to parseJson. marshall and unmarshall
 * store the same fields in a DataBlobStream under short string keys, so the two must keep their
 * keys in step. The published date is stored as epoch milliseconds, with 0 standing for no date.
 * CREATOR rebuilds an instance from a Parcel through the inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripAdvImage extends DataBlob
{
    public int smallWidth;
    public int smallHeight;
    public String smallUrl;

    public int thumbnailWidth;
    public int thumbnailHeight;
    public String thumbnailUrl;

    public int originalWidth;
    public int originalHeight;
    public String originalUrl;

    public int largeWidth;
    public int largeHeight;
    public String largeUrl;

    public int mediumWidth;
    public int mediumHeight;
    public String mediumUrl;

    public String caption;

    public Date publishedDate;

    public String userName;
    public String userLocation;

    public TripAdvImage()
    {
        super();
    }


    /**
     * Expects a non-null array. An element that is not a JSON object makes getJSONObject throw; it
     * is logged and skipped, so the result can be shorter than the input. For example, a
     * three-element array whose middle item is a string yields two images.
     */
    public static TripAdvImage[] parseJsonArray( final JSONArray arr )
    {
        final List<TripAdvImage> vec = new ArrayList<TripAdvImage>( arr.length() );

        for ( int i = 0; i < arr.length(); i++ )
        {
            try
            {
                final JSONObject jsonTripAdvImage = arr.getJSONObject( i );
                TripAdvImage tripAdvImage = parseJson( jsonTripAdvImage );
                vec.add( tripAdvImage );
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
            }
        }

        return vec.toArray( new TripAdvImage[vec.size()] );
    }

    /**
     * Every lookup uses a get method, which throws on a missing key, and one catch covers the
     * whole block. The first missing field therefore stops parsing, but the partly filled object
     * is still returned. For example, if "large" is absent, the small, thumbnail and original
     * fields are set, while large, medium, caption, date and user keep their defaults of 0 or
     * null.
     */
    public static TripAdvImage parseJson( final JSONObject jObj )
    {
        TripAdvImage ret = new TripAdvImage();

        try
        {
            // images
            JSONObject photos = jObj.getJSONObject( "images" );

            // small
            JSONObject small = photos.getJSONObject( "small" );
            ret.smallWidth = small.getInt( "width" );
            ret.smallHeight = small.getInt( "height" );
            ret.smallUrl = small.getString( "url" );

            // thumbnail
            JSONObject thumb = photos.getJSONObject( "thumbnail" );
            ret.thumbnailWidth = thumb.getInt( "width" );
            ret.thumbnailHeight = thumb.getInt( "height" );
            ret.thumbnailUrl = thumb.getString( "url" );

            // original
            JSONObject original = photos.getJSONObject( "original" );
            ret.originalWidth = original.getInt( "width" );
            ret.originalHeight = original.getInt( "height" );
            ret.originalUrl = original.getString( "url" );

            // large
            JSONObject large = photos.getJSONObject( "large" );
            ret.largeWidth = large.getInt( "width" );
            ret.largeHeight = large.getInt( "height" );
            ret.largeUrl = large.getString( "url" );

            // medium
            JSONObject medium = photos.getJSONObject( "medium" );
            ret.mediumWidth = medium.getInt( "width" );
            ret.mediumHeight = medium.getInt( "height" );
            ret.mediumUrl = medium.getString( "url" );

            ret.caption = jObj.getString( "caption" );

            // The pattern has no zone field, so the text is read in the device's default time
            // zone. DateFormat.parse(String) does not need to consume the whole string, so any
            // trailing zone text after the seconds is ignored rather than rejected.
            SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.US );

            // Date failures are caught here so that a missing or malformed "published_date" leaves
            // publishedDate null without skipping the user fields that follow.
            try
            {
                ret.publishedDate = format.parse( jObj.getString( "published_date" ) );
            }
            catch ( ParseException e )
            {
            }
            catch ( JSONException e )
            {
            }

            // getJSONObject throws when "user" or "user_location" is absent. Either case ends the
            // parse in the outer catch, leaving the remaining user fields null.
            JSONObject user = jObj.getJSONObject( "user" );
            if ( user != null )
            {
                ret.userName = user.getString( "username" );
                JSONObject userLocation = user.getJSONObject( "user_location" );

                if ( userLocation != null )
                {
                    ret.userLocation = userLocation.getString( "name" );
                }
            }

        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes null as 0 so that readDate can turn it back into null. As a result, a Date of exactly
     * epoch 0 also comes back as null.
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
     * Each key written here has to match the key read in unmarshall for the same field. The width
     * and height values go in as ints and the URLs as strings.
     */
    @Override
    public byte[] marshall()
    {
        DataBlobStream items = new DataBlobStream();

        items.write( "sWidth", this.smallWidth );
        items.write( "sHeight", this.smallHeight );
        items.write( "sUrl", this.smallUrl );

        items.write( "tWidth", this.thumbnailWidth );
        items.write( "tHeight", this.thumbnailHeight );
        items.write( "tUrl", this.thumbnailUrl );

        items.write( "oWidth", this.originalWidth );
        items.write( "oHeight", this.originalHeight );
        items.write( "oUrl", this.originalUrl );

        items.write( "mWidth", this.mediumWidth );
        items.write( "mHeight", this.mediumHeight );
        items.write( "mUrl", this.mediumUrl );

        items.write( "lWidth", this.largeWidth );
        items.write( "lHeight", this.largeHeight );
        items.write( "lUrl", this.largeUrl );

        items.write( "caption", this.caption );

        writeDate( items, "publishedDate", this.publishedDate );


        items.write( "userName", this.userName );

        items.write( "userLocation", this.userLocation );



        return items.marshall();
    }


    /**
     * Mirrors writeDate: a stored 0 yields null, and any other value becomes a Date with those
     * milliseconds.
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
     * Reads each field back by the key marshall wrote it under. The int keys must be read with
     * readInt, the strings with readString and the date through readDate.
     */
    @Override
    public void unmarshall( byte[] blob )
    {
        DataBlobStream items = new DataBlobStream( blob );

        this.smallWidth = items.readInt( "sWidth" );
        this.smallHeight = items.readInt( "sHeight" );
        this.smallUrl = items.readString( "sUrl" );

        this.thumbnailWidth = items.readInt( "tWidth" );
        this.thumbnailHeight = items.readInt( "tHeight" );
        this.thumbnailUrl = items.readString( "tUrl" );

        this.originalWidth = items.readInt( "oWidth" );
        this.originalHeight = items.readInt( "oHeight" );
        this.originalUrl = items.readString( "oUrl" );

        this.largeWidth = items.readInt( "lWidth" );
        this.largeHeight = items.readInt( "lHeight" );
        this.largeUrl = items.readString( "lUrl" );

        this.mediumWidth = items.readInt( "mWidth" );
        this.mediumHeight = items.readInt( "mHeight" );
        this.mediumUrl = items.readString( "mUrl" );
        
        this.caption = items.readString( "caption" );

        this.publishedDate = readDate( items, "publishedDate" );

        this.userName = items.readString( "userName" );

        this.userLocation = items.readString( "userLocation" );

    }

    
    
    /**
     * Builds an empty instance and fills it through the inherited readFromParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<TripAdvImage>()
    {
        public TripAdvImage createFromParcel( Parcel p )
        {
            TripAdvImage ret = new TripAdvImage();
            ret.readFromParcel( p );
            return ret;
        }

        public TripAdvImage[] newArray( int size )
        {
            return new TripAdvImage[size];
        }
    };

}
