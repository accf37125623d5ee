/*
 * Robolectric tests for the native UI driven by the tabris.UI remote object: toolbar, page
 * navigation, drawer, actions, search action and tab folder. Every app starts from START, which
 * creates a shell, a UI and a top-level page p1 and makes p1 active. start and run evaluate
 * JavaScript and then settle the main looper, and log drains the events the script has collected.
 * Views are reached through the toolbar, the drawer layout or a recursive search by type and text,
 * and touch and key events are dispatched directly to them.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.SearchAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UITest {

  /**
   * logOn records the event name followed by the event's query or item when present, for example
   * "Selection t1". page(id, props) creates a full-size composite named id + 'c' in the shell and
   * a Page that uses it as its control, so page('p2', ...) creates p2c and p2.
   */
  private static final String START = "c = tabris._client; log = [];\n"
      + "logOn = function(id, ev) { tabris.on(id, ev, function(e) {"
      + " log.push(ev + (e.query !== undefined ? ' ' + e.query : '') + (e.item ? ' ' + e.item : '')); }); }\n"
      + "page = function(id, props) { c.create(id + 'c', 'rwt.widgets.Composite', {parent: 's',"
      + " layoutData: {left: 0, top: 0, right: 0, bottom: 0}});"
      + " props.parent = 'ui'; props.control = id + 'c'; c.create(id, 'tabris.Page', props); }\n"
      + "c.create('s', 'rwt.widgets.Shell', {mode: 'maximized', visibility: true});\n"
      + "c.create('ui', 'tabris.UI', {shell: 's'});\n"
      + "page('p1', {title: 'Main', topLevel: true});\n"
      + "c.set('ui', {activePage: 'p1'});\n";
  private TestApp app;

  /**
   * Has to run before any other helper, because it sets app.
   */
  private void start( String js ) {
    app = TestApp.start( "app.js", START + js );
    settle();
  }

  private void run( String js ) {
    app.eval( js );
    settle();
  }

  private void settle() {
    // Two seconds of looper time lets posted work and view animations finish before the assertions
    // run.
    shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 2 ) );
  }

  private String log() {
    // Joins the entries with "|" and empties the JavaScript array, so each call returns only the
    // events since the previous call, for example "open|close|open|close".
    return String.valueOf( app.eval( "var l = log.join('|'); log = []; l" ) );
  }

  private Toolbar toolbar() {
    return ( Toolbar )app.activity().findViewById( R.id.main_toolbar );
  }

  private DrawerLayout drawerLayout() {
    return ( DrawerLayout )app.activity().findViewById( R.id.ui_drawer_layout );
  }

  private static View find( View view, Class<?> type, String text ) {
    // Depth-first search that returns the first match in child order. When text is given, the
    // match is cast to TextView, so a type used with text has to be a TextView or a subclass.
    if( type.isInstance( view ) && ( text == null || text.equals( String.valueOf( ( ( TextView )view ).getText() ) ) ) ) {
      return view;
    }
    if( view instanceof ViewGroup ) {
      for( int i = 0; i < ( ( ViewGroup )view ).getChildCount(); i++ ) {
        View found = find( ( ( ViewGroup )view ).getChildAt( i ), type, text );
        if( found != null ) {
          return found;
        }
      }
    }
    return null;
  }

  private void swipe( View view, float fromX, float toX ) {
    long time = SystemClock.uptimeMillis();
    // Down at fromX, then four moves at quarter distances 20 ms apart, then up at 100 ms, all at y
    // 300. A swipe from 300 to 10 moves through 227.5, 155, 82.5 and 10.
    view.dispatchTouchEvent( MotionEvent.obtain( time, time, MotionEvent.ACTION_DOWN, fromX, 300, 0 ) );
    for( int i = 1; i <= 4; i++ ) {
      view.dispatchTouchEvent( MotionEvent.obtain( time, time + i * 20, MotionEvent.ACTION_MOVE, fromX + ( toX - fromX ) * i / 4, 300, 0 ) );
    }
    view.dispatchTouchEvent( MotionEvent.obtain( time, time + 100, MotionEvent.ACTION_UP, toX, 300, 0 ) );
    settle();
  }

  private boolean back() {
    // Returns whether the activity consumed the back key.
    return app.activity().dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
  }

  @Test
  public void uiShowsToolbarWithActivePageAndTakesItsProperties() {
    // The UI's foreground color becomes the title text color, and its background becomes the
    // toolbar background.
    start( "c.set('ui', {foreground: [255, 0, 0, 255], background: [0, 0, 255, 255]});" );

    assertEquals( View.VISIBLE, toolbar().getVisibility() );
    assertEquals( Color.RED, ( ( TextView )find( toolbar(), TextView.class, "Main" ) ).getCurrentTextColor() );
    assertEquals( Color.BLUE, ( ( ColorDrawable )toolbar().getBackground() ).getColor() );
    assertEquals( asList( 255, 0, 0, 255 ), app.eval( "c.get('ui', 'foreground')" ) );
    assertEquals( "p1", app.eval( "c.get('ui', 'activePage')" ) );

    // The fullscreen display mode hides the toolbar and sets the fullscreen system UI flag.
    run( "c.set('ui', {toolbarVisible: false, displayMode: 'fullscreen'});" );

    assertEquals( View.GONE, toolbar().getVisibility() );
    assertEquals( false, app.eval( "c.get('ui', 'toolbarVisible')" ) );
    assertEquals( View.SYSTEM_UI_FLAG_FULLSCREEN, app.activity().getWindow().getDecorView().getSystemUiVisibility() );
  }

  @Test
  public void pagesOpenAndGoBackByKeyAndNavigationIcon() {
    // The script's ShowPreviousPage handler destroys p2 and reactivates p1, and only this handler
    // closes the detail page.
    start( "tabris.on('ui', 'ShowPreviousPage', function() { log.push('back');"
           + " c.destroy('p2'); c.set('ui', {activePage: 'p1'}); c.destroy('p2c'); });\n"
           + "openDetail = function() { page('p2', {title: 'Detail'}); c.set('ui', {activePage: 'p2'}); }\n"
           + "openDetail();" );
    assertEquals( "Detail", toolbar().getTitle() );
    assertFalse( app.view( "p1c" ).isShown() );
    assertTrue( app.view( "p2c" ).isShown() );

    // Back is consumed because the active page is not top level.
    assertTrue( back() );
    assertEquals( "back", log() );
    // Key dispatch does not settle by itself, so the page switch is run here.
    settle();
    assertEquals( "Main", toolbar().getTitle() );
    assertTrue( app.view( "p1c" ).isShown() );
    assertNull( app.view( "p2c" ) );

    run( "openDetail();" );
    // The first ImageButton in the toolbar is the navigation icon, and clicking it has the same
    // effect as the back key.
    find( toolbar(), ImageButton.class, null ).performClick();
    settle();
    assertEquals( "back", log() );
    assertEquals( "Main", toolbar().getTitle() );

    run( "page('p3', {title: 'Full', style: ['FULLSCREEN']}); c.set('ui', {activePage: 'p3'});" );
    // A page with the FULLSCREEN style hides the toolbar while it is active.
    assertEquals( View.GONE, toolbar().getVisibility() );
    run( "c.set('ui', {activePage: 'p1'});" );
    assertEquals( View.VISIBLE, toolbar().getVisibility() );
    assertEquals( Color.BLACK, ThemeUtil.getColorValue( app.activity(), android.R.attr.panelColorBackground ) );
  }

  @Test
  public void backOnTopLevelPageIsLeftToTheActivity() {
    start( "tabris.on('ui', 'ShowPreviousPage', function() { log.push('back'); });" );

    // A top-level page shows no navigation icon, so back is not consumed and no event fires.
    assertNull( toolbar().getNavigationIcon() );
    assertFalse( back() );
    assertEquals( "", log() );
  }

  @Test
  public void drawerOpensAndClosesByCallsAndGesturesAndFiresEvents() {
    start( "c.create('d', 'tabris.Drawer', {}); logOn('d', 'open'); logOn('d', 'close');" );
    assertNotNull( "topLevel page shows the drawer icon", toolbar().getNavigationIcon() );

    run( "c.call('d', 'open', {});" );
    assertTrue( drawerLayout().isDrawerOpen( Gravity.START ) );
    // Swiping from 300 to 10 closes the drawer, and starting at the edge at x 2 opens it again.
    // Each change is logged.
    swipe( drawerLayout(), 300, 10 );
    assertFalse( drawerLayout().isDrawerOpen( Gravity.START ) );
    swipe( drawerLayout(), 2, 300 );
    assertTrue( drawerLayout().isDrawerOpen( Gravity.START ) );
    run( "c.call('d', 'close', {});" );

    assertFalse( drawerLayout().isDrawerOpen( Gravity.START ) );
    assertEquals( "open|close|open|close", log() );
  }

  @Test
  public void actionsShowInToolbarAndFireSelection() {
    start( "c.create('a1', 'tabris.Action', {parent: 'ui', title: 'Add', placementPriority: 'HIGH'});\n"
           + "c.create('a2', 'tabris.Action', {parent: 'ui', title: 'Help', placementPriority: 'LOW'});\n"
           + "logOn('a1', 'Selection');" );

    assertEquals( 2, toolbar().getMenu().size() );
    // The LOW action is counted in the menu but not shown in the toolbar, so no TextView carries
    // its title.
    assertNull( "LOW goes to the overflow", find( toolbar(), TextView.class, "Help" ) );
    find( toolbar(), TextView.class, "Add" ).performClick();
    assertEquals( "Selection", log() );
    assertEquals( "HIGH", app.eval( "c.get('a1', 'placementPriority')" ) );
    run( "c.set('a1', {enabled: false});" );
    assertFalse( toolbar().getMenu().getItem( 0 ).isEnabled() );
    // Clicking a disabled action fires no Selection event.
    find( toolbar(), TextView.class, "Add" ).performClick();
    assertEquals( "", log() );
  }

  @Test
  public void searchActionOpensFiresModifyAndSearchAndShowsProposals() {
    start( "c.create('sa', 'tabris.SearchAction', {parent: 'ui', title: 'Search', message: 'Find fruit',"
           + " proposals: ['apple', 'apricot']});\n"
           + "logOn('sa', 'Modify'); logOn('sa', 'Search');\n"
           + "c.call('sa', 'open', {});" );
    SearchView searchView = app.object( "sa", SearchAction.class ).getSearchView();
    TextView field = ( TextView )searchView.findViewById( R.id.search_src_text );
    assertTrue( searchView.isShown() );
    assertEquals( "Find fruit", String.valueOf( searchView.getQueryHint() ) );
    // The two proposals appear as two entries in the suggestions adapter.
    assertEquals( 2, searchView.getSuggestionsAdapter().getCount() );

    log();
    field.setText( "ap" );
    assertEquals( "Modify ap", log() );
    // The IME search action fires Search with the current query and closes the search view.
    // endsWith allows for earlier entries in the log.
    field.onEditorAction( EditorInfo.IME_ACTION_SEARCH );
    settle();
    assertTrue( log().endsWith( "Search ap" ) );
    assertFalse( searchView.isShown() );

    // Setting the query property updates the text shown in the view.
    run( "c.set('sa', {query: 'kiwi'});" );
    assertEquals( "kiwi", String.valueOf( searchView.getQuery() ) );
  }

  @Test
  public void tabFolderSwitchesByTapAndSwipeAndDestroysAllItems() {
    start( "c.create('tf', 'rwt.widgets.TabFolder', {parent: 'p1c', layoutData: {left: 0, top: 0, right: 0, bottom: 0}});\n"
           + "logOn('tf', 'Selection'); emptySelection = c.get('tf', 'selection');\n"
           + "['A', 'B', 'C'].forEach(function(text, i) {"
           + " c.create('t' + i, 'rwt.widgets.TabItem', {parent: 'tf', index: i, text: text});"
           + " c.create('t' + i + 'c', 'rwt.widgets.Composite', {parent: 'tf'}); c.set('t' + i, {control: 't' + i + 'c'}); });" );
    View tabFolder = app.view( "tf" );
    // Before any item has been created, selection reads as null.
    assertNull( app.eval( "emptySelection" ) );
    assertEquals( asList(), app.console() );
    assertTrue( app.view( "t0c" ).isShown() );

    find( tabFolder, TextView.class, "B" ).performClick();
    settle();
    assertEquals( "Selection t1", log() );
    // Without paging the swipe does not switch tabs and logs nothing. After paging is enabled, the
    // same swipe moves from t1 to t2, so only "Selection t2" is logged.
    swipe( tabFolder, 300, 20 );
    run( "c.set('tf', {data: {paging: true}});" );
    swipe( tabFolder, 300, 20 );

    assertEquals( "Selection t2", log() );
    assertTrue( app.view( "t2c" ).isShown() );
    assertEquals( "t2", app.eval( "c.get('tf', 'selection')" ) );

    // Destroying the folder also removes its items and their controls from the registry.
    run( "c.destroy('tf');" );
    for( String id : asList( "tf", "t0", "t1", "t2", "t0c", "t1c", "t2c" ) ) {
      assertNull( id, app.object( id, Object.class ) );
    }
  }
}
