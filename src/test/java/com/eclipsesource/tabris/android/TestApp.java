package com.eclipsesource.tabris.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptMessageSender;
import com.eclipsesource.tabris.js.launcher.utils.LoadRequest;
import com.eclipsesource.tabris.js.launcher.utils.RemoteResourcesLoader;
import com.eclipsesource.tabris.start.FolderServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a JavaScript app in TabrisActivity for tests. The app's files are served from a temporary
 * folder on 127.0.0.1, loaded like the launcher loads them and started with the "javaScriptApp"
 * and "devMode" extras.
 * <p>
 * Ids an app can use: the display (the root view, R.id.display) is registered as
 * "rwt.widgets.Display"; a Shell created without "parent" goes into it, and other widgets name a
 * shell or composite as their "parent". The app object is "tabris.App", the device
 * "tabris.Device". For example:
 * <pre>
 * TestApp app = TestApp.start("app.js", "var c = tabris._client;"
 *     + "c.create('s1', 'rwt.widgets.Shell', {mode: 'maximized', visibility: true});"
 *     + "c.create('b1', 'rwt.widgets.Button', {parent: 's1', text: 'Go'});");
 * View button = app.view("b1");
 * </pre>
 */
public class TestApp {

  private final Intent intent;
  private final File folder;
  private final ActivityController<TabrisActivity> controller;

  private TestApp( Intent intent, File folder ) {
    this.intent = intent;
    this.folder = folder;
    // setup drives the activity through onResume; idle then lets booting finish.
    controller = Robolectric.buildActivity(TabrisActivity.class, intent).setup();
    idle();
  }

  /**
   * Starts an app made of the given files, given as path, content, path, content, ...; a missing
   * package.json is {"main": "app.js"}.
   */
  public static TestApp start( String... pathContentPairs ) {
    try {
      File folder = Files.createTempDirectory("app").toFile();
      // Written first, so a "package.json" among the pairs overwrites it.
      write(folder, "package.json", "{\"main\": \"app.js\"}");
      // Expects pairs; an odd count throws ArrayIndexOutOfBoundsException.
      for (int i = 0; i < pathContentPairs.length; i += 2) {
        write(folder, pathContentPairs[i], pathContentPairs[i + 1]);
      }
      // Loaded over HTTP with the launcher's loader, so tests go through the same loading path.
      LoadRequest request = new LoadRequest(FolderServer.serve(folder));
      RemoteResourcesLoader loader = new RemoteResourcesLoader(request, "TestApp");
      JavaScriptApp javaScriptApp = new JavaScriptApp(loader.getBaseUri().toString());
      javaScriptApp.addFiles(loader.load());
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabrisActivity.class)
          .putExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP, javaScriptApp)
          .putExtra("devMode", true);
      return new TestApp(intent, folder);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Writes a file of the app; a later start or restart serves it. */
  public static void write( File folder, String path, String content ) throws IOException {
    File file = new File(folder, path);
    // Creates the directories for nested paths such as "src/a.js".
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
  }

  /** Starts the same app again in a new activity, as the launcher's reload does. */
  public TestApp restart() {
    // A copy of the intent, so the new activity does not share the Intent object; the folder stays
    // the same.
    return new TestApp(new Intent(intent), folder);
  }

  public File folder() {
    return folder;
  }

  public TabrisActivity activity() {
    return controller.get();
  }

  public ActivityController<TabrisActivity> controller() {
    return controller;
  }

  /** The lines of the developer console, each "LEVEL message" (e.g. "LOG hello"). */
  public List<String> console() {
    List<String> result = new ArrayList<>();
    View consoleView = activity().findViewById(R.id.developer_console);
    ListAdapter entries = findList(consoleView).getAdapter();
    for (int i = 0; i < entries.getCount(); i++) {
      result.add(entries.getItem(i).toString());
    }
    return result;
  }

  private static ListView findList( View view ) {
    if (view instanceof ListView) {
      return (ListView)view;
    }
    // ListView is itself a ViewGroup, so the ViewGroup check below still reaches it.
    android.view.ViewGroup group = (android.view.ViewGroup)view;
    for (int i = 0; i < group.getChildCount(); i++) {
      if (group.getChildAt(i) instanceof android.view.ViewGroup) {
        ListView list = findList(group.getChildAt(i));
        if (list != null) {
          return list;
        }
      }
    }
    return null;
  }

  /** Runs JavaScript in the app's global scope and returns its completion value. */
  public Object eval( String js ) {
    JavaScriptMessageSender sender = (JavaScriptMessageSender)activity().getMessageSender();
    // The cast requires the activity's sender to be a JavaScriptMessageSender. The script is named
    // "eval" in its stack traces.
    Object result = sender.getV8Runtime().executeScript(js, "eval");
    // Idling applies whatever the script caused before the result is returned.
    idle();
    return result;
  }

  /**
   * Runs the main looper until nothing is left to run, waiting until no background work (network,
   * patches) has posted anything for 300 ms, at most 10 s.
   */
  public void idle() {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    long deadline = System.currentTimeMillis() + 10000;
    long quietSince = System.currentTimeMillis();
    // quietSince resets each time the looper has work. Work at 0 and 200 ms ends the loop at about
    // 500 ms.
    while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < deadline) {
      if (looper.isIdle()) {
        sleep();
      } else {
        looper.idle();
        quietSince = System.currentTimeMillis();
      }
    }
  }

  private static void sleep() {
    try {
      Thread.sleep(10);
    } catch (InterruptedException e) {
      // Restores the interrupt flag; idle keeps looping until it is quiet or the deadline passes.
      Thread.currentThread().interrupt();
    }
  }

  public <T> T object( String id, Class<T> type ) {
    return activity().getObject(id, type);
  }

  public View view( String id ) {
    return object(id, View.class);
  }

}
