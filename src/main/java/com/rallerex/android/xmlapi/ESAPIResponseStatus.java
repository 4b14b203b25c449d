/*
 * Holds the outcome of parsing an API response: a numeric code, a success flag that starts true,
 * and errors collected one at a time. getStatus copies these into a new dictionary under "code",
 * "isSuccessful" and "errors".
 */
package com.rallerex.android.xmlapi;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class ESAPIResponseStatus
{
  private int _code;
  private List<Exception> _errors;
  private boolean _successful = true;

  public void setCode(int code)
  {
    this._code = code;
  }

  public int getCode()
  {
    return this._code;
  }

  public void setSuccessful(boolean successful)
  {
    this._successful = successful;
  }

  public boolean isSuccessful()
  {
    return this._successful;
  }

  public void setErrors(List<Exception> errors)
  {
    this._errors = errors;
  }

  public List<Exception> getErrors()
  {
    return this._errors;
  }

  public void addError(Exception exception)
  {
    List<Exception> errors = getErrors();
    // The list is created on first use, so getErrors returns null until an error is added or a
    // list is set.
    if (errors == null)
    {
      errors = new ArrayList<Exception>();
      setErrors(errors);
    }
    errors.add(exception);
  }

  public Dictionary<String, Object> getStatus()
  {
    Hashtable<String, Object> status = new Hashtable<String, Object>();

    status.put("code", Integer.valueOf(getCode()));
    status.put("isSuccessful", Boolean.valueOf(isSuccessful()));

    // Hashtable rejects null values, so "errors" is put only once a list exists.
    if (this._errors != null)
      status.put("errors", this._errors);
    return status;
  }
}
