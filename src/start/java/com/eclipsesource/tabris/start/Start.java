package com.eclipsesource.tabris.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.js.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in the folder named by -Dapp through the launcher, inside Robolectric: serves the
 * folder, starts LauncherActivity with its URL, follows the TabrisActivity it starts, runs the main
 * looper until the app settles, then prints the console lines and the view tree and writes
 * screen.png into the build directory.
 * <pre>
 * mvn -q test -Dtest=Start -Dapp=examples/hello -Dsurefire.failIfNoSpecifiedTests=false
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    String app = System.getProperty("app");
    // Checked before the server starts, so a wrong folder fails at once.
    if (app == null || !new File(app, "package.json").isFile()) {
      throw new IllegalArgumentException("-Dapp must name an app folder with a package.json, not " + app);
    }
    Uri url = Uri.parse(FolderServer.serve(new File(app)));
    Intent intent = new Intent(Intent.ACTION_VIEW, url, RuntimeEnvironment.getApplication(), LauncherActivity.class);
    // setup runs through onResume, which launches the request from the intent.
    LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    String failed = launcher.getString(R.string.loading_indicator_connection_failed);
    long deadline = System.currentTimeMillis() + 20000;
    // Stops when the launcher has started an activity, when the indicator title shows the
    // connection-failed text, or after 20 s.
    while (shadowOf(launcher).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline
           && !failed.equals(text(launcher, R.id.loading_indicator_title))) {
      // Idling delivers the result broadcast from the loader thread; the sleep gives that thread
      // time to run.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Unlike peek, this takes the intent off the list.
    Intent started = shadowOf(launcher).getNextStartedActivity();
    if (started == null) {
      // The indicator's title and description report why nothing was started, including the
      // timeout case.
      throw new IllegalStateException(text(launcher, R.id.loading_indicator_title) + ": "
                                      + text(launcher, R.id.loading_indicator_description));
    }
    // Robolectric does not start the activity on its own, so it is built from the captured intent.
    TabrisActivity activity = Robolectric.buildActivity(TabrisActivity.class, started).setup().get();
    settle();
    System.out.println("Console:");
    ListView console = find(activity.findViewById(R.id.developer_console), ListView.class);
    for (int i = 0; i < console.getCount(); i++) {
      System.out.println("  " + console.getItemAtPosition(i));
    }
    System.out.println("Views:");
    print(activity, activity.findViewById(R.id.display), "  ");
    View screen = activity.getWindow().getDecorView();
    // Native graphics mode makes draw render real pixels into the bitmap.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // Two levels above robolectric.properties: "target/test-classes/robolectric.properties" puts
    // the file in "target".
    File png = new File(new File(Start.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "screen.png");
    try (OutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: " + png);
  }

  /** Runs the main looper until nothing, also no background work, has posted anything for 500 ms (at most 20 s). */
  private static void settle() throws InterruptedException {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    long deadline = System.currentTimeMillis() + 20000;
    long quietSince = System.currentTimeMillis();
    // quietSince resets each time the looper has work. Work at 0 and 300 ms ends the loop at about
    // 800 ms.
    while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < deadline) {
      if (looper.isIdle()) {
        Thread.sleep(10);
      } else {
        looper.idle();
        quietSince = System.currentTimeMillis();
      }
    }
  }

  private static String text(android.app.Activity activity, int id) {
    return ((TextView)activity.findViewById(id)).getText().toString();
  }

  private static <T> T find(View view, Class<T> type) {
    // Depth-first search that returns the first match in child order, or null.
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
      T found = find(((ViewGroup)view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** One line per view: class, registered id, bounds [x, y, width, height] in pixels, text. */
  private static void print(TabrisActivity activity, View view, String indent) {
    // Views without a registered object are printed without an id.
    RemoteObject remoteObject = activity.getRemoteObject(view);
    StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
    line.append(remoteObject == null ? "" : " #" + remoteObject.getId());
    line.append(" [").append(view.getLeft()).append(", ").append(view.getTop()).append(", ")
        .append(view.getWidth()).append(", ").append(view.getHeight()).append("]");
    if (view instanceof TextView) {
      line.append(" \"").append(((TextView)view).getText()).append("\"");
    }
    System.out.println(line);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
      print(activity, ((ViewGroup)view).getChildAt(i), indent + "  ");
    }
  }

}
