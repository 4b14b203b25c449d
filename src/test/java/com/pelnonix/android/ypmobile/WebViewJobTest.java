package com.pelnonix.android.ypmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.pelnonix.android.ypmobile.intent.WebViewIntent;
import device.Device;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-app web view loads a page of the local server; its ypapplink=mip link opens the business page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobTest {
  private Device device;

  @Before public void setUp() { device = new Device(0); }
  @After public void tearDown() { device.shutdown(); }

  @Test
  public void appLinkInAPageOpensTheBusiness() throws Exception {
    String page = device.server.url("web/listings/mip/1001");
    WebViewIntent intent = new WebViewIntent(device.app);
    intent.setTitle("Tony's Pizza");
    intent.setUrl(page);
    device.start(intent);
    WebView web = (WebView) device.find("webview_main");
    assertEquals(page, shadowOf(web).getLastLoadedUrl());

    // The user taps the page's link: the web view asks its client first, as a device's does.
    Matcher link = Pattern.compile("href=\"([^\"]*ypapplink=mip)\"").matcher(read(page));
    assertTrue(link.find());
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
    device.settle();
    assertTrue(device.top().getClass().getSimpleName().endsWith("BPPActivity"));
    assertTrue(device.shows("Tony's Pizza"));
  }

  /** Suggest an edit names the business of its path; its Done link ends the web view at the business page. */
  @Test
  public void suggestAnEditEndsOnTheBusinessPage() throws Exception {
    device.open("yp://mip/business/1001");
    device.settle();
    device.tap("bpp_suggest_an_edit");
    WebView web = (WebView) device.find("webview_main");
    String html = read(shadowOf(web).getLastLoadedUrl());
    assertTrue(html.contains("Suggest an edit for Tony's Pizza"));
    Matcher done = Pattern.compile("href=\"([^\"]*)\">Done").matcher(html);
    assertTrue(done.find());
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done.group(1)));
    device.settle();
    assertTrue(device.top().getClass().getSimpleName().endsWith("BPPActivity"));
  }

  private static String read(String url) throws Exception {
    try (InputStream in = new URL(url).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
