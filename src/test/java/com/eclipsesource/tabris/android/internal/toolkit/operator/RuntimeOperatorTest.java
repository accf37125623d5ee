/*
 * Robolectric tests for the runtime objects tabris.App, tabris.Device, rwt.widgets.Display and
 * tabris.AppManager. Each test starts a TestApp script, drives the activity through its
 * controller, key events or configuration changes, and checks the results. Results come from
 * console lines starting with "LOG " and from the activity's shadow state. The patch test also
 * writes files to the patch directory and restarts the app to see which code it serves.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RuntimeOperatorTest {

  /**
   * log(id, events) prints each event name with the payload's orientation, or an empty string if
   * it has none. Each listener returns window.handled, so the script decides whether an event
   * counts as handled.
   */
  private static final String LOG_EVENTS = "function log(id, events) { events.forEach(function(e) {"
      + " tabris.on(id, e, function(p) { console.log(e, p.orientation || ''); return window.handled; }); }); }";

  @Test
  public void appGetsLifecycleEvents() {
    TestApp app = TestApp.start("app.js", LOG_EVENTS + "log('tabris.App', ['foreground', 'resume', 'pause', 'background', 'terminate']);");

    // start produced foreground and resume; pause, stop and destroy add pause, background and
    // terminate.
    app.controller().pause().stop().destroy();

    assertEquals(asList("LOG foreground", "LOG resume", "LOG pause", "LOG background", "LOG terminate"), logLines(app));
  }

  @Test
  public void backLeavesTheAppOnlyWhenTheAppDidNotHandleIt() {
    TestApp app = TestApp.start("app.js", LOG_EVENTS + "log('tabris.App', ['backnavigation']); window.handled = true;");

    back(app);
    // The listener returned true, so the app consumed back and the activity stays open.
    assertFalse(app.activity().isFinishing());
    app.eval("window.handled = false");
    back(app);

    // The second back is not handled, so it finishes the activity, and both presses were still
    // reported.
    assertTrue(app.activity().isFinishing());
    assertEquals(asList("LOG backnavigation", "LOG backnavigation"), logLines(app));
  }

  @Test
  public void appAnswersItsPropertiesAndReloads() {
    TestApp app = TestApp.start("app.js", "");
    String baseUrl = (String)app.eval("tabris._client.get('tabris.App', 'resourceBaseUrl')");

    assertTrue(baseUrl, baseUrl.startsWith("http://127.0.0.1:"));
    assertEquals(app.activity().getPackageName(), app.eval("tabris._client.get('tabris.App', 'id')"));
    assertEquals("0", app.eval("tabris._client.get('tabris.App', 'versionId')"));
    assertEquals(app.eval("tabris.version.split('.')[0]"), app.eval("tabris._client.get('tabris.App', 'tabrisJsVersion').split('.')[0]"));
    app.eval("tabris._client.call('tabris.App', 'reload', {})");
    ShadowActivity activity = shadowOf(app.activity());
    // Reload finishes the activity with result code 3 and hands back the base url as the url
    // extra.
    assertEquals(3, activity.getResultCode());
    assertEquals(baseUrl, activity.getResultIntent().getStringExtra("url"));
    assertTrue(app.activity().isFinishing());
  }

  @Test
  public void installedPatchServesTheAppFromTheNextStartOn() throws IOException {
    File patchDir = PatchManager.getPatchDir(RuntimeEnvironment.getApplication());
    // A leftover patch under a different folder "12" is written before start; the last assertion
    // shows it gets removed.
    TestApp.write(patchDir, "12/sha/1/app.js", "");
    TestApp app = TestApp.start("app.js", "console.log(require('./lib/text').text);", "lib/text.js", "exports.text = 'original';");
    // patch.zip sits in the app folder, so the app can fetch it from its own resourceBaseUrl.
    zip(new File(app.folder(), "patch.zip"), "patch.json", "{\"version\": 2}", "lib/text.js", "exports.text = 'patched';");

    app.eval("tabris.on('tabris.App', 'patchInstall', function(p) { console.log(p.success, p.error); });"
             + "tabris._client.call('tabris.App', 'installPatch', {url: tabris._client.get('tabris.App', 'resourceBaseUrl') + '/patch.zip'});");
    // Polls up to 50 idle rounds until the startup line and the patchInstall result have both been
    // logged.
    for (int i = 0; i < 50 && logLines(app).size() < 2; i++) {
      app.idle();
    }
    File brokenZip = new File(app.folder(), "broken.zip");
    zip(brokenZip, "lib/text.js", "exports.text = 'broken';");
    try (RandomAccessFile file = new RandomAccessFile(brokenZip, "rw")) {
      // Cutting the archive to 45 bytes makes the second install fail with a ZLIB error.
      file.setLength(45);
    }
    app.eval("tabris._client.call('tabris.App', 'installPatch', {url: tabris._client.get('tabris.App', 'resourceBaseUrl') + '/broken.zip'});");
    for (int i = 0; i < 50 && logLines(app).size() < 3; i++) {
      app.idle();
    }
    File appPatches = new File(patchDir, "0").listFiles()[0];
    // Only one patch is stored for the app after both install attempts.
    assertEquals(1, appPatches.list().length);
    // Adds a patch directory "1" next to the stored one; the restarted app still prints 'patched',
    // not this older text.
    TestApp.write(appPatches, "1/lib/text.js", "exports.text = 'older patch';");
    TestApp restarted = app.restart();

    // The successful install reports the content of patch.json and a null error; the failed one
    // reports null and the stream error.
    assertEquals(asList("LOG original", "LOG {\"version\": 2} null", "LOG null Unexpected end of ZLIB input stream"), logLines(app));
    assertEquals(asList("LOG patched"), logLines(restarted));
    assertFalse(new File(patchDir, "12").exists());
  }

  @Test
  public void deviceAnswersPropertiesAndFiresOrientationChange() {
    TestApp app = TestApp.start("app.js", LOG_EVENTS + "log('tabris.Device', ['orientationchange']);");
    String get = "tabris._client.get('tabris.Device', '%s')";

    assertEquals("Android", app.eval(String.format(get, "platform")));
    assertEquals(android.os.Build.MODEL, app.eval(String.format(get, "model")));
    assertEquals("en-US", app.eval(String.format(get, "language")));
    assertEquals(1.0, ((Number)app.eval(String.format(get, "scaleFactor"))).doubleValue(), 0);
    assertEquals("portrait-primary", app.eval(String.format(get, "orientation")));
    // Width under the default test configuration; it changes to 470 after rotation.
    assertEquals(320, app.eval(String.format(get, "screenWidth")));
    rotate(app);
    assertEquals(asList("LOG orientationchange landscape-primary"), logLines(app));
    assertEquals(470, app.eval(String.format(get, "screenWidth")));
  }

  @Test
  public void displayIsRegisteredAnswersBoundsAndFiresResize() {
    TestApp app = TestApp.start("app.js", LOG_EVENTS + "log('rwt.widgets.Display', ['Resize']);");
    // Bounds are read before the rotation, while the display is portrait, so height exceeds width.
    List<?> bounds = (List<?>)app.eval("tabris._client.get('rwt.widgets.Display', 'bounds')");

    rotate(app);

    assertEquals(asList(0, 0), bounds.subList(0, 2));
    assertTrue(bounds.toString(), (Integer)bounds.get(2) > 0 && (Integer)bounds.get(3) > (Integer)bounds.get(2));
    assertTrue(logLines(app).contains("LOG Resize"));
  }

  @Test
  public void appManagerLaunchesInstalledApps() {
    ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    // Registers a launcher activity for another package, so launch succeeds for it and fails for a
    // package with no such activity.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, filter);
    TestApp app = TestApp.start("app.js", "var c = tabris._client; c.create('m', 'tabris.AppManager', {});"
                                          + "console.log(c.call('m', 'launch', {id: 'com.example.other'}), c.call('m', 'launch', {id: 'com.example.none'}));");

    assertEquals(asList("LOG true false"), logLines(app));
    assertEquals(other, shadowOf(app.activity()).getNextStartedActivity().getComponent());
  }

  /**
   * Keeps only lines that start with "LOG "; trim drops the trailing space that an empty
   * orientation argument leaves.
   */
  private static List<String> logLines( TestApp app ) {
    List<String> result = new ArrayList<>();
    for (String line : app.console()) {
      if (line.startsWith("LOG ")) {
        result.add(line.trim());
      }
    }
    return result;
  }

  private static void back( TestApp app ) {
    // Back needs both a down and an up event; idle then lets the app's handling run.
    app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    app.idle();
  }

  private static void rotate( TestApp app ) {
    // Adds the landscape qualifier, and configurationChange delivers it to the running activity.
    RuntimeEnvironment.setQualifiers("+land");
    app.controller().configurationChange();
    app.idle();
  }

  /**
   * Takes path and content pairs, so the argument count must be even; each content is written as
   * UTF-8.
   */
  private static void zip( File file, String... pathContentPairs ) throws IOException {
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      for (int i = 0; i < pathContentPairs.length; i += 2) {
        zip.putNextEntry(new ZipEntry(pathContentPairs[i]));
        zip.write(pathContentPairs[i + 1].getBytes(StandardCharsets.UTF_8));
      }
    }
  }

}
