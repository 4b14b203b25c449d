/*
 * Builds one HTTP tracking request for YPCST and runs it. The constructor creates an HttpTask for
 * the configured URL with the path "type/key" and sets the parameters common to every event: app
 * id, user agent, partner id, advertising id and do-not-track. Each setter stores one
 * event-specific query parameter under its short name, and execute delegates to the HttpTask.
 * Setters must be called before execute to be included.
 */
package com.pelnonix.android.ypmobile.log;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.util.SyndicationUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class YPCSTTask extends Task<byte[]> {
    /**
     * Static, so the user agent is built once from the first context passed in and shared by every
     * later task.
     */
    private static String m_userAgent;

    private HttpTask m_task;

    /**
     * Settings are read once at construction, so later changes to the URL, advertising id or
     * tracking limit do not reach an existing task. A type of x yields the path x followed by "/"
     * and the ypcst_key string.
     */
    public YPCSTTask(Context context, String type) {
        if (m_userAgent == null) {
            m_userAgent = SyndicationUtil.createUserAgent(context);
        }

        String url = Data.debugSettings().ypcstUrl().get();
        String yid = context.getString(R.string.ypcst_key);
        String partnerId = context.getString(R.string.syndication_partner_id);
        String idfa = Data.appSettings().advertisingId().get();
        boolean dnt = Data.appSettings().limitAdTracking().get();

        m_task = new HttpTask(url);
        m_task.setPath(type + "/" + yid);
        // setAid stores a value under this same parameter name.
        m_task.setParam("aid", "ypmandroid");
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setParam("ptid", partnerId);
        m_task.setParam("idfa", idfa);
        // Passed as a boolean through HttpTask's boolean overload of setParam.
        m_task.setParam("dnt", dnt);
    }

    public void setVisitorId(String visitorId) {
        m_task.setParam("vrid", visitorId);
    }

    public void setRequestId(String requestId) {
        m_task.setParam("rid", requestId);
    }

    /**
     * Covers parameter names that have no dedicated setter.
     */
    public void setParam(String name, String value) {
        m_task.setParam(name, value);
    }

    public void setCampaignId(String campaignId) {
        m_task.setParam("cmpid", campaignId);
    }

    public void setPage(String page) {
        m_task.setParam("v", page);
    }

    /**
     * The page number goes through the int overload of setParam.
     */
    public void setPageNumber(int page) {
        m_task.setParam("pn", page);
    }

    public void setSearchTerm(String searchTerm) {
        m_task.setParam("s", searchTerm);
    }

    public void setLinkType(String type) {
        m_task.setParam("lt", type);
    }

    public void setLinkId(String id) {
        m_task.setParam("linkid", id);
    }

    public void setPhoneExtensionId(String extensionId) {
        m_task.setParam("phone_extension_id", extensionId);
    }

    public void setAddressExtensionId(String extensionId) {
        m_task.setParam("address_extension_id", extensionId);
    }

    public void setLogoExtensionId(String extensionId) {
        m_task.setParam("display_image_extension_id", extensionId);
    }

    public void setYPId(String ypid) {
        m_task.setParam("ypid", ypid);
    }

    public void setListingId(String lid) {
        m_task.setParam("lid", lid);
    }

    public void setImpressionId(String iid) {
        m_task.setParam("iid", iid);
    }

    public void setModule(String moi) {
        m_task.setParam("moi", moi);
    }

    public void setPosition(String poi) {
        m_task.setParam("poi", poi);
    }

    public void setType(String type) {
        m_task.setParam("t", type);
    }

    public void setAid(String aid) {
        m_task.setParam("aid", aid);
    }

    public void setSearchRequestId(String rid) {
        m_task.setParam("srid", rid);
    }

    public void setItemId(String itid) {
        m_task.setParam("itid", itid);
    }

    public void setPresentationFeatures(String pf) {
        m_task.setParam("pf", pf);
    }

    public void setCP(String cp) {
        m_task.setParam("cp", cp);
    }

    public void setSGT(String sgt) {
        m_task.setParam("sgt", sgt);
    }

    public void setAutosuggestType(String type) {
        m_task.setParam("type", type);
    }

    public void setAutosuggestValue(String value) {
        m_task.setParam("value", value);
    }

    public void setRegVisitor(String regVisitor) {
        m_task.setParam("regvrid", regVisitor);
    }

    public void setNewVisitor(boolean newVisitor) {
        m_task.setParam("newvrid", newVisitor);
    }

    @Override
    public byte[] execute() throws Exception {
        return m_task.execute();
    }
}
