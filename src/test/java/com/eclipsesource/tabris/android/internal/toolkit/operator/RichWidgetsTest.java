/*
 * Robolectric tests that start a TestApp with a JavaScript program and drive its widgets through
 * the tabris._client create, set, call and get protocol. Each test then checks both the native
 * views and the events the script wrote to its log. Every test calls start first, because the
 * other helpers rely on the app and time fields it sets. log() reads and clears the recorded
 * events, js() evaluates script, and touch, drag and tap feed touch events to the activity while
 * advancing the shared time field and the main looper together. The tests cover the collection
 * view, browser, video, canvas drawing, packed operations, gesture recognizers and swipe widgets.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.view.CollectionView;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;
import com.eclipsesource.tabris.android.internal.toolkit.view.ScriptResultJsInterface;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisWindowJsInterface;
import com.eclipsesource.tabris.android.internal.toolkit.view.VideoHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RichWidgetsTest {

  /**
   * Parents a widget to the display with all four edges at 0, so it fills the whole window.
   */
  private static final String FILL = "parent: 'rwt.widgets.Display', layoutData: {left: 0, top: 0, right: 0, bottom: 0}";
  /**
   * Each logged entry is the event name followed by its JSON payload serialized with sorted keys,
   * so the tests can compare payloads as exact strings regardless of property order.
   */
  private static final String LOG = "function logAll(id, events) { events.forEach(function(ev) { tabris.on(id, ev, "
                                    + "function(e) { log.push(ev + ' ' + JSON.stringify(e, Object.keys(e).sort())); }); }); }\n";
  /**
   * Assigned by start; every other helper uses it.
   */
  private TestApp app;
  /**
   * Clock for synthetic touch events: seeded from uptimeMillis in start and advanced by each
   * touch.
   */
  private long time;

  private void start( String js ) {
    // c and log are defined before the logAll helper and the test script, so both can refer to
    // them.
    app = TestApp.start( "app.js", "window.c = tabris._client; window.log = [];\n" + LOG + js );
    time = SystemClock.uptimeMillis();
  }

  /**
   * Joins and empties the log in one evaluation, so each call returns only events since the
   * previous call, or an empty string if there were none.
   */
  private String log() {
    return String.valueOf( app.eval( "var s = log.join('\\n'); log = []; s" ) );
  }

  private Object js( String js ) {
    return app.eval( js );
  }

  /** Sends a touch in window coordinates through the activity, then lets dt ms pass. */
  private void touch( int action, float x, float y, long dt ) {
    // The current time serves as both down time and event time of the event.
    app.activity().dispatchTouchEvent( MotionEvent.obtain( time, time, action, x, y, 0 ) );
    // Advancing the event clock and the main looper by the same dt keeps event timestamps in line
    // with any delayed callbacks the views have scheduled, such as long-press timers.
    time += dt;
    shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( dt ) );
  }

  /**
   * Sends a down, steps evenly spaced moves and an up, each 10 ms apart; for example drag(100,
   * 100, 100, 300, 10) moves through y = 120, 140, ... 300.
   */
  private void drag( float x0, float y0, float x1, float y1, int steps ) {
    touch( MotionEvent.ACTION_DOWN, x0, y0, 10 );
    for( int i = 1; i <= steps; i++ ) {
      touch( MotionEvent.ACTION_MOVE, x0 + ( x1 - x0 ) * i / steps, y0 + ( y1 - y0 ) * i / steps, 10 );
    }
    touch( MotionEvent.ACTION_UP, x1, y1, 10 );
  }

  /**
   * Presses 5 px inside the view's top-left corner in window coordinates; the press lasts only 10
   * ms, and the 400 ms idle after release lets callbacks posted on release run before the test
   * reads the log.
   */
  private void tap( View view ) {
    int[] location = new int[ 2 ];
    view.getLocationInWindow( location );
    touch( MotionEvent.ACTION_DOWN, location[ 0 ] + 5, location[ 1 ] + 5, 10 );
    touch( MotionEvent.ACTION_UP, location[ 0 ] + 5, location[ 1 ] + 5, 400 );
  }

  @Test
  public void collectionViewCreatesPopulatesScrollsSelectsAndRefreshes() {
    // A hundred 50-high items with pull-to-refresh; createitem makes a TextView cell numbered by
    // the cells counter, and populateitem writes the item index into the cell it is given.
    start( "c.create('cv', 'tabris.CollectionView', {" + FILL + ", itemHeight: 50, itemCount: 100, refreshEnabled: true});\n"
           + "window.cells = 0;\n"
           + "tabris.on('cv', 'createitem', function() { c.create('cell' + cells++, 'tabris.TextView', {parent: 'cv'}); });\n"
           + "tabris.on('cv', 'populateitem', function(e) { c.set(e.item, {text: 'item ' + e.index}); });\n"
           + "logAll('cv', ['selection', 'scroll', 'refresh']);" );
    CollectionView view = ( CollectionView )app.view( "cv" );
    int shown = view.getChildCount();
    assertTrue( shown > 5 );
    // Items start at index 0 and each child is one visible item, so the last visible index is the
    // child count minus one.
    assertEquals( shown - 1, js( "c.get('cv', 'lastVisibleIndex')" ) );
    assertEquals( "item 0", js( "c.get('cell0', 'text')" ) );

    js( "c.set('cv', {firstVisibleIndex: 40})" );
    assertEquals( 40, js( "c.get('cv', 'firstVisibleIndex')" ) );
    // Jumping to item 40 scrolls by 40 × 50 = 2000.
    assertTrue( log().contains( "scroll {\"deltaX\":0,\"deltaY\":2000}" ) );
    tap( view.getChildAt( 1 ) );
    // With item 40 first, the second child shows item 41.
    assertEquals( "selection {\"index\":41}", log() );

    // Inserting 5 at 0 gives 105 items and shifts the first visible item from 40 to 45; the
    // removal at 98 finds only items 98 to 104, so 7 are dropped and 98 remain. Blanking every
    // cell before reload proves the texts checked next come from fresh populateitem calls.
    js( "c.call('cv', 'insert', {index: 0, count: 5}); c.call('cv', 'remove', {index: 98, count: 10});"
        + "for (var i = 0; i < cells; i++) { c.set('cell' + i, {text: ''}); } c.call('cv', 'reload', {})" );
    assertEquals( 98, js( "c.get('cv', 'itemCount')" ) );
    assertEquals( 45, js( "c.get('cv', 'firstVisibleIndex')" ) );
    for( int i = 0; i < view.getChildCount(); i++ ) {
      // Each cell is a wrapper whose first child is the TextView, and child i must show item 45 +
      // i.
      assertEquals( "item " + ( 45 + i ), ( ( TextView )( ( ViewGroup )view.getChildAt( i ) ).getChildAt( 0 ) ).getText().toString() );
    }

    js( "c.set('cv', {firstVisibleIndex: 0})" );
    // Clears the log, so only events from the pull gesture are checked.
    log();
    // Pulls down 200 px from the top of the list to trigger refresh; the scroll entries it also
    // produces are stripped before comparing.
    drag( 100, 100, 100, 300, 10 );
    assertEquals( "refresh {}", log().replaceAll( "scroll .*\n?", "" ) );
    assertEquals( true, js( "c.get('cv', 'refreshIndicator')" ) );
    // Across all the scrolling and reloads, no more than about two screens of cells are ever
    // created.
    assertTrue( "cells are recycled", ( Integer )js( "cells" ) <= 2 * shown + 1 );
  }

  @Test
  public void collectionViewKeepsVisibleItemsOnInsertAndRemoveAbove() {
    // Starts with item 20 first visible to test how insert and remove keep the visible items in
    // place.
    start( "c.create('cv', 'tabris.CollectionView', {" + FILL + ", itemHeight: 50, itemCount: 100});\n"
           + "c.set('cv', {firstVisibleIndex: 20});" );
    js( "c.call('cv', 'insert', {index: 30, count: 3})" );
    // An insert below the first visible item leaves it at 20.
    assertEquals( 20, js( "c.get('cv', 'firstVisibleIndex')" ) );
    js( "c.call('cv', 'insert', {index: 20})" );
    // Inserting at index 20 pushes the first visible item down by one to 21.
    assertEquals( 21, js( "c.get('cv', 'firstVisibleIndex')" ) );
    js( "c.call('cv', 'remove', {index: 5, count: 6})" );
    // Removing items 5 to 10, all above it, shifts 21 back to 15.
    assertEquals( 15, js( "c.get('cv', 'firstVisibleIndex')" ) );
    js( "c.call('cv', 'remove', {index: 10, count: 10})" );
    // This removal covers items 10 to 19, which includes the first visible item 15; the view lands
    // on 10. Item count: 100 + 3 + 1 − 6 − 10 = 88.
    assertEquals( 10, js( "c.get('cv', 'firstVisibleIndex')" ) );
    assertEquals( 88, js( "c.get('cv', 'itemCount')" ) );
  }

  @Test
  public void browserLoadsReportsEvaluatesAndPassesMessages() throws InterruptedException {
    // The relative url is resolved against the app's local server, as the next assertion shows.
    start( "c.create('b', 'rwt.widgets.Browser', {" + FILL + ", url: 'page.html'});\n"
           + "logAll('b', ['navigate', 'Progress', 'load', 'message', 'evaluationSucceeded']);\n"
           + "c.create('cs', 'tabris.WebViewCookieStore', {});" );
    WebView browser = ( WebView )app.view( "b" );
    ShadowWebView shadow = shadowOf( browser );
    String url = shadow.getLastLoadedUrl();
    assertTrue( url, url.startsWith( "http://127.0.0.1:" ) && url.endsWith( "/page.html" ) );
    // The shadow WebView does not load pages, so the client callbacks are invoked directly, in the
    // order a real load would produce them.
    shadow.getWebViewClient().onPageStarted( browser, url, null );
    shadow.getWebChromeClient().onProgressChanged( browser, 60 );
    shadow.getWebViewClient().onPageFinished( browser, url );
    assertEquals( "navigate {\"url\":\"" + url + "\"}\nProgress {\"loaded\":60,\"total\":100}\nload {\"url\":\"" + url + "\"}",
                  log() );

    js( "c.call('b', 'evaluate', {script: 'document.title'}); c.call('b', 'postMessage', {data: 'hi', origin: '*'})" );
    // postMessage is sent after evaluate, so it is the last script evaluated in the page.
    assertEquals( "window.postMessage(\"hi\",\"*\")", shadow.getLastEvaluatedJavascript() );
    // a page calls its interfaces on a WebView thread
    Thread pageThread = new Thread( () -> ( ( ScriptResultJsInterface )shadow.getJavascriptInterface( "tabrisScriptResult" ) ).setResult( "\"Page\"" ) );
    pageThread.start();
    // join guarantees that setResult has completed before postMessage is called on the test
    // thread.
    pageThread.join();
    ( ( TabrisWindowJsInterface )shadow.getJavascriptInterface( "tabris" ) ).postMessage( "ho", "http://x" );
    // Runs the tasks the interfaces posted to the UI thread, so both events reach the script.
    app.idle();
    // the result from the page thread reaches the app on the UI thread, after the message
    assertEquals( "message {\"data\":\"ho\",\"origin\":\"http://x\"}\nevaluationSucceeded {\"result\":[\"\\\"Page\\\"\"]}",
                  log() );

    js( "c.set('b', {html: '<p>x</p>'})" );
    // Setting html loads the markup through loadDataWithBaseURL.
    assertEquals( "<p>x</p>", shadow.getLastLoadDataWithBaseURL().data );
    // A cookie set through the store is returned by getCookies for the same url.
    assertEquals( "a=1", js( "c.call('cs', 'setCookie', {url: 'http://127.0.0.1/', cookie: 'a=1'});"
                             + "c.call('cs', 'getCookies', {url: 'http://127.0.0.1/'})" ) );
  }

  @Test
  public void videoPlaysWithAndWithoutControlsAndReportsEachState() {
    // v gets its url at creation, before its listener exists, while w is created without auto-play
    // and gets its url after its listener is attached, so the only event logged during start is
    // w's preparing.
    start( "c.create('v', 'tabris.Video', {" + FILL + ", url: 'http://127.0.0.1/movie.mp4'});\n"
           + "c.create('w', 'tabris.Video', {parent: 'rwt.widgets.Display', controls_visible: false, auto: false});\n"
           + "tabris.on('v', 'Playback', function(e) { log.push(e.playback); });\n"
           + "tabris.on('w', 'Playback', function(e) { log.push('w ' + e.playback); });\n"
           + "c.set('w', {url: 'http://127.0.0.1/other.mp4'});" );
    ShadowVideoView v = shadowOf( ( ( VideoHolder )app.view( "v" ) ).getVideoController() );
    ShadowVideoView w = shadowOf( ( ( VideoHolder )app.view( "w" ) ).getVideoController() );
    assertEquals( "w preparing", log() );
    // The player callbacks are invoked directly; each one maps to a playback state in the log
    // below.
    v.getOnPreparedListener().onPrepared( null );
    w.getOnPreparedListener().onPrepared( null );
    js( "c.call('v', 'pause', {}); c.call('v', 'play', {})" );
    v.getOnCompletionListener().onCompletion( null );
    // An error from w's player is reported as failed.
    w.getOnErrorListener().onError( null, 1, 0 );
    app.idle();
    assertEquals( "ready\nplaying\nw ready\npaused\nplaying\nfinished\nw failed", log() );
    // controls_visible is read back as set: v keeps the default, w keeps false.
    assertEquals( true, js( "c.get('v', 'controls_visible')" ) );
    assertEquals( false, js( "c.get('w', 'controls_visible')" ) );
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void canvasDrawsGcOperationsWhenDrawingIsNeeded() {
    // The Drawing listener issues operations that change color inside a save, restore twice after
    // only one save, then draw red text at (20, 20) and a red line at y = 100.
    start( "c.create('cv', 'rwt.widgets.Canvas', {" + FILL + "});\n"
           + "c.create('gc', 'rwt.widgets.GC', {parent: 'cv'});\n"
           + "tabris.on('cv', 'Drawing', function() { log.push('Drawing'); c.call('gc', 'draw', {drawings: ["
           + "['lineWidth', 3], ['strokeStyle', [255, 0, 0, 255]], ['save'], ['translate', 10, 20],"
           + "['rotate', Math.PI / 2], ['scale', 2, 2], ['strokeStyle', [0, 0, 255, 255]], ['restore'], ['restore'],"
           + "['textAlign', 'left'], ['textBaseline', 'top'], ['strokeText', 'Hello', false, false, false, 20, 20],"
           + "['stroke'], ['beginPath'], ['moveTo', 10, 100], ['lineTo', 150, 100], ['stroke']]}); });" );
    assertTrue( log().startsWith( "Drawing" ) );
    GraphicalContext gc = app.object( "gc", GraphicalContext.class );
    // The restore drops the blue stroke set after save, so red from before the save is current
    // again.
    assertEquals( Color.RED, gc.getStrokeColorWithGlobalAlpha() );
    // The second, unmatched restore leaves the canvas at its base save count of 1.
    assertEquals( 1, gc.getCanvas().getSaveCount() );
    assertEquals( "top", gc.getVerticalAlignment() );
    Bitmap bitmap = gc.getBitmap();
    // Counts strongly red, weakly blue pixels in the region where the text was drawn; a loose
    // threshold keeps the check independent of font rendering.
    int red = 0;
    for( int x = 20; x < 80; x++ ) {
      for( int y = 20; y < 40; y++ ) {
        red += Color.red( bitmap.getPixel( x, y ) ) > 128 && Color.blue( bitmap.getPixel( x, y ) ) < 64 ? 1 : 0;
      }
    }
    assertTrue( "red text pixels: " + red, red > 20 );
    float density = app.activity().getResources().getDisplayMetrics().density;
    // The line runs from x = 10 to 150 at y = 100 in density-independent units, so the pixel at 80
    // × density, 100 × density lies on it.
    assertEquals( Color.RED, bitmap.getPixel( ( int )( 80 * density ), ( int )( 100 * density ) ) );
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void packedOperationsDecodeTypedValuesAndReuseCachedOperationIds() {
    start( "c.create('cv', 'rwt.widgets.Canvas', {" + FILL + "});\n"
           + "c.create('gc', 'rwt.widgets.GC', {parent: 'cv'});" );
    // The first call names lineWidth, translate and textBaseline, and the index list 0, 1, 0, 2
    // selects lineWidth 3, translate 5, 6, lineWidth 7, then textBaseline 'middle'. The second
    // call names nothing and reuses index 1 for translate 1, 2, so the cached names survive
    // between calls.
    js( "c.call('gc', 'draw', {drawings: [['packedOperations', ['lineWidth', 'translate', 'textBaseline'],"
        + "[0, 1, 0, 2], [3, 5, 6, 7], [], ['middle'], [], 4]]});"
        + "c.call('gc', 'draw', {drawings: [['packedOperations', [], [1], [1, 2], [], [], [], 1]]});" );
    GraphicalContext gc = app.object( "gc", GraphicalContext.class );
    float[] matrix = new float[ 9 ];
    gc.getCanvas().getMatrix().getValues( matrix );
    float density = app.activity().getResources().getDisplayMetrics().density;
    // Results are scaled by density: line width 7, translation 5 + 1 = 6 and 6 + 2 = 8; matrix[2]
    // and matrix[5] are the x and y translation of an Android Matrix.
    assertEquals( 7 * density, gc.getPaint().getStrokeWidth(), 0.01 );
    assertEquals( 6 * density, matrix[ 2 ], 0.01 );
    assertEquals( 8 * density, matrix[ 5 ], 0.01 );
    assertEquals( "middle", gc.getVerticalAlignment() );
  }

  @Test
  public void gestureRecognizersReportTapLongpressPanAndSwipe() {
    // A 200 × 200 TextView at the window origin carries one recognizer of each type; every gesture
    // logs its type, state, x translation and the sign of x velocity.
    start( "c.create('t', 'tabris.TextView', {parent: 'rwt.widgets.Display', layoutData: {left: 0, top: 0, width: 200, height: 200}});\n"
           + "['tap', 'longpress', 'pan', 'swipe'].forEach(function(type) {"
           + "  c.create(type, 'tabris.GestureRecognizer', type === 'swipe' ? {target: 't', type: type, direction: 'left'} : {target: 't', type: type});"
           + "  tabris.on(type, 'gesture', function(e) { log.push(type + ' ' + e.state + ' ' + e.translation.x + ' ' + (e.velocity.x > 0 ? '+' : e.velocity.x < 0 ? '-' : '0')); });"
           + "});" );
    tap( app.view( "t" ) );
    assertEquals( "tap recognized 0 0", log() );
    // Holding the press for 1000 ms turns it into a long press rather than a tap.
    touch( MotionEvent.ACTION_DOWN, 50, 50, 1000 );
    touch( MotionEvent.ACTION_UP, 50, 50, 10 );
    assertEquals( "longpress start 0 0\nlongpress end 0 0", log() );
    drag( 100, 50, 200, 50, 5 );
    // Five 20 px steps to the right produce a start and four change entries of 20 px each, and
    // only the pan recognizer reports.
    assertEquals( "pan start 20 +\npan change 40 +\npan change 60 +\npan change 80 +\npan change 100 +\npan end 100 0", log() );
    // A 120 px drag to the left in three steps matches the left swipe recognizer; only the last
    // log line is checked.
    drag( 150, 50, 30, 50, 3 );
    assertTrue( log().endsWith( "swipe recognized -120 -" ) );
    // Starts at (300, 300), outside the 200 × 200 target, so no recognizer reports.
    drag( 300, 300, 200, 300, 3 );
    assertEquals( "", log() );
  }

  @Test
  public void swipeShowsOneItemAndFollowsFlingsLocksAndCalls() {
    // Three items in a full-window swipe; x is created outside it so it can be added later.
    start( "c.create('sw', 'tabris.Swipe', {" + FILL + "});\n"
           + "['a', 'b', 'c'].forEach(function(id) { c.create(id, 'tabris.TextView', {parent: 'sw', text: id}); });\n"
           + "c.create('x', 'tabris.TextView', {parent: 'rwt.widgets.Display'});\n"
           + "logAll('sw', ['Swipe']);" );
    // Only the active item is visible; the others are GONE.
    assertEquals( View.VISIBLE, app.view( "a" ).getVisibility() );
    assertEquals( View.GONE, app.view( "b" ).getVisibility() );
    // A leftward drag moves on to item 1.
    drag( 200, 100, 20, 100, 3 );
    assertEquals( "Swipe {\"active\":1}", log() );
    js( "c.call('sw', 'lockRight', {})" );
    // With lockRight set, this leftward drag logs nothing and only the rightward drag back to item
    // 0 is reported.
    drag( 200, 100, 20, 100, 3 );
    drag( 20, 100, 200, 100, 3 );
    assertEquals( "Swipe {\"active\":0}", log() );
    // Adding x at 1 gives a, x, b, c; removing a gives x, b, c; moving to index 2 activates c. The
    // final empty log shows that these calls fire no Swipe event.
    js( "c.call('sw', 'unlockRight', {}); c.call('sw', 'add', {items: ['x'], index: 1});"
        + "c.call('sw', 'remove', {items: ['a']}); c.call('sw', 'move', {index: 2})" );
    assertEquals( "x,b,c", js( "c.get('sw', 'items').join()" ) );
    assertEquals( 2, js( "c.get('sw', 'active')" ) );
    assertEquals( View.VISIBLE, app.view( "c" ).getVisibility() );
    assertEquals( "", log() );
  }
}
