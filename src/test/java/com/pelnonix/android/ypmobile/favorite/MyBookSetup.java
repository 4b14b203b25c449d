package com.pelnonix.android.ypmobile.favorite;

import com.pelnonix.android.ypmobile.data.Business;
import com.pelnonix.android.ypmobile.data.BusinessImpression;
import com.pelnonix.android.ypmobile.task.favorite.MyBookBusinessesAddTask;
import com.pelnonix.android.ypmobile.task.favorite.MyBookCollectionsAddTask;
import device.Device;

/** Fills the signed-in user's MyBook through the app's own MyBook tasks, as saving from a business page does. */
final class MyBookSetup {
  private MyBookSetup() {}

  static void save(Device device, String ypid, String... collections) throws Exception {
    Business business = new Business();
    business.impression = new BusinessImpression();
    business.impression.ypId = ypid;
    MyBookBusinessesAddTask task = new MyBookBusinessesAddTask(device.app);
    task.setBusiness(business);
    if (collections.length > 0) task.setCollections(collections);
    task.execute();
  }

  /** Creates a collection; returns its code. */
  static String collection(Device device, String name) throws Exception {
    MyBookCollectionsAddTask task = new MyBookCollectionsAddTask(device.app);
    task.setName(name);
    return task.execute().getJSONObject("collection").getString("code");
  }
}
