/*
 * Reads the remote all-purpose flag settings and returns the integer stored under this app's
 * package name. As a side effect, it stores the COVID-19 message flag in the app session.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;

import org.json.JSONObject;

public class MarketVersionTask extends Task<Integer>
{
    /**
     * Set by the constructor and read by the static parse, so an instance must be built before
     * parse is called.
     */
    private static String packageName;

    private SyndicationTask m_task;

    public MarketVersionTask(final Context context)
    {

        packageName = context.getPackageName();

        m_task = new SyndicationTask(context);
        m_task.setPath("v2/consumer/admin3/settings/hot/all_purpose_flag");
    }

    @Override
    public Integer execute() throws Exception
    {
        return parse(m_task.execute());
    }

    /**
     * Missing entries fall back to defaults, version 0 and message flag false, so an empty object
     * returns 0 and turns the message off.
     */
    public static int parse(final JSONObject j)
    {
        int version = 0;
        boolean enableCOVID19Msg;
        JSONObject jsonObject;
        jsonObject = j.optJSONObject(packageName);
        if (jsonObject != null)
        {
            version = jsonObject.optInt("integer_value", 0);
        }

        jsonObject = j.optJSONObject("ypm_enable_covid_19_msg");
        if (jsonObject != null)
        {
            enableCOVID19Msg = jsonObject.optBoolean("flag", false);
        }
        else
        {
            enableCOVID19Msg = false;
        }
        Data.appSession().setEnableCOVID19Message(enableCOVID19Msg);

        return version;
    }
}
