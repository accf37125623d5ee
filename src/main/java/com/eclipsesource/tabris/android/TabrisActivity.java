/*
 * Boots one app inside an Android activity. onCreate reads the app from the launching intent and
 * builds the parts it runs on: the patch manager, URI builder, console, resource loader, native
 * and V8 bridges, and a JavaScript boot strategy. It takes the message sender and widget toolkit
 * from that strategy and only then runs it. From then on the toolkit is the shared hub: every
 * later callback is forwarded to it, and the lookup methods read its object registry. The other
 * methods read fields that only onCreate assigns, so they rely on onCreate having got past those
 * assignments.
 */
package com.eclipsesource.tabris.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.debug.IDebugSupport;
import com.eclipsesource.tabris.android.internal.IBootStrategy;
import com.eclipsesource.tabris.android.internal.javascript.ConcatenationAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.JSResourceLoader;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptBootStrategy;
import com.eclipsesource.tabris.android.internal.javascript.NativeBridge;
import com.eclipsesource.tabris.android.internal.javascript.PatchManager;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;
import com.eclipsesource.tabris.android.internal.toolkit.AppState;
import com.eclipsesource.tabris.android.internal.toolkit.ErrorDialog;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.view.Shell;
import com.eclipsesource.tabris.client.core.IMessageSender;
import com.eclipsesource.tabris.client.core.RemoteObject;

/**
 * Runs one JavaScript app, given as the "javaScriptApp" extra; "devMode" unlocks the developer
 * console. The activity builds the parts the app runs on, boots it, and passes its lifecycle, key,
 * touch, menu, result and permission callbacks to the widget toolkit. An error that stops the boot
 * outside of JavaScript shows an error dialog that restarts or closes the app.
 */
public class TabrisActivity extends Activity {

  private static final String TAG = "Tabris";

