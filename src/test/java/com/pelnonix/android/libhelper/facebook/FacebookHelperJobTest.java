/*
 * Opens a web view screen through the Device harness, then hands its WebViewClient a share URL as
 * if the page had navigated there, and checks the toast that reports the post. The share URL
 * carries ypapplink=facebook plus name, description and link values, each passed through
 * Uri.encode so apostrophes, spaces and the nested query in link survive as single parameters. The
 * account is set before the Device is built and cleared after shutdown, so it does not carry into
 * other tests.
 */
package com.pelnonix.android.libhelper.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import device.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A page's Facebook share link goes through FacebookHelper's share dialog; its listener (the web view screen) confirms the post. */
@RunWith(RobolectricTestRunner.class)
public class FacebookHelperJobTest {
  private Device device;

  @Before public void setUp() {
    Device.setAccount("alice@example.com", "Alice Walker");
    device = new Device(0);
  }

  @After public void tearDown() {
    device.shutdown();
    Device.setAccount(null, null);
  }

  @Test
  public void sharedLinkIsConfirmedToTheListener() {
    WebViewIntent intent = new WebViewIntent(device.app);
    // The page comes from the harness server's URL, so the screen has a real page loaded when the
    // share link arrives.
    intent.setUrl(device.server.url("web/listings/mip/1001"));
    device.start(intent);
    WebView web = (WebView) device.find("webview_main");
    String share = device.server.url("web/share") + "?ypapplink=facebook&name=" + Uri.encode("Tony's Pizza")
        + "&description=" + Uri.encode("Best slice downtown") + "&link=" + Uri.encode(device.server.url("web/listings/mip/1001?ref=share"));
    // Calling the client directly skips real navigation; the client's override is what turns the
    // link into the share flow.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, share);
    // Lets the work posted by the share flow run, so the toast exists before it is read.
    device.settle();
    assertEquals("Shared on Facebook.", ShadowToast.getTextOfLatestToast());
  }
}
