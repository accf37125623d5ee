/*
 * Tests the container widgets Composite, ScrolledComposite with ScrollBar, and Shell. Each test
 * runs JavaScript on top of START. START creates a maximized shell 's' and a logAll helper that
 * records events in a JavaScript array. The tests then compare the native views with what get
 * returns and with the drained log. touch and back drive input on the main looper, moving the
 * clock forward so that timed events such as longpress can occur.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.view.ObservableVerticalScrollView;
import com.eclipsesource.tabris.android.internal.toolkit.view.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ContainerWidgetsTest {

  /**
   * Each log entry is the event name, plus the bounds for Resize events and plus the first touch's
   * x,y for touch events.
   */
  private static final String START = "window.c = tabris._client; window.log = [];\n"
      + "window.logAll = function(id, events) { events.forEach(function(ev) { tabris.on(id, ev, function(e) {"
      + " log.push(ev + (e.bounds ? ' ' + e.bounds : '') + (e.touches ? ' ' + e.touches[0].x + ',' + e.touches[0].y : '')); }); }); };\n"
      + "c.create('s', 'rwt.widgets.Shell', {mode: 'maximized', visibility: true});\n";
  private TestApp app;

  private void start( String js ) {
    app = TestApp.start( "app.js", START + js );
  }

  private String log() {
    // Joins the entries with '|' and empties the log, so each call returns only the events since
    // the previous call.
    return String.valueOf( app.eval( "var s = log.join('|'); log = []; s" ) );
  }

  private String get( String id, String property ) {
    // String() on the JavaScript side turns arrays into "a,b,c" form, so bounds compare as
    // "10,20,100,50".
    return String.valueOf( app.eval( "String(c.get('" + id + "', '" + property + "'))" ) );
  }

  /**
   * Dispatches one touch event, then moves the main looper clock by waitMillis so that delayed
   * callbacks can run.
   */
  private void touch( View view, int action, float x, float y, long waitMillis ) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent( MotionEvent.obtain( now, now, action, x, y, 0 ) );
    shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( waitMillis ) );
  }

  @Test
  public void compositePlacesChildrenAndFiresResizeAndTouchEvents() {
    start( "c.create('c1', 'rwt.widgets.Composite', {parent: 's', layoutData: {left: 10, top: 20, width: 100, height: 50}});\n"
           + "c.create('c2', 'rwt.widgets.Composite', {parent: 'c1', layoutData: {left: 5, top: 5, right: 5, height: 30}});\n"
           + "logAll('c1', ['Resize', 'touchstart', 'touchmove', 'touchend', 'touchcancel', 'longpress']);" );
    View c1 = app.view( "c1" );
    View c2 = app.view( "c2" );

    touch( c1, MotionEvent.ACTION_DOWN, 5, 6, 10 );
    touch( c1, MotionEvent.ACTION_MOVE, 7, 8, 10 );
    touch( c1, MotionEvent.ACTION_UP, 7, 8, 10 );
    // The down is held for 1000 ms, which produces the longpress in the expected log. The up at x
    // 500, outside the 100-wide composite, is then logged as touchcancel instead of touchend.
    touch( c1, MotionEvent.ACTION_DOWN, 1, 2, 1000 );
    touch( c1, MotionEvent.ACTION_UP, 500, 2, 10 );
    touch( c1, MotionEvent.ACTION_DOWN, 3, 4, 10 );
    touch( c1, MotionEvent.ACTION_CANCEL, 3, 4, 10 );

    assertSame( app.view( "s" ), c1.getParent() );
    assertTrue( c1.isShown() );
    assertEquals( asList( 10, 20, 100, 50 ), asList( c1.getLeft(), c1.getTop(), c1.getWidth(), c1.getHeight() ) );
    // c2 has left 5 and right 5 inside the 100-wide c1, so its width is 100 - 5 - 5 = 90.
    assertEquals( asList( 5, 5, 90, 30 ), asList( c2.getLeft(), c2.getTop(), c2.getWidth(), c2.getHeight() ) );
    assertEquals( "10,20,100,50", get( "c1", "bounds" ) );
    assertEquals( "Resize 10,20,100,50|touchstart 5,6|touchmove 7,8|touchend 7,8|touchstart 1,2|longpress 1,2|touchcancel 500,2"
                  + "|touchstart 3,4|touchcancel 3,4", log() );
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void scrolledCompositeScrollsInDpAndItsScrollBarFiresSelection() {
    start( "c.create('sc', 'rwt.widgets.ScrolledComposite', {parent: 's', layoutData: {left: 0, top: 0, width: 100, height: 100}});\n"
           + "c.create('content', 'rwt.widgets.Composite', {parent: 'sc', layoutData: {left: 0, top: 0, right: 0, height: 1000}});\n"
           + "c.create('sb', 'rwt.widgets.ScrollBar', {parent: 'sc', style: ['VERTICAL'], visibility: true});\n"
           + "c.set('sc', {origin: [0, 100]});\n"
           + "logAll('sb', ['Selection']);" );
    ObservableVerticalScrollView scrollView = app.object( "sc", ObservableVerticalScrollView.class );

    // On xhdpi the origin of 100 dp scrolls the view to 200 px, and the 1000 dp content is 2000 px
    // high.
    assertEquals( 200, scrollView.getScrollY() );
    assertEquals( "0,100", get( "sc", "origin" ) );
    assertEquals( 2000, app.view( "content" ).getHeight() );
    // Drains the events from setup, so only the user scroll below is checked.
    log();
    scrollView.scrollTo( 0, 300 );
    // A scroll made through the view fires Selection on the scroll bar.
    assertEquals( "Selection", log() );
    // A fractional origin is set together with hiding the bar. The clock is then moved on 2
    // seconds to let the scroll finish.
    app.eval( "c.set('sc', {origin: [0, 50.5]}); c.set('sb', {visibility: false})" );
    shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 2 ) );
    scrollView.computeScroll(); // the frame that a device draws after the smooth scroll
    assertEquals( "0,50.5", get( "sc", "origin" ) );
    assertEquals( "false", get( "sb", "visibility" ) );
    assertTrue( !scrollView.isVerticalScrollBarEnabled() );
  }

  @Test
  public void shellShowsAsWindowTakesDefaultButtonAndFiresClose() throws Exception {
    start( "c.create('w', 'rwt.widgets.Shell', {text: 'Title', bounds: [20, 30, 200, 150], visibility: true});\n"
           + "c.create('t', 'tabris.TextInput', {parent: 'w', layoutData: {left: 0, top: 0, width: 100}});\n"
           + "c.create('b', 'rwt.widgets.Composite', {parent: 'w', layoutData: {left: 0, top: 40, width: 50, height: 20}});\n"
           + "c.set('w', {defaultButton: 'b'});\n"
           + "logAll('b', ['Selection']); logAll('w', ['Close']);" );
    ImageIO.write( new BufferedImage( 24, 24, BufferedImage.TYPE_INT_RGB ), "png", new File( app.folder(), "icon.png" ) );
    Shell window = app.object( "w", Shell.class );
    EditText text = ( EditText )app.view( "t" );

    // The icon is written before the image property is set, so the relative path can be resolved.
    app.eval( "c.set('w', {image: ['icon.png', null, null]})" );
    for( int i = 0; i < 50 && window.getHeader().getIcon().getDrawable() == null; i++ ) {
      shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 300 ) ); // Picasso batches its results
      app.idle();
    }
    // Done on the input triggers the shell's default button, which logs Selection from b.
    text.onEditorAction( EditorInfo.IME_ACTION_DONE );
    // Back on a visible window shell fires Close on it, and the activity stays open, as checked
    // below.
    back();

    assertSame( app.activity().findViewById( R.id.display ), window.getParent() );
    // The window is opened later than s and is visible, so it is the topmost visible shell.
    assertSame( window, app.activity().findTopMostVisibleShell() );
    assertEquals( asList( 20, 30, 200, 150 ), asList( window.getLeft(), window.getTop(), window.getWidth(), window.getHeight() ) );
    assertEquals( "20,30,200,150", get( "w", "bounds" ) );
    assertEquals( "Title", window.getHeader().getTitleText().toString() );
    assertEquals( "Title", get( "w", "text" ) );
    assertTrue( get( "w", "image" ).contains( "icon.png" ) );
    assertEquals( EditorInfo.IME_ACTION_DONE, text.getImeOptions() & EditorInfo.IME_MASK_ACTION );
    assertEquals( "Selection|Close", log() );
    assertTrue( !app.activity().isFinishing() );

    app.eval( "c.set('w', {visibility: false})" );
    assertEquals( "false", get( "w", "visibility" ) );
    // Once w is hidden, s is the topmost visible shell again, and the next back fires no Close.
    assertSame( app.view( "s" ), app.activity().findTopMostVisibleShell() );
    back();
    assertEquals( "", log() );
  }

  @Test
  public void maximizedShellIgnoresBoundsAndOnlyCompositesShrinkToTheirChildren() {
    String label = "{text: 'Hi', layoutData: {left: 0, right: 0, top: 0}, parent: ";
    // The bounds set on the maximized s do not apply, and s keeps the display's size. w is made
    // without a mode and ends up as wide as the display. c1 has only left and top, so its size
    // comes from its child.
    start( "c.set('s', {bounds: [1, 2, 3, 4]});\n"
           + "c.create('w', 'rwt.widgets.Shell', {visibility: true});\n"
           + "c.create('l1', 'tabris.TextView', " + label + "'w'});\n"
           + "c.create('c1', 'rwt.widgets.Composite', {parent: 's', layoutData: {left: 10, top: 10}});\n"
           + "c.create('l2', 'tabris.TextView', " + label + "'c1'});" );
    View display = app.activity().findViewById( R.id.display );
    View shell = app.view( "s" );

    assertEquals( asList( display.getWidth(), display.getHeight() ), asList( shell.getWidth(), shell.getHeight() ) );
    assertEquals( "0,0," + display.getWidth() + "," + display.getHeight(), get( "s", "bounds" ) );
    assertEquals( "maximized", get( "s", "mode" ) );
    assertEquals( display.getWidth(), app.view( "w" ).getWidth() );
    // l2 stretches between left 0 and right 0 of c1, yet c1 takes l2's width rather than growing
    // to fill s.
    assertEquals( app.view( "l2" ).getWidth(), app.view( "c1" ).getWidth() );
    assertTrue( app.view( "c1" ).getWidth() < display.getWidth() / 2 );
  }

  /**
   * Sends a full press of the back key, down then up, and lets pending work run.
   */
  private void back() {
    app.activity().dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
    app.activity().dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
    app.idle();
  }
}
