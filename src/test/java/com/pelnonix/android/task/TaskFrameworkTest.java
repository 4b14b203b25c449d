/*
 * Runs HttpTask, CacheHttpTask and CachedHttpTask against a JDK HttpServer on loopback, and runs
 * DialogTask end to end through ResultActivity and DialogActivity under Robolectric. The HTTP test
 * counts requests to tell network answers from cached ones, and the server echoes the query so
 * each URI gets a different body. In the dialog test DialogTask blocks on a background thread
 * while this thread idles the main looper, builds each started activity from its intent and
 * delivers the result back by hand.
 */
package com.pelnonix.android.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.pelnonix.android.app.DialogActivity;
import com.pelnonix.android.app.ResultActivity;
import com.pelnonix.android.ypmobile.dialog.QuickSearchDuplicateDialog;
import com.pelnonix.android.ypmobile.exception.HttpTaskResponseException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** HttpTask with its cache tasks against a loopback server, and a dialog through DialogTask. */
@RunWith(RobolectricTestRunner.class)
public class TaskFrameworkTest {

  @Test
  public void fetchesOverHttpAndServesTheCachedCopyWhenTheServerIsGone() throws Exception {
    // Counts requests the server really receives; only the first execute is expected to reach it.
    AtomicInteger hits = new AtomicInteger();
    // Port 0 lets the system choose a free port, read back below through getAddress; a backlog of
    // 0 takes the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/search", exchange -> {
      hits.incrementAndGet();
      // The body echoes the raw query, so the pizza request gets {"term":"term=pizza"} and a tacos
      // request would get a different body.
      byte[] body = ("{\"term\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    String host = "http://127.0.0.1:" + server.getAddress().getPort();
    // One file backs both cache tasks and both URIs; whether a copy is served depends on the URI
    // it was stored for, not on the file existing.
    File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "http/search.bin");

    HttpTask pizza = new HttpTask(host, "search");
    pizza.setParam("term", "pizza");
    // With the server up, CacheHttpTask fetches from the network, returns the body and writes the
    // copy to the cache file.
    byte[] fresh = new CacheHttpTask(pizza, cache).execute();
    assertEquals("{\"term\":\"term=pizza\"}", new String(fresh, StandardCharsets.UTF_8));
    assertEquals(1, hits.get());
    assertTrue(cache.isFile());

    // Stops at once with no grace period, so every later request fails to connect.
    server.stop(0);

    // Network first: the request fails, the copy stored for this very URI is served.
    assertArrayEquals(fresh, new CacheHttpTask(pizza, cache).execute());
    // Cache first: served without a request.
    assertArrayEquals(fresh, new CachedHttpTask(pizza, cache).execute());
    // Another URI has no stored copy, so the network error comes through.
    HttpTask tacos = new HttpTask(host, "search");
    // Same host and path but a different query, hence a different URI with no stored copy although
    // the cache file exists.
    tacos.setParam("term", "tacos");
    try {
      new CacheHttpTask(tacos, cache).execute();
      fail("no server and no cached copy");
    } catch (java.io.IOException expected) {
    }
    // Still 1: the first execute was the only request the server answered.
    assertEquals(1, hits.get());
  }

  @Test
  public void anErrorWithoutABodyStillReportsItsStatus() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/gone", exchange -> {
      // A length of -1 tells HttpServer that the response has no body.
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
    });
    server.start();
    try {
      new HttpTask("http://127.0.0.1:" + server.getAddress().getPort(), "gone").execute();
      fail("404");
    } catch (HttpTaskResponseException e) {
      assertEquals(404, e.getStatusCode());
      // With no body the error text is an empty string, not null.
      assertEquals("", e.getError());
    } finally {
      // Stopping in finally releases the port even when an assertion above fails.
      server.stop(0);
    }
  }

  @Test
  public void dialogTaskShowsTheDialogInDialogActivityAndReturnsTheButton() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    DialogTask task = new DialogTask(host);
    task.setDialog(QuickSearchDuplicateDialog.class);
    Bundle args = new Bundle();
    args.putString("term", "pizza");
    task.setArguments(args);
    // execBG runs the task off the main thread; the Future completes with the id of the button the
    // user pressed.
    Future<Integer> button = Tasks.execBG(task);

    // DialogTask waits on a background thread; the UI steps run here, on the main looper.
    Intent toResult = nextStarted(host);
    assertEquals(ResultActivity.class.getName(), toResult.getComponent().getClassName());
    // Robolectric does not launch started activities itself, so each one is built from the intent
    // captured from the activity that started it.
    ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class, toResult).setup();
    Intent toDialog = shadowOf(result.get()).getNextStartedActivityForResult().intent;
    assertEquals(DialogActivity.class.getName(), toDialog.getComponent().getClassName());
    ActivityController<DialogActivity> dialogHost = Robolectric.buildActivity(DialogActivity.class, toDialog).setup();

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("You already have a quick search for \"pizza\".", shadowOf(dialog).getMessage().toString());
    // Pressing neutral should end the dialog; the idle below runs the click handler, which
    // finishes DialogActivity.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(dialogHost.get().isFinishing());

    // Hands DialogActivity's result code and intent back to ResultActivity as the system would;
    // without this the Future would never complete.
    shadowOf(result.get()).receiveResult(toDialog,
        shadowOf(dialogHost.get()).getResultCode(), shadowOf(dialogHost.get()).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
    // The 5 second timeout makes a background wait that never ends fail the test instead of
    // hanging it.
    assertEquals(DialogInterface.BUTTON_NEUTRAL, (int) button.get(5, TimeUnit.SECONDS));
  }

  /**
   * Up to 500 rounds of idling the main looper then sleeping 10 ms, about 5 seconds, returning the
   * first intent the activity started; idling each round runs the main-thread work the background
   * thread has posted.
   */
  private static Intent nextStarted(Activity activity) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent intent = shadowOf(activity).getNextStartedActivity();
      if (intent != null) return intent;
      Thread.sleep(10);
    }
    // Fails instead of returning null, so callers can use the intent without a check.
    throw new AssertionError("nothing started");
  }
}
