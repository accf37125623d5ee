/*
 * Drives LauncherActivity under Robolectric from an intent to the app it starts. Each test builds
 * the launcher with an app URL: a LoadRequest extra, an asset URL, a closed port, a local
 * HttpServer or a FolderServer folder. The test then pumps the main looper with await until the
 * launcher has started a TabrisActivity or shows its connection-failed title. Started intents are
 * run in a TabrisActivity, and its developer console is read back line by line. The banner timing
 * checks depend on advancing the looper clock by hand with idleFor.
 */
package com.eclipsesource.tabris.js.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eclipsesource.tabris.android.HttpUtil;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.util.StringUtil;
import com.eclipsesource.tabris.js.launcher.utils.LauncherApp;
import com.eclipsesource.tabris.js.launcher.utils.LoadRequest;
import com.eclipsesource.tabris.js.launcher.utils.Preferences;
import com.eclipsesource.tabris.start.FolderServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

  private final Application application = RuntimeEnvironment.getApplication();

  @Test
  public void launchesFromUrlWithHeadersThroughCacheAndRunsTabrisEntry() throws Exception {
    // The HttpServer handler adds to this list on the server's own thread while the test reads it,
    // hence the synchronized wrapper.
    List<String> requests = Collections.synchronizedList(new ArrayList<>());
    String script = StringUtil.toString(application.getAssets().open("app/app.js"));
    // package.json names lib/start.js in its tabris field, so the launcher is expected to follow
    // that field to the entry script; any other path gets a 404.
    String url = serve(null, requests, "/app/package.json", "{\"tabris\": \"lib/start.js\"}", "/app/lib/start.js", script);
    LoadRequest request = new LoadRequest(url + "app/");
    request.addHeader("X-Token", "t1");
    request.setUseRequestCache(true);

    ActivityController<LauncherActivity> launcher = launch(new Intent(application, LauncherActivity.class).putExtra("loadRequest", request));

    String agent = HttpUtil.getUserAgent(application);
    // Each logged entry is path, User-Agent and X-Token, so this checks the request order, the
    // app's user agent and the custom header on both requests.
    assertEquals(List.of("/app/package.json " + agent + " t1", "/app/lib/start.js " + agent + " t1"), requests);
    // OkHttp's cache counted both requests, which shows they went through the cached client.
    assertEquals(2, LauncherApp.getOkHttpClientWithCache().getCache().getRequestCount());
    ShadowActivity.IntentForResult started = shadowOf(launcher.get()).getNextStartedActivityForResult();
    assertTrue(started.intent.getBooleanExtra("devMode", false));
    // The console line holds the base URL without the trailing slash of the request: app rather
    // than app/.
    assertEquals(List.of("LOG started from " + url + "app"), console(run(started.intent)));
  }

  @Test
  public void launchesAppFromAssets() {
    ActivityController<LauncherActivity> launcher = launch(intent("file:///android_asset/app"));

    Intent started = shadowOf(launcher.get()).getNextStartedActivity();
    assertEquals(List.of("LOG started from file:///android_asset/app"), console(run(started)));
  }

  @Test
  public void failedLoadShowsErrorAtOnceAndRestarts() throws Exception {
    // commit writes synchronously, so auto start is already on when the launcher is created.
    PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean(Preferences.PREF_AUTO_START, true).commit();
    // Nothing listens on port 1.
    Intent intent = intent("http://127.0.0.1:1/");
    LauncherActivity launcher = launch(intent).get();
    // After only 500 ms the banner must already be in place (translation 0) with the failure text,
    // so the error is not held back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

    assertEquals(0, launcher.findViewById(R.id.loading_indicator).getTranslationY(), 0);
    assertEquals(launcher.getString(R.string.loading_indicator_connection_failed), text(launcher, R.id.loading_indicator_title));
    assertTrue(text(launcher, R.id.loading_indicator_description).contains("127.0.0.1:1"));
    // After another 5.5 s (6 s in all) with auto start on, the launcher finishes and starts itself
    // again with the same data URI.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
    assertTrue(launcher.isFinishing());
    assertEquals(intent.getData(), shadowOf(launcher).getNextStartedActivity().getData());
  }

  @Test
  public void errorAfterBannerAppearedShowsAndHidesAfterFiveSeconds() throws Exception {
    // Holds every server response until counted down, so the launcher stays in its connecting
    // state.
    CountDownLatch gate = new CountDownLatch(1);
    // Built directly rather than through launch, whose await would spin until its deadline while
    // the gate holds the response; serve gets no pairs, so every path answers 404.
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent(serve(gate, new ArrayList<>()))).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    View banner = launcher.findViewById(R.id.loading_indicator);
    assertEquals(0, banner.getTranslationY(), 0);
    assertEquals(launcher.getString(R.string.loading_indicator_status_connecting), text(launcher, R.id.loading_indicator_title));

    gate.countDown();
    await(launcher);
    assertEquals(launcher.getString(R.string.loading_indicator_connection_failed), text(launcher, R.id.loading_indicator_title));
    assertTrue(text(launcher, R.id.loading_indicator_description).startsWith("Could not load file package.json."));
    assertEquals(0, banner.getTranslationY(), 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
    // Hidden means moved up by its own height, and the error alone has not finished the launcher.
    assertEquals(-banner.getHeight(), banner.getTranslationY(), 0);
    assertFalse(launcher.isFinishing());
  }

  @Test
  public void appAskingToReloadComesBackFromItsUrl() throws Exception {
    // A fresh temp folder served by FolderServer; its first app.js asks tabris.App to reload
    // through the client bridge.
    File folder = Files.createTempDirectory("app").toFile();
    write(folder, "package.json", "{\"main\": \"app.js\"}");
    write(folder, "app.js", "tabris._client.call('tabris.App', 'reload', {});");
    String url = FolderServer.serve(folder);
    ActivityController<LauncherActivity> launcher = launch(intent(url));
    ShadowActivity.IntentForResult started = shadowOf(launcher.get()).getNextStartedActivityForResult();
    TabrisActivity first = run(started.intent);
    assertTrue(first.isFinishing());

    // The file is rewritten before the result is delivered, so the reload must fetch app.js again
    // to show the new script.
    write(folder, "app.js", "console.log('reloaded');");
    // Hands the finished TabrisActivity's result code and intent back to the launcher as the
    // answer to the intent it started for result.
    shadowOf(launcher.get()).receiveResult(started.intent, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
    // Pausing and resuming takes the launcher through onResume after the result, as on a device,
    // before waiting for the next start.
    await(launcher.pause().resume().get());

    assertEquals(List.of("LOG reloaded"), console(run(shadowOf(launcher.get()).getNextStartedActivity())));
  }

  private Intent intent(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url), application, LauncherActivity.class);
  }

  private static ActivityController<LauncherActivity> launch(Intent intent) {
    ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
    await(controller.get());
    return controller;
  }

  private static TabrisActivity run(Intent intent) {
    TabrisActivity activity = Robolectric.buildActivity(TabrisActivity.class, intent).setup().get();
    // Runs the tasks the started activity posted, so the script's console output reaches the
    // developer console before the test reads it.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** Serves path-content pairs on 127.0.0.1 (404 for others, after the gate opens), logging path, User-Agent and X-Token. */
  private static String serve(CountDownLatch gate, List<String> requests, String... pathContentPairs) throws Exception {
    // Port 0 lets the system pick a free port and backlog 0 uses the default, so servers from
    // several tests do not clash.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // The request is logged before the gate wait, so it shows up even while its response is
      // held.
      requests.add(path + " " + exchange.getRequestHeaders().getFirst("User-Agent") + " " + exchange.getRequestHeaders().getFirst("X-Token"));
      int index = List.of(pathContentPairs).indexOf(path);
      try {
        if (gate != null) {
          gate.await();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      byte[] body = index < 0 ? new byte[0] : pathContentPairs[index + 1].getBytes(StandardCharsets.UTF_8);
      // A length of -1 tells HttpServer there is no body, as for the 404 here; 0 would mean a
      // chunked body of unknown length.
      exchange.sendResponseHeaders(index < 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  private static void write(File folder, String path, String content) throws Exception {
    Files.write(new File(folder, path).toPath(), content.getBytes(StandardCharsets.UTF_8));
  }

  private static String text(LauncherActivity activity, int id) {
    return ((TextView)activity.findViewById(id)).getText().toString();
  }

  private static List<String> console(TabrisActivity activity) {
    ListView list = (ListView)((ViewGroup)activity.findViewById(com.eclipsesource.tabris.android.R.id.developer_console)).getChildAt(0);
    List<String> lines = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      lines.add(list.getItemAtPosition(i).toString());
    }
    return lines;
  }

  /** Runs the main looper until the launcher has started an app or shows its error, at most 10 s. */
  private static void await(LauncherActivity launcher) {
    String failed = launcher.getString(R.string.loading_indicator_connection_failed);
    // A wall-clock deadline is used because loading runs on other threads, which idling the looper
    // alone does not advance.
    long deadline = System.currentTimeMillis() + 10000;
    while (shadowOf(launcher).peekNextStartedActivity() == null && !failed.equals(text(launcher, R.id.loading_indicator_title))
           && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      // Parks 5 ms between passes so those threads get time to post their results to the main
      // looper.
      LockSupport.parkNanos(5000000);
    }
  }

}
