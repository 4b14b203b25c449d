/*
 * Holds a question record with an id, a collection, the question text and a topic. There is no
 * JSON parser here, so callers set the fields and the record is persisted through a DataBlobStream
 * under the field names. The Parcelable creator builds an empty instance and fills it through
 * readFromParcel from DataBlob.
 */
package com.pelnonix.android.ypmobile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

public class MyBookQuestion extends DataBlob
{
  public String collection;
  public String id;
  public String question;
  public String topic;

  @Override
  public byte[] marshall()
  {
    DataBlobStream stream = new DataBlobStream();
    stream.write("id", this.id);
    stream.write("collection", this.collection);
    stream.write("question", this.question);
    stream.write("topic", this.topic);
    return stream.marshall();
  }

  @Override
  public void unmarshall(byte[] bytes)
  {
    // Reads use the same keys that marshall writes, so renaming a key means changing both methods
    // together.
    DataBlobStream stream = new DataBlobStream(bytes);
    this.id = stream.readString("id");
    this.collection = stream.readString("collection");
    this.question = stream.readString("question");
    this.topic = stream.readString("topic");
  }

  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MyBookQuestion>()
  {
    @Override
    public MyBookQuestion createFromParcel(Parcel parcel)
    {
      MyBookQuestion question = new MyBookQuestion();
      question.readFromParcel(parcel);
      return question;
    }

    @Override
    public MyBookQuestion[] newArray(int size)
    {
      return new MyBookQuestion[size];
    }
  };
}
