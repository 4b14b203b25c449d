/*
 * Parses one theater day, meaning its calendar date and the movies showing, from JSON and carries
 * both through DataBlobStream. parse returns null for any day whose date cannot be read or that
 * yields no movie, so ShowtimesResult keeps only days with at least one movie.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;
import com.pelnonix.android.util.DataUtil;
import com.pelnonix.android.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TheaterDay extends DataBlob
{
	public static TheaterDay parse(JSONObject obj)
	{
		// Only a date is parsed, giving the start of that day in the formatter's default time
		// zone. Malformed text prints a stack trace and returns null.
		SimpleDateFormat sdFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		TheaterDay td = new TheaterDay();

		try
		{
			td.day = sdFmt.parse(JSONUtil.optString(obj, "day"));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}

		// Movies; a day without movies is discarded
		JSONArray movies = obj.optJSONArray("movies");
		if (movies != null)
		{
			ArrayList<Movie> moviesList = new ArrayList<Movie>(movies.length());
			for (int i = 0; i < movies.length(); i++)
			{
				JSONObject obj1 = movies.optJSONObject(i);
				if (obj1 != null)
				{
					Movie m = Movie.parse(obj1);
					if (m != null)
						moviesList.add(m);
				}
			}

			// A missing "movies" array, or one whose entries all fail Movie.parse or are not
			// objects, falls through to return null.
			if (moviesList.size() > 0)
			{
				td.movies = moviesList.toArray(new Movie[moviesList.size()]);
				return td;
			}
		}

		return null;
	}

	public Date day;
	public Movie[] movies;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public TheaterDay[] newArray(int size)
		{
			return new TheaterDay[size];
		}

		@Override
		public TheaterDay createFromParcel(Parcel source)
		{
			TheaterDay td = new TheaterDay();
			td.readFromParcel(source);

			return td;
		}
	};

	@Override
	public byte[] marshall()
	{
		DataBlobStream stream = new DataBlobStream();

		DataUtil.writeDate(stream, "day", day);

		stream.write("movies", movies);

		return stream.marshall();
	}

	@Override
	public void unmarshall(byte[] data)
	{
		DataBlobStream stream = new DataBlobStream(data);

		day = DataUtil.readDate(stream, "day");

		movies = stream.readDataBlobArray("movies", Movie.class);
	}

}
