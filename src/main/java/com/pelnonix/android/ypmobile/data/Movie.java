/*
 * Builds a movie listing from JSON and carries it, together with its showtimes, ratings and ticket
 * affiliates, through a DataBlobStream and a Parcel. parse returns null unless there is a title
 * object and at least one showtime that Showtime.parse accepts. Ratings and affiliates are
 * optional and stay null when none of them parse. Each nested array is built by the parse method
 * of its element class, and unmarshall reads each array back with that same element class.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Movie extends DataBlob
{
  public String language = null;
  public MovieRating[] ratings = null;
  public String rootId = null;
  public Showtime[] showtimes = null;
  public String title = null;
  public MovieTicketAffiliates[] ticketAffiliates = null;
  public String movieId = null;
  public int runtime = 0;

  public static Movie parse(JSONObject object)
  {
    Movie movie = new Movie();
    JSONObject titleObject = object.optJSONObject("title");
    // Without a "title" object the entry is rejected before any other field is read.
    if (titleObject == null)
      return null;
    movie.title = titleObject.optString("text");
    if (movie.title == null)
      return null;
    movie.language = titleObject.optString("language");
    movie.movieId = object.optString("movie_id");
    movie.rootId = object.optString("root_id");
    // runtime falls back to 0 when "run_time" is missing or not numeric.
    movie.runtime = object.optInt("run_time");
    JSONArray showtimeArray = object.optJSONArray("showtimes");
    // A missing or empty showtimes array rejects the movie before any showtime is parsed.
    if ((showtimeArray == null) || (showtimeArray.length() == 0))
      return null;
    ArrayList showtimeList = new ArrayList(showtimeArray.length());
    for (int i = 0; i < showtimeArray.length(); i++)
    {
      JSONObject item = showtimeArray.optJSONObject(i);
      // Entries that are not objects, and entries for which Showtime.parse returns null, are
      // skipped. For example, three entries with one rejected give a showtimes array of two.
      if (item != null)
      {
        Showtime showtime = Showtime.parse(item);
        if (showtime != null)
          showtimeList.add(showtime);
      }
    }
    // A movie without any showtimes is dropped
    if (showtimeList.size() == 0)
      return null;
    movie.showtimes = (Showtime[])showtimeList.toArray(new Showtime[showtimeList.size()]);
    JSONArray ratingArray = object.optJSONArray("ratings");
    // Ratings are optional. A missing array, an empty array, or one where nothing parses leaves
    // ratings null instead of an empty array, and the movie is still returned.
    if ((ratingArray != null) && (ratingArray.length() > 0))
    {
      ArrayList ratingList = new ArrayList(ratingArray.length());
      for (int i = 0; i < ratingArray.length(); i++)
      {
        JSONObject item = ratingArray.optJSONObject(i);
        if (item != null)
        {
          MovieRating rating = MovieRating.parse(item);
          if (rating != null)
            ratingList.add(rating);
        }
      }
      if (ratingList.size() > 0)
        movie.ratings = (MovieRating[])ratingList.toArray(new MovieRating[ratingList.size()]);
    }
    JSONArray affiliateArray = object.optJSONArray("ticket_affiliates");
    // Affiliates follow the same rule as ratings: ticketAffiliates stays null unless at least one
    // entry parses.
    if ((affiliateArray != null) && (affiliateArray.length() > 0))
    {
      ArrayList affiliateList = new ArrayList(affiliateArray.length());
      for (int i = 0; i < affiliateArray.length(); i++)
      {
        JSONObject item = affiliateArray.optJSONObject(i);
        if (item != null)
        {
          MovieTicketAffiliates affiliates = MovieTicketAffiliates.parse(item);
          if (affiliates != null)
            affiliateList.add(affiliates);
        }
      }
      if (affiliateList.size() > 0)
        movie.ticketAffiliates = (MovieTicketAffiliates[])affiliateList.toArray(new MovieTicketAffiliates[affiliateList.size()]);
    }
    return movie;
  }

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("title", this.title);
    stream.write("language", this.language);
    stream.write("movieId", this.movieId);
    stream.write("rootId", this.rootId);
    stream.write("runtime", this.runtime);
    stream.write("showtimes", this.showtimes);
    stream.write("ratings", this.ratings);
    stream.write("ticketAffiliates", this.ticketAffiliates);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    // Reads mirror the writes in marshall key by key, so a new field needs both a write and a read
    // under the same key.
    DataBlobStream stream = new DataBlobStream(bytes);
    this.title = stream.readString("title");
    this.language = stream.readString("language");
    this.movieId = stream.readString("movieId");
    this.rootId = stream.readString("rootId");
    this.runtime = stream.readInt("runtime");
    this.showtimes = stream.readDataBlobArray("showtimes", Showtime.class);
    this.ratings = stream.readDataBlobArray("ratings", MovieRating.class);
    this.ticketAffiliates = stream.readDataBlobArray("ticketAffiliates", MovieTicketAffiliates.class);
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<Movie>()
  {
    @Override
    public Movie createFromParcel(Parcel parcel)
    {
      Movie movie = new Movie();
      movie.readFromParcel(parcel);
      return movie;
    }

    @Override
    public Movie[] newArray(int size)
    {
      return new Movie[size];
    }
  };
}