  /**
   * Kept as it was at creation, while the lifecycle callbacks pass getIntent(), which returns
   * whatever intent was last set on the activity.
   */
  private Intent intentOfCreate;
  private PatchManager patchManager;
  private Console console;
  private IMessageSender messageSender;
  private IAndroidWidgetToolkit widgetToolkit;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);
    intentOfCreate = getIntent();
    // findTopMostVisibleShell looks up R.id.display in the view tree that this layout sets up.
    setContentView(R.layout.tabris_activity);
    // Its base URI and local resource roots feed the URI builder below.
    JavaScriptApp app = intentOfCreate.getParcelableExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP);
    patchManager = new PatchManager(this, PatchManager.getPatchDir(this));
    // Resource paths are resolved against the base URI, the local roots and the current app's
    // patch roots.
    IAbsoluteUriBuilder uriBuilder = new ConcatenationAbsoluteUriBuilder(getAssets(),
                                                                         Uri.parse(app.getBaseUri()),
                                                                         app.getLocalResourceRootUris(),
                                                                         patchManager.getPatchRootUrisForCurrentApp());
    // The same console instance goes to the native bridge, to the V8 bridge (as JavaScript's
    // console object) and to the boot strategy.
    console = new Console(this);
    JSResourceLoader resourceLoader = new JSResourceLoader(this, uriBuilder);
    NativeBridge nativeBridge = new NativeBridge(this, console, resourceLoader);
    // The V8 bridge wraps the native bridge, so the client's methods that JavaScript calls end up
    // there.
    V8JavaScriptBridge javaScriptBridge = new V8JavaScriptBridge(nativeBridge, console);
    IBootStrategy bootStrategy = new JavaScriptBootStrategy(this, app, javaScriptBridge, console, patchManager, uriBuilder);
    // Both are taken before run, as IBootStrategy requires, and they stay assigned even if run
    // then fails. That way the lifecycle callbacks below still have a toolkit to notify and
    // onDestroy a sender to shut down.
    messageSender = bootStrategy.createMessageSender();
    widgetToolkit = bootStrategy.createWidgetToolkit();
    // Only RuntimeExceptions are caught; the failure is logged and the restart dialog replaces a
    // crash.
    try {
      bootStrategy.run();
    } catch (RuntimeException e) {
      logError("Could not start the app", e);
      new RestartErrorDialog(this).show(e);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Start and resume notify after the superclass call, while pause, stop and destroy notify
    // before it. Listeners therefore run while the activity is already up, or still up.
    widgetToolkit.notifyAppStateChanged(AppState.START, getIntent());
  }

  @Override
  protected void onResume() {
    super.onResume();
    widgetToolkit.notifyAppStateChanged(AppState.RESUME, getIntent());
  }

  @Override
  protected void onPause() {
    widgetToolkit.notifyAppStateChanged(AppState.PAUSE, getIntent());
    super.onPause();
  }

  @Override
  protected void onStop() {
    widgetToolkit.notifyAppStateChanged(AppState.STOP, getIntent());
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    widgetToolkit.notifyAppStateChanged(AppState.DESTROY, getIntent());
    // The sender is shut down only after listeners have seen DESTROY, so they still find it
    // running while they react.
    messageSender.shutdown();
    super.onDestroy();
  }

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult(requestCode, resultCode, data);
    widgetToolkit.notifyActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    widgetToolkit.notifyRequestPermissionResult(requestCode, permissions, grantResults);
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {
    // The toolkit alone decides whether the menu appears; the superclass is not asked.
    return widgetToolkit.notifyCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    // The superclass handles the item only when no toolkit listener did.
    return widgetToolkit.notifyOptionsItemSelected(item) || super.onOptionsItemSelected(item);
  }

  @Override
  public boolean dispatchTouchEvent( MotionEvent event ) {
    // Listeners see every touch before the views do and cannot stop its normal dispatch, since
    // their result is ignored.
    widgetToolkit.notifyTouchEvent(event);
    return super.dispatchTouchEvent(event);
  }

  /**
   * A key is offered to the toolkit's listeners once, when it is released. A key they consume goes
   * no further; otherwise the activity handles it, so an unhandled back leaves the app.
   */
  @Override
  public boolean dispatchKeyEvent( KeyEvent event ) {
    // Down events never reach the listeners and always take the default path. A key the listeners
    // consume has therefore still had its down event dispatched normally.
    if (event.getAction() == KeyEvent.ACTION_UP && widgetToolkit.notifyKeyEvent(event)) {
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  public IAndroidWidgetToolkit getWidgetToolkit() {
    return widgetToolkit;
  }

  public IMessageSender getMessageSender() {
    return messageSender;
  }

  public Console getConsole() {
    return console;
  }

  public PatchManager getPatchManager() {
    return patchManager;
  }

  /**
   * Unlike getIntent, this stays the intent the activity was created with.
   */
  public Intent getIntentOfCreate() {
    return intentOfCreate;
  }

  /** No debugger is attached in this runtime. */
  public IDebugSupport getDebugSupport() {
    return null;
  }

  /** Null when the object is not registered. */
  public RemoteObject getRemoteObject( Object object ) {
    return widgetToolkit.getObjectRegistry().getRemoteObjectForObject(object);
  }

  public RemoteObject getRemoteObject( String id ) {
    return widgetToolkit.getObjectRegistry().getRemoteObject(id);
  }

  /**
   * Typed lookup by id; what an unknown id or a wrong type yields is up to the object registry.
   */
  public <T> T getObject( String id, Class<T> type ) {
    return widgetToolkit.getObjectRegistry().getObject(id, type);
  }

  /** The visible shell drawn last on the display, or null. */
  public Shell findTopMostVisibleShell() {
    ViewGroup display = (ViewGroup)findViewById(R.id.display);
    // Walks from last to first because later children are drawn above earlier ones. For example,
    // with children [shellA, shellB (hidden), someView] it skips someView and hidden shellB and
    // returns shellA.
    for (int i = display.getChildCount() - 1; i >= 0; i--) {
      View child = display.getChildAt(i);
      if (child instanceof Shell && child.getVisibility() == View.VISIBLE) {
        return (Shell)child;
      }
    }
    return null;
  }

  /** True when the app is built debuggable. */
  public boolean isDebugMode() {
    return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  public void logDebug( String tag, String message ) {
    Log.d(tag, message);
  }

  public void logError( String message, Throwable throwable ) {
    // Always logged under the Tabris tag, while logDebug uses the caller's tag.
    Log.e(TAG, message, throwable);
  }

  /** Closes the app after a fatal error, which is logged. */
  public void closeActivity( Throwable throwable ) {
    logError("Closed after an error", throwable);
    finish();
  }

  /** The error dialog with a second button that starts the app again. */
  private static class RestartErrorDialog extends ErrorDialog {

    RestartErrorDialog( TabrisActivity activity ) {
      super(activity, activity.getWidgetToolkit());
    }

    @Override
    protected void createButtons( TabrisActivity activity ) {
      // Keeps the base dialog's buttons and adds a positive restart button, handled by an
      // ActivityRestartListener bound to this activity.
      super.createButtons(activity);
      dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                       activity.getString(R.string.dialog_error_button_restart),
                       new ActivityRestartListener(activity));
    }
  }

}
