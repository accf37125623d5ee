/*
 * Each test starts a small JavaScript app through TestApp, which drives views via tabris._client
 * calls. It then inspects three things together: the Android views, the toolkit's object and
 * listener registries, and the console lines the app printed. Values in JavaScript are in dp. The
 * px and dp helpers convert through the toolkit's density factor, so assertions on view sizes
 * match on any screen density. Console lines carry a level prefix such as "LOG" or "WARNING", and
 * the assertions match on that prefix.
 */
package com.eclipsesource.tabris.android.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.view.ModifyListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisRelativeLayout;
import com.eclipsesource.tabris.android.internal.toolkit.view.TouchEventTouchListener;
import com.eclipsesource.tabris.client.core.ListenerRegistry;
import com.eclipsesource.tabris.client.core.ObjectRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The protocol layer, tried through NativeBridge by small apps that use
 * tabris._client with real operators.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

  /**
   * Shared prelude: a text view t1 and a text input i1, both parented to the Display, which the
   * tests below extend or reuse.
   */
  private static final String APP = "var c = tabris._client, D = 'rwt.widgets.Display';\n"
      + "c.create('t1', 'tabris.TextView', {parent: D, text: 'Hello', layoutData: {left: 10, top: 20, width: 100}});\n"
      + "c.create('i1', 'tabris.TextInput', {parent: D, message: 'Name', keyboard: 'email', autoCorrect: true});\n";

  @Test
  public void createRegistersTheViewPutsItIntoItsParentAndAppliesProperties() {
    TestApp app = TestApp.start("app.js", APP);

    TextView view = (TextView)app.view("t1");
    // The parent given as 'rwt.widgets.Display' resolves to the activity's view with id display.
    assertSame(app.activity().findViewById(R.id.display), view.getParent());
    assertEquals("tabris.TextView", registry(app).getObjectType("t1"));
    assertEquals("Hello", view.getText().toString());
    TabrisRelativeLayout.LayoutParams params = (TabrisRelativeLayout.LayoutParams)view.getLayoutParams();
    // layoutData numbers are dp: left 10 becomes 10 times the density factor in pixels, for
    // example 20 at a factor of 2.
    assertEquals(Integer.valueOf(px(app, 10)), params.leftMarginPixel);
    assertEquals(px(app, 100), params.width);
    EditText input = (EditText)app.view("i1");
    assertEquals("Name", input.getHint().toString());
    // The 'email' keyboard sets the email variation and autoCorrect adds a flag, so each is
    // checked with its own mask on the same input type.
    assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, input.getInputType() & InputType.TYPE_MASK_VARIATION);
    assertTrue((input.getInputType() & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0);
  }

  @Test
  public void setAndGetGoThroughThePropertyHandler() {
    // One set call carries many properties at once, and the array of get results is logged as one
    // JSON line that the last assertion matches.
    TestApp app = TestApp.start("app.js", APP
        + "c.set('t1', {text: '<b>Bold</b>', markupEnabled: true, foreground: [255, 0, 0, 255], alignment: 'right',"
        + " font: [['serif'], 20, false, false], maxLines: 2, opacity: 0.5, visibility: false, background: [0, 0, 255],"
        + " transform: {scaleX: 2}, data: {a: {b: true}}});\n"
        + "c.set('i1', {editable: false, keyboard: 'number'});\n"
        + "var r = [c.get('t1', 'text'), c.get('t1', 'foreground'), c.get('t1', 'alignment'), c.get('t1', 'font'),"
        + " c.get('t1', 'maxLines'), c.get('t1', 'opacity'), c.get('t1', 'visibility'), c.get('t1', 'background'),"
        + " c.get('t1', 'transform').scaleX, c.get('t1', 'data').a.b, c.get('i1', 'keyboard'), c.get('i1', 'editable')];\n"
        + "console.log(JSON.stringify(r));");

    TextView view = (TextView)app.view("t1");
    // With markupEnabled the view shows styled text without the tags, while get('text') below
    // still returns the markup as it was set.
    assertTrue(view.getText() instanceof Spanned);
    assertEquals("Bold", view.getText().toString());
    assertEquals(Color.RED, view.getCurrentTextColor());
    assertEquals(Gravity.RIGHT, view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    assertEquals(View.INVISIBLE, view.getVisibility());
    assertEquals(2f, view.getScaleX(), 0);
    // Expected values read back through get: background [0, 0, 255] comes back with alpha 255
    // appended, visibility false comes back as false, and transform.scaleX as 2.
    assertTrue(app.console().contains("LOG [\"<b>Bold</b>\",[255,0,0,255],\"right\",[[\"sans-serif\"],20,false,false],"
                                      + "2,0.5,false,[0,0,255,255],2,true,\"number\",false]"));
  }

  @Test
  public void backgroundImageIsLoadedAndSetLater() throws Exception {
    TestApp app = TestApp.start("app.js", APP);
    // The image is written into the app's folder first, so that the relative path 'bg.png' in
    // backgroundImage resolves to it.
    try (FileOutputStream out = new FileOutputStream(new File(app.folder(), "bg.png"))) {
      Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    app.eval("tabris._client.set('t1', {backgroundImage: ['bg.png', 4, 4]})");
    // Picasso delivers a loaded image after a delay, so the clock is moved on until it arrives.
    for (int i = 0; i < 20 && !(app.view("t1").getBackground() instanceof BitmapDrawable); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      app.idle();
    }

    // Up to 20 rounds of 300 ms, about 6 seconds of clock time, are allowed before this check.
    assertTrue(app.view("t1").getBackground() instanceof BitmapDrawable);
    assertEquals("bg.png", app.eval("tabris._client.get('t1', 'backgroundImage')[0]"));
  }

  @Test
  public void listenLetsNativeEventsReachTheHandlerAndReturnsItsResult() {
    TestApp app = TestApp.start("app.js", APP
        + "tabris.on('i1', 'modify', function(e) { console.log('modify ' + e.text); });\n"
        + "tabris.on('t1', 'Selection', function() { console.log('tapped'); return true; });");
    EditText input = (EditText)app.view("i1");
    View label = app.view("t1");

    // A change made on the native side fires modify and reaches the JavaScript handler.
    input.setText("typed");
    // Text set by the app itself must not fire modify, which the "from app" assertion below
    // checks.
    app.eval("tabris._client.set('i1', {text: 'from app'})");
    assertTrue(label.performClick());
    // notify returns the handler's return value, true here, so a second "tapped" is logged.
    assertTrue(app.activity().getRemoteObject("t1").notify("Selection"));
    // Turning both events off must drop the native listeners, so the later setText and notify
    // reach no handler.
    app.eval("tabris._client.listen('i1', 'modify', false); tabris._client.listen('t1', 'Selection', false)");
    input.setText("unheard");
    app.idle();

    assertTrue(app.console().contains("LOG modify typed"));
    assertFalse(app.console().contains("LOG modify from app"));
    assertFalse(app.console().contains("LOG modify unheard"));
    assertEquals(2, app.console().stream().filter("LOG tapped"::equals).count());
    // After listen(..., false) the click listener is removed from the view, not just muted.
    assertFalse(label.hasOnClickListeners());
    assertFalse(app.activity().getRemoteObject("t1").notify("Selection"));
    // A handler that throws still counts as handled. The error is logged with the event name and
    // the object id, and the app goes on.
    app.eval("tabris.on('t1', 'Selection', function() { null.foo(); })");
    assertTrue(label.performClick());
    assertTrue(app.console().stream().anyMatch(line -> line.startsWith("ERROR Error in Selection listener of t1: TypeError")));
  }

  @Test
  public void touchListenerStaysUntilAllTouchEventsAreOff() {
    TestApp app = TestApp.start("app.js", APP
        + "['touchstart', 'touchend'].forEach(function(e) { tabris.on('t1', e, function() { console.log(e); }); });\n"
        + "c.listen('t1', 'touchstart', false);");
    View label = app.view("t1");

    // The down and up events at (1,1) are 10 ms apart. Only touchend should be logged, because
    // touchstart was turned off in the app.
    label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    label.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    app.idle();
    // One touch listener serves all touch events, so it stays on the view while touchend is still
    // listened to.
    assertNotNull(listeners(app).getListener("t1", TouchEventTouchListener.class));
    app.eval("tabris._client.listen('t1', 'touchend', false)");

    assertFalse(app.console().contains("LOG touchstart"));
    assertTrue(app.console().contains("LOG touchend"));
    assertNull(listeners(app).getListener("t1", TouchEventTouchListener.class));
  }

  @Test
  public void layoutDataBindsToNeighborsPercentagesAndParentEdges() {
    // a sits at (10,10), 50 by 20. b binds its left and top to a, and its right to 25 percent of
    // the parent plus 10. e binds to the right and bottom edges of its parent.
    TestApp app = TestApp.start("app.js", "var c = tabris._client, D = 'rwt.widgets.Display';\n"
        + "c.create('a', 'tabris.TextView', {parent: D, layoutData: {left: 10, top: 10, width: 50, height: 20}});\n"
        + "c.create('b', 'tabris.TextView', {parent: D, layoutData: {left: ['a', 5], top: ['a', 0], right: [25, 10], height: 20}});\n"
        + "c.create('e', 'tabris.TextView', {parent: D, layoutData: {right: 10, bottom: 10, width: 30, height: 30}});");
    // Bounds come back in dp as [left, top, width, height].
    Object bounds = app.eval("JSON.stringify([tabris._client.get('b', 'bounds'), tabris._client.get('e', 'bounds')])");

    View display = app.activity().findViewById(R.id.display);
    int width = dp(app, display.getWidth());
    int height = dp(app, display.getHeight());
    // Worked example: a has left 10 and width 50, so its right edge is at 60, and 5 more gives b a
    // left of 65. b's top is a's bottom, 10 plus 20, giving 30. For a 360 dp wide display, b's
    // right edge is 360 - 90 - 10 = 260, so b's width is 195.
    int right = width - Math.round(width * 0.25f) - 10;
    // For e, left is width - 10 - 30 and top is height - 10 - 30.
    assertEquals("[[65,30," + (right - 65) + ",20],[" + (width - 40) + "," + (height - 40) + ",30,30]]", bounds);
  }

  @Test
  public void callReturnsTheResultAndDestroyRemovesObjectViewAndListeners() {
    // Both views are destroyed before the AppManager calls. call returns the operator's result to
    // JavaScript: false for an unknown app id, true for this test's own package.
    TestApp app = TestApp.start("app.js", APP + "tabris.on('i1', 'modify', function() {});\n"
        + "c.destroy('t1'); c.destroy('i1');\n"
        + "c.create('am', 'tabris.AppManager', {});\n"
        + "console.log(c.call('am', 'launch', {id: 'no.such.app'}), c.call('am', 'launch', {id: '"
        + app().getPackageName() + "'}));");

    assertTrue(app.console().contains("LOG false true"));
    View display = app.activity().findViewById(R.id.display);
    // Destroy clears the registry entry, the modify listener and the view from the display.
    assertNull(registry(app).getObjectType("t1"));
    assertNull(registry(app).getObjectType("i1"));
    assertNull(listeners(app).getListener("i1", ModifyListener.class));
    for (int i = 0; i < ((android.view.ViewGroup)display).getChildCount(); i++) {
      assertFalse(((android.view.ViewGroup)display).getChildAt(i) instanceof TextView);
    }
  }

  @Test
  public void failingCallsBecomeWarningsAndTheAppGoesOn() {
    // Each call is invalid in its own way: an unknown target, an unknown type, null properties, a
    // null event. Each one must only log a warning, so the final console.log still runs.
    TestApp app = TestApp.start("app.js", APP
        + "c.set('nope', {text: 'x'});\n"
        + "c.create('x', 'no.Such', {});\n"
        + "c.create('y', 'tabris.TextView', null);\n"
        + "c.listen('t1', null, true);\n"
        + "console.log('still running');");

    assertTrue(app.console().contains("WARNING Could not set properties (Reason: Unknown object \"nope\")"));
    assertTrue(app.console().contains("WARNING Could not create object \"no.Such\" (Reason: Unknown type \"no.Such\")"));
    assertTrue(app.console().contains("WARNING Could not create object \"tabris.TextView\" (Reason: properties must not be null)"));
    assertTrue(app.console().contains("WARNING Could not listen to event on tabris.TextView (Reason: event must not be null)"));
    assertTrue(app.console().contains("LOG still running"));
  }

  private static android.app.Application app() {
    return org.robolectric.RuntimeEnvironment.getApplication();
  }

  /**
   * The registries belong to the activity's widget toolkit, the same one the app's calls went
   * through.
   */
  private static ObjectRegistry registry(TestApp app) {
    return app.activity().getWidgetToolkit().getObjectRegistry();
  }

  private static ListenerRegistry listeners(TestApp app) {
    return app.activity().getWidgetToolkit().getListenerRegistry();
  }

  /**
   * dp to px through the toolkit's density factor. The dp helper below divides back.
   */
  private static int px(TestApp app, int dp) {
    return app.activity().getWidgetToolkit().multiplyByDensityFactor(dp);
  }

  private static int dp(TestApp app, int px) {
    return app.activity().getWidgetToolkit().divideByDensityFactor(px);
  }

}
