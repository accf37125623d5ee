/*
 * Tests the control widgets (buttons, labels, images, progress bars, scales, switches, combos,
 * date and time pickers, text views and inputs) by driving each through a JavaScript app started
 * from START. The shell 's' is the parent of all controls. logAll records "id event key=value,..."
 * for every event field. Each test does three things: it acts on the native view, drains the log
 * with log(), and reads properties back with get. The log shows which changes fire events: user
 * actions fire them, while changes made by the app stay silent. settle and waitFor move the main
 * looper clock so that image loading, pickers and delayed updates can finish.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eclipsesource.tabris.android.TestApp;
import com.eclipsesource.tabris.android.internal.toolkit.view.Combo;
import com.eclipsesource.tabris.android.internal.toolkit.view.DateTimeSpinner;
import com.eclipsesource.tabris.android.internal.toolkit.view.ProgressBar;
import com.eclipsesource.tabris.android.internal.toolkit.view.Scale;
import com.eclipsesource.tabris.android.internal.toolkit.view.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ControlWidgetsTest {

  private static final String START = "c = tabris._client; log = [];\n"
      + "function logAll(id, events) { events.forEach(function(ev) { tabris.on(id, ev, function(e) {"
      + " var p = []; for (var k in e) { p.push(k + '=' + e[k]); } log.push(id + ' ' + ev + (p.length ? ' ' + p.join(',') : '')); }); }); }\n"
      + "c.create('s', 'rwt.widgets.Shell', {mode: 'maximized', visibility: true});\n";
  private TestApp app;

  private void start( String js ) {
    app = TestApp.start( "app.js", START + js );
  }

  private String log() {
    return String.valueOf( app.eval( "var l = log.join('|'); log = []; l" ) );
  }

  private Object get( String id, String property ) {
    // Returns the value as converted from JavaScript: numbers, booleans, strings, or lists for
    // arrays.
    return app.eval( "tabris._client.get('" + id + "', '" + property + "')" );
  }

  private void settle() {
    shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
  }

  private void writeImage( String name, int width, int height ) throws Exception {
    // Writes a plain RGB PNG of the given size into the app's folder, so that image properties can
    // name it by its relative path.
    ImageIO.write( new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB ), "png", new File( app.folder(), name ) );
  }

  private void waitFor( java.util.function.BooleanSupplier condition ) {
    // Up to 50 rounds of one second of clock time plus idle. The loop stops early once the
    // condition holds, and it does not fail on its own if the condition never holds.
    for( int i = 0; i < 50 && !condition.getAsBoolean(); i++ ) {
      settle();
      app.idle();
    }
  }

  @Test
  public void buttonKindsFireSelectionAndShowTextAndImage() throws Exception {
    // Each button is named after its style and stacked 50 dp apart, and each logs its Selection
    // events. CHECK starts out selected.
    start( "['push', 'CHECK', 'RADIO', 'TOGGLE'].forEach(function(style, i) {"
           + " c.create(style, 'rwt.widgets.Button', {parent: 's', style: [style], text: style + ' me',"
           + " layoutData: {left: 0, top: i * 50}}); logAll(style, ['Selection']); });\n"
           + "c.set('CHECK', {selection: true});\n"
           + "c.create('RADIO2', 'rwt.widgets.Button', {parent: 's', style: ['RADIO'], layoutData: {left: 0, top: 200}});" );
    writeImage( "icon.png", 16, 8 );
    Button push = ( Button )app.view( "push" );

    app.eval( "c.set('push', {image: ['icon.png', null, null]})" );
    // The image shows as the left compound drawable once it has loaded.
    waitFor( () -> push.getCompoundDrawables()[0] != null );
    for( String id : asList( "push", "CHECK", "RADIO", "TOGGLE" ) ) {
      app.view( id ).performClick();
    }

    assertSame( app.view( "s" ), push.getParent() );
    assertTrue( app.view( "CHECK" ) instanceof CheckBox );
    assertTrue( app.view( "RADIO" ) instanceof RadioButton );
    assertEquals( "TOGGLE me", ( ( ToggleButton )app.view( "TOGGLE" ) ).getText().toString() );
    assertEquals( "push me", push.getText().toString() );
    assertTrue( push.getCompoundDrawables()[0] instanceof BitmapDrawable );
    assertTrue( String.valueOf( get( "push", "image" ) ).contains( "icon.png" ) );
    // A push button's Selection has no fields. CHECK flips from true to false, while RADIO and
    // TOGGLE turn on.
    assertEquals( "push Selection|CHECK Selection selection=false|RADIO Selection selection=true|TOGGLE Selection selection=true",
                  log() );
    assertEquals( true, get( "TOGGLE", "selection" ) );
    // Clicking RADIO2 deselects RADIO, because both share the shell as parent.
    app.view( "RADIO2" ).performClick();
    assertEquals( false, get( "RADIO", "selection" ) );
    assertEquals( true, get( "RADIO2", "selection" ) );
  }

  @Test
  public void labelShowsMarkupAlignmentAndMaxLines() {
    start( "c.create('l', 'rwt.widgets.Label', {parent: 's', markupEnabled: true, text: '<b>Bold</b> text',"
           + " alignment: 'right', maxLines: 2, layoutData: {left: 0, top: 0, width: 200}});" );
    TextView label = ( TextView )app.view( "l" );

    assertSame( app.view( "s" ), label.getParent() );
    assertEquals( "Bold text", label.getText().toString() );
    // The view shows styled text without tags, while get returns the markup unchanged.
    assertTrue( label.getText() instanceof Spanned );
    assertEquals( Gravity.RIGHT, label.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK );
    assertEquals( 2, label.getMaxLines() );
    assertEquals( "<b>Bold</b> text", get( "l", "text" ) );
    assertEquals( "right", get( "l", "alignment" ) );
  }

  @Test
  public void imageViewShowsAppImageScaledByScaleMode() throws Exception {
    start( "c.create('i', 'tabris.ImageView', {parent: 's', layoutData: {left: 0, top: 0, width: 100, height: 100}});" );
    writeImage( "pic.png", 40, 20 );
    ImageView image = ( ImageView )app.view( "i" );

    app.eval( "c.set('i', {image: ['pic.png', null, null], scaleMode: 'fill'})" );
    waitFor( () -> image.getDrawable() != null );

    // The drawable keeps the 40-pixel width of the source image, even though the view is 100 dp
    // wide.
    assertEquals( 40, image.getDrawable().getIntrinsicWidth() );
    // scaleMode 'fill' maps to CENTER_CROP and 'stretch' maps to FIT_XY.
    assertEquals( ImageView.ScaleType.CENTER_CROP, image.getScaleType() );
    assertEquals( "fill", get( "i", "scaleMode" ) );
    assertTrue( String.valueOf( get( "i", "image" ) ).contains( "pic.png" ) );
    app.eval( "c.set('i', {scaleMode: 'stretch'})" );
    assertEquals( ImageView.ScaleType.FIT_XY, image.getScaleType() );
  }

  @Test
  public void progressBarTakesRangeSelectionAndStateOrSpins() {
    // p has maximum 200, selection 150 and state 'paused'. w has spinningIndicator set in data and
    // shows as indeterminate.
    start( "c.create('p', 'rwt.widgets.ProgressBar', {parent: 's', maximum: 200, selection: 150, state: 'paused',"
           + " bounds: [0, 0, 100, 40]});\n"
           + "c.create('w', 'rwt.widgets.ProgressBar', {parent: 's', data: {spinningIndicator: true}, bounds: [0, 50, 100, 40]});" );
    ProgressBar bar = app.object( "p", ProgressBar.class );

    assertTrue( !bar.isIndeterminate() );
    assertTrue( app.object( "w", ProgressBar.class ).isIndeterminate() );
    assertEquals( 150, bar.getProgress() );
    // The bar is laid out 12 high inside the 40-high bounds and centred, so its top is (40 - 12) /
    // 2 = 14.
    assertEquals( asList( 0, 14, 100, 12 ), asList( bar.getLeft(), bar.getTop(), bar.getWidth(), bar.getHeight() ) );
    assertEquals( 40, app.view( "w" ).getWidth() );
    assertEquals( "paused", get( "p", "state" ) );
    // The paused state tints the progress with this grey.
    assertEquals( 0xffb2b2b2, bar.getProgressTintList().getDefaultColor() );
    app.eval( "c.set('p', {minimum: 100})" );
    // Moving the minimum to 100 and then to 120 keeps the maximum of 200 and the selection of 150,
    // because 150 is still inside the range.
    app.eval( "c.set('p', {minimum: 120})" );
    assertEquals( asList( 120, 200, 150 ), asList( get( "p", "minimum" ), get( "p", "maximum" ), get( "p", "selection" ) ) );
    app.eval( "c.set('p', {minimum: 0})" );
    assertEquals( asList( 0, 200, 150 ), asList( get( "p", "minimum" ), get( "p", "maximum" ), get( "p", "selection" ) ) );
  }

  @Test
  public void scaleDragFiresSelectionWithValueAndMinShiftKeepsRange() {
    // The range is 10 to 110 and the selection is set to 30 after logAll. That set must not be
    // logged, because only the drag fires Selection.
    start( "c.create('sc', 'rwt.widgets.Scale', {parent: 's', minimum: 10, maximum: 110, selection: 20,"
           + " layoutData: {left: 0, top: 0, width: 300}});\n"
           + "logAll('sc', ['Selection']);\n"
           + "c.set('sc', {selection: 30});" );
    Scale scale = app.object( "sc", Scale.class );

    // Drags from the middle to the left padding edge, the start of the track, so the value falls
    // to the minimum of 10.
    drag( scale, scale.getWidth() / 2, scale.getPaddingLeft() );

    assertTrue( scale.isShown() );
    // Only the last log entry is kept, since the drag may fire several Selection events on the
    // way.
    assertEquals( "sc Selection selection=10", log().replaceAll( ".*\\|", "" ) );
    assertEquals( 10, get( "sc", "selection" ) );
    // After the minimum moves from 20 to 40, the selection of 60 still fits. The native scale then
    // counts from 0, with a maximum of 110 - 40 = 70.
    app.eval( "c.set('sc', {minimum: 20, selection: 60}); c.set('sc', {minimum: 40})" );
    assertEquals( asList( 40, 110, 60 ), asList( get( "sc", "minimum" ), get( "sc", "maximum" ), get( "sc", "selection" ) ) );
    assertEquals( 70, scale.getMax() );
    assertEquals( "", log() );
  }

  /**
   * Sends down, two moves and up, 10 ms apart, at the vertical centre of the view, then lets
   * pending work run.
   */
  private void drag( View view, float fromX, float toX ) {
    long now = SystemClock.uptimeMillis();
    float y = view.getHeight() / 2f;
    view.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, fromX, y, 0 ) );
    view.dispatchTouchEvent( MotionEvent.obtain( now, now + 10, MotionEvent.ACTION_MOVE, ( fromX + toX ) / 2, y, 0 ) );
    view.dispatchTouchEvent( MotionEvent.obtain( now, now + 20, MotionEvent.ACTION_MOVE, toX, y, 0 ) );
    view.dispatchTouchEvent( MotionEvent.obtain( now, now + 30, MotionEvent.ACTION_UP, toX, y, 0 ) );
    app.idle();
  }

  @Test
  public void switchTapFiresNewStateAndAppChangeFiresNothing() {
    start( "c.create('sw', 'tabris.Switch', {parent: 's', selection: true, thumbOnColor: [255, 0, 0, 255],"
           + " trackOffColor: [0, 0, 255, 128], layoutData: {left: 0, top: 0}});\n"
           + "logAll('sw', ['Selection']);" );
    Switch view = app.object( "sw", Switch.class );

    // It starts on, so the first tap turns it off. The app then sets it on, which stays silent, so
    // the second tap again fires selection=false.
    view.performClick();
    app.eval( "c.set('sw', {selection: true}); c.set('sw', {selection: true})" );
    view.performClick();
    // Setting thumbOnColor to null falls back to the accent color, checked below. trackOffColor
    // keeps its value.
    app.eval( "c.set('sw', {selection: false, thumbOnColor: null})" );

    assertTrue( view.isShown() );
    assertEquals( "sw Selection selection=false|sw Selection selection=false", log() );
    assertEquals( false, get( "sw", "selection" ) );
    assertEquals( asList( 0, 0, 255, 128 ), get( "sw", "trackOffColor" ) );
    assertEquals( view.getThumbOnColor(), Integer.valueOf( app.activity().getColor( com.eclipsesource.tabris.android.R.color.accent ) ) );
    app.eval( "c.set('sw', {thumbOnColor: [255, 0, 0, 255]})" );
    assertEquals( asList( 255, 0, 0, 255 ), get( "sw", "thumbOnColor" ) );
  }

  @Test
  public void comboShowsItemsAndUserPickFiresSelectionEvenForSameItem() {
    start( "c.create('co', 'rwt.widgets.Combo', {parent: 's', items: ['a', 'b', 'c'], layoutData: {left: 0, top: 0, width: 200}});\n"
           + "logAll('co', ['Selection']);" );
    Combo combo = app.object( "co", Combo.class );
    // Each settle lets the combo's delayed work run before the next step, so the app's changes can
    // be confirmed to log nothing.
    settle();

    app.eval( "c.set('co', {selectionIndex: 2})" );
    settle();
    app.eval( "c.set('co', {items: ['x', 'y', 'z', 'w']})" );
    settle();
    String silent = log();
    // as the drop-down list does on a pick (the test shadow of setSelection(int) fires by itself)
    combo.setSelection( 1, false );
    settle();
    combo.setSelection( 1, false );
    settle();

    assertSame( app.view( "s" ), combo.getParent() );
    assertEquals( "", silent );
    assertEquals( "co Selection selectionIndex=1|co Selection selectionIndex=1", log() );
    assertEquals( asList( "x", "y", "z", "w" ), get( "co", "items" ) );
    assertEquals( 1, get( "co", "selectionIndex" ) );
    assertEquals( "y", ( ( TextView )combo.getSelectedView() ).getText().toString() );
  }

  @Test
  public void dateTimeShowsValueOpensPickerAndFiresSelection() {
    // month is zero-based here: month 1 with day 28 shows as "2/28/21", which is February.
    start( "c.create('d', 'rwt.widgets.DateTime', {parent: 's', style: ['DATE'], year: 2021, month: 1, day: 28,"
           + " layoutData: {left: 0, top: 0}});\n"
           + "c.create('t', 'rwt.widgets.DateTime', {parent: 's', style: ['TIME'], hours: 13, minutes: 5,"
           + " layoutData: {left: 0, top: 50}});\n"
           + "logAll('d', ['Selection']); logAll('t', ['Selection']);" );
    DateTimeSpinner date = app.object( "d", DateTimeSpinner.class );
    String shown = date.getText().toString();

    date.performClick();
    DatePickerDialog datePicker = ( DatePickerDialog )ShadowDialog.getLatestDialog();
    int pickerMonth = datePicker.getDatePicker().getMonth();
    // The positive button applies the picked date and fires Selection. The time picker below is
    // closed with the negative button, so its values stay at 13:05 and nothing is logged for it.
    datePicker.updateDate( 2020, 1, 29 );
    datePicker.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
    app.view( "t" ).performClick();
    TimePickerDialog timePicker = ( TimePickerDialog )ShadowDialog.getLatestDialog();
    timePicker.updateTime( 7, 45 );
    timePicker.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
    app.idle();

    assertEquals( "2/28/21", shown );
    assertEquals( 1, pickerMonth );
    assertEquals( "d Selection", log() );
    assertEquals( asList( 2020, 1, 29 ), asList( get( "d", "year" ), get( "d", "month" ), get( "d", "day" ) ) );
    assertEquals( "2/29/20", date.getText().toString() );
    assertEquals( asList( 13, 5 ), asList( get( "t", "hours" ), get( "t", "minutes" ) ) );
  }

  @Test
  public void textViewAndTextInputShowPropertiesAndFireModifyAcceptFocusAndBlur() {
    // t1 gets its text from the app after logAll, and that set must log no modify, since the
    // expected log starts with focus.
    start( "c.create('tv', 'tabris.TextView', {parent: 's', text: 'Hi <i>you</i>', markupEnabled: true,"
           + " font: [['serif'], 20, true, false], foreground: [255, 0, 0, 255], alignment: 'center', layoutData: {left: 0, top: 0, width: 200}});\n"
           + "c.create('t1', 'tabris.TextInput', {parent: 's', message: 'Name', keyboard: 'email', autoCorrect: true,"
           + " autoCapitalize: true, layoutData: {left: 0, top: 40, width: 200}});\n"
           + "c.create('t2', 'tabris.TextInput', {parent: 's', editable: false, layoutData: {left: 0, top: 80, width: 200}});\n"
           + "logAll('t1', ['modify', 'accept', 'focus', 'blur']); logAll('t2', ['focus']);\n"
           + "c.set('t1', {text: 'set by app'});" );
    TextView textView = ( TextView )app.view( "tv" );
    EditText t1 = ( EditText )app.view( "t1" );
    EditText t2 = ( EditText )app.view( "t2" );

    t1.requestFocus();
    t1.setText( "ab" );
    t1.onEditorAction( EditorInfo.IME_ACTION_DONE );
    // t2 is made focusable before the request, so focus moves from t1 to t2, and the log shows t1
    // blur followed by t2 focus.
    t2.setFocusable( true );
    t2.requestFocus();

    assertEquals( "Hi you", textView.getText().toString() );
    // The font size of 20 is checked against the text size in pixels, with a tolerance of 0.01.
    assertEquals( 20f, textView.getTextSize(), 0.01 );
    assertEquals( Typeface.BOLD, textView.getTypeface().getStyle() );
    assertEquals( 0xffff0000, textView.getCurrentTextColor() );
    assertEquals( Gravity.CENTER_HORIZONTAL, textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK );
    assertEquals( "Name", t1.getHint().toString() );
    assertEquals( asList( "email", true, true ), asList( get( "t1", "keyboard" ), get( "t1", "autoCorrect" ), get( "t1", "autoCapitalize" ) ) );
    assertEquals( false, get( "t2", "editable" ) );
    // Expected order: focus, then modify from the native setText, then accept from Done carrying
    // the current text, then blur on t1 as t2 takes focus.
    assertEquals( "t1 focus|t1 modify text=ab|t1 accept text=ab|t1 blur|t2 focus", log() );
  }
}
