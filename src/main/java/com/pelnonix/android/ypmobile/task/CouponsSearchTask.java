/*
 * Builds a coupon search request on the consumer search path, adding the session user's token when
 * signed in, and parses the reply into a CouponsSearchResult. setSearchTerm decides the request
 * shape: a category search, a keyword search, or a switch to the find_listings_by_coupon path with
 * no query at all.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.CouponsSearchResult;
import com.pelnonix.android.ypmobile.data.Data;
import com.pelnonix.android.ypmobile.data.User;

public class CouponsSearchTask extends Task<CouponsSearchResult> {
  private SyndicationTask m_task;

  public CouponsSearchTask(Context context) {
    SyndicationTask syndicationTask = new SyndicationTask(context);
    this.m_task = syndicationTask;
    syndicationTask.setPath("v2/consumer/search");
    User user = Data.appSession().getUser();
    if ((user != null) && (user.isSignedInToYP())) {
      this.m_task.setParam("oauth_token", user.accessToken.token);
    }
  }

  /**
   * A category goes lowercased into uc[] and is restricted to coupon_flag:Y, while text goes
   * lowercased into q. With isCategory false, null or empty text only changes the path and adds no
   * query parameters. With isCategory true, searchTerm must not be null, since toLowerCase is
   * called on it.
   */
  public void setSearchTerm(String searchTerm, boolean isCategory) {
    if (isCategory) {
      this.m_task.setParam("coupon_search", "true");
      this.m_task.setParam("uc[]", searchTerm.toLowerCase());
      this.m_task.setParam("search_event", "true");
      this.m_task.setParam("f[]", "coupon_flag:Y");
    } else if ((searchTerm != null) && (!searchTerm.isEmpty())) {
      this.m_task.setParam("coupon_search", "true");
      this.m_task.setParam("q", searchTerm.toLowerCase());
      this.m_task.setParam("search_event", "true");
    } else {
      this.m_task.setPath("v2/consumer/business/find_listings_by_coupon");
    }
  }

  public void setLatitude(double latitude) {
    this.m_task.setParam("lat", String.valueOf(latitude));
  }

  public void setLongitude(double longitude) {
    this.m_task.setParam("lon", String.valueOf(longitude));
  }

  public void setOffset(int offset) {
    this.m_task.setParam("o", String.valueOf(offset));
  }

  public void setLimit(int limit) {
    this.m_task.setParam("h", String.valueOf(limit));
  }

  public void setRequestId(String requestId) {
    this.m_task.setParam("ypc[set_request_id]", requestId);
  }

  public CouponsSearchResult execute() throws Exception {
    return CouponsSearchResult.parse(this.m_task.execute());
  }
}
