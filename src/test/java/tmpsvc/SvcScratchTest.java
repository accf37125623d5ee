package tmpsvc;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.os.SystemClock;
import com.eclipsesource.tabris.android.TestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SvcScratchTest {
  @Test
  public void timing() {
    org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    TestApp app = TestApp.start("app.js", "var c = tabris._client;"
        + "['once', 'again', 'gone'].forEach(function(id) { c.create(id, 'tabris.Timer', {delay: 100, repeat: id !== 'once'});"
        + " tabris.on(id, 'Run', function() { console.log(id); }); c.call(id, 'start', {}); });");
    System.out.println("after start t=" + SystemClock.uptimeMillis() + " " + app.console());
    for (int i = 0; i < 70; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      System.out.println("t=" + SystemClock.uptimeMillis() + " runs=" + app.console());
    }
  }
}
