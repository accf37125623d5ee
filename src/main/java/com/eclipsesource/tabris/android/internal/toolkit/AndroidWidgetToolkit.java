/*
 * Holds the per-activity state the rest of the client shares: the object, operator and listener
 * registries, the request code pool, the focus tracker and an image provider. The constructor
 * creates all of them except the image provider, which is set later. The activity forwards each
 * callback to a notify method, which walks a copy of the matching listener list. Listeners may
 * therefore add or remove listeners while being notified. Options item selection and key events
 * stop at the first listener that consumes them; menu creation asks every listener.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.RequestCodePool;
import com.eclipsesource.tabris.android.internal.toolkit.view.FocusTrackingListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.ITouchEvenListener;
import com.eclipsesource.tabris.client.core.ListenerRegistry;
import com.eclipsesource.tabris.client.core.ObjectRegistry;
import com.eclipsesource.tabris.client.core.OperatorRegistry;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The toolkit of one activity: its registries, density conversion, the UI thread, and the
 * listeners to which the activity passes its callbacks. Key listeners with a higher priority are
 * asked first, until one consumes the event.
 */
public class AndroidWidgetToolkit implements IAndroidWidgetToolkit {

  private final TabrisActivity activity;
  private final Handler uiHandler;
  private final ObjectRegistry objectRegistry;
  private final OperatorRegistry operatorRegistry;
  private final ListenerRegistry listenerRegistry;
  private final RequestCodePool requestCodePool;
  private final FocusTrackingListener focusTrackingListener;
  /**
   * Plain ArrayLists without synchronization, so adding, removing and notifying belong on one
   * thread. Adding a listener twice means it is notified twice, and one remove takes out only one
   * entry.
   */
  private final List<IAppStateListener> appStateListeners = new ArrayList<>();
  private final List<IActivityResultListener> activityResultListeners = new ArrayList<>();
  private final List<IOptionsMenuListener> optionsMenuListeners = new ArrayList<>();
  private final List<IKeyEventListener> keyEventListeners = new ArrayList<>();
  private final List<ITouchEvenListener> touchEventListeners = new ArrayList<>();
  private final List<IRequestPermissionResultListener> permissionResultListeners = new ArrayList<>();
  /**
   * Null until setImageProvider is called; a DESTROY notification shuts it down only if one was
   * set.
   */
  private ImageProvider imageProvider;

  /**
   * Must be created on the UI thread, whose queue is passed in; executeInUiThread posts to that
   * thread.
   */
  public AndroidWidgetToolkit( TabrisActivity activity, MessageQueue queue ) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    ParamCheck.notNull(queue, MessageQueue.class);
    // The handler is bound to the calling thread's looper, which is why construction must happen
    // on the UI thread.
    uiHandler = new Handler(Looper.myLooper());
    // activity.getMessageSender() returns a sender only once the activity has assigned one, which
    // TabrisActivity does before it asks for the toolkit.
    objectRegistry = new ObjectRegistry(activity.getMessageSender());
    operatorRegistry = new OperatorRegistry();
    listenerRegistry = new ListenerRegistry();
    requestCodePool = new RequestCodePool();
    focusTrackingListener = new FocusTrackingListener(activity);
  }

  @Override
  public ObjectRegistry getObjectRegistry() {
    return objectRegistry;
  }

  @Override
  public OperatorRegistry getOperatorRegistry() {
    return operatorRegistry;
  }

  @Override
  public ListenerRegistry getListenerRegistry() {
    return listenerRegistry;
  }

  @Override
  public RequestCodePool getRequestCodePool() {
    return requestCodePool;
  }

  @Override
  public FocusTrackingListener getFocusTrackingListener() {
    return focusTrackingListener;
  }

  @Override
  public ImageProvider getImageProvider() {
    return imageProvider;
  }

  @Override
  public void setImageProvider( ImageProvider imageProvider ) {
    this.imageProvider = imageProvider;
  }

  @Override
  public float getDensityFactor() {
    // Read from the display metrics on every call, so nothing is cached.
    return activity.getResources().getDisplayMetrics().density;
  }

  @Override
  public float multiplyByDensityFactor( float value ) {
    return value * getDensityFactor();
  }

  @Override
  public int multiplyByDensityFactor( int value ) {
    // Rounds to the nearest int. With density 2.625, 10 becomes 26.25 → 26 and 3 becomes 7.875 →
    // 8.
    return Math.round(value * getDensityFactor());
  }

  @Override
  public float divideByDensityFactor( float value ) {
    return value / getDensityFactor();
  }

  @Override
  public int divideByDensityFactor( int value ) {
    // Also rounds, so a round trip can drift. With density 2.625, 10 divides to 3.81 → 4, and 4
    // multiplies back to 10.5 → 11.
    return Math.round(value / getDensityFactor());
  }

  /** Always posts, also when called on the UI thread. */
  @Override
  public void executeInUiThread( Runnable runnable ) {
    uiHandler.post(runnable);
  }

  @Override
  public void addAppStateListener( IAppStateListener listener ) {
    appStateListeners.add(listener);
  }

  @Override
  public void removeAppStateListener( IAppStateListener listener ) {
    appStateListeners.remove(listener);
  }

  @Override
  public void addActivityResultListener( IActivityResultListener listener ) {
    activityResultListeners.add(listener);
  }

  @Override
  public void removeActivityResultListener( IActivityResultListener listener ) {
    activityResultListeners.remove(listener);
  }

  @Override
  public void addOptionsMenuListener( IOptionsMenuListener listener ) {
    optionsMenuListeners.add(listener);
  }

  @Override
  public void removeOptionsMenuListener( IOptionsMenuListener listener ) {
    optionsMenuListeners.remove(listener);
  }

  @Override
  public void addKeyEventListener( IKeyEventListener listener ) {
    keyEventListeners.add(listener);
  }

  @Override
  public void removeKeyEventListener( IKeyEventListener listener ) {
    keyEventListeners.remove(listener);
  }

  @Override
  public void addTouchEvenListener( ITouchEvenListener listener ) {
    touchEventListeners.add(listener);
  }

  @Override
  public void removeTouchEventListener( ITouchEvenListener listener ) {
    touchEventListeners.remove(listener);
  }

  @Override
  public void addRequestPermissionResult( IRequestPermissionResultListener listener ) {
    permissionResultListeners.add(listener);
  }

  @Override
  public void removeRequestPermissionResult( IRequestPermissionResultListener listener ) {
    permissionResultListeners.remove(listener);
  }

  /** After DESTROY has reached the listeners, pending image loads are dropped. */
  @Override
  public void notifyAppStateChanged( AppState state, Intent intent ) {
    // Iterates a copy, so a listener that removes itself when notified does not cause a
    // ConcurrentModificationException.
    for (IAppStateListener listener : new ArrayList<>(appStateListeners)) {
      listener.stateChanged(state, intent);
    }
    if (state == AppState.DESTROY && imageProvider != null) {
      imageProvider.shutdown();
    }
  }

  @Override
  public void notifyActivityResult( int requestCode, int resultCode, Intent data ) {
    for (IActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
      listener.receivedActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void notifyRequestPermissionResult( int requestCode, String[] permissions, int[] grantResults ) {
    for (IRequestPermissionResultListener listener : new ArrayList<>(permissionResultListeners)) {
      listener.permissionsResultReceived(requestCode, permissions, grantResults);
    }
  }

  /** Every listener may add items; the menu is shown when any of them asks for it. */
  @Override
  public boolean notifyCreateOptionsMenu( Menu menu ) {
    boolean show = false;
    for (IOptionsMenuListener listener : new ArrayList<>(optionsMenuListeners)) {
      // |= rather than || so every listener still adds its items after one has asked for the menu.
      // For example, results false, true, false give true, and all three are called.
      show |= listener.createOptionsMenu(menu);
    }
    return show;
  }

  @Override
  public boolean notifyOptionsItemSelected( MenuItem menuItem ) {
    for (IOptionsMenuListener listener : new ArrayList<>(optionsMenuListeners)) {
      // Listeners are asked in the order they were added; the first that returns true ends the
      // loop.
      if (listener.optionsItemSelected(menuItem)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void notifyTouchEvent( MotionEvent event ) {
    // Every listener sees every touch, since no listener can consume it.
    for (ITouchEvenListener listener : new ArrayList<>(touchEventListeners)) {
      listener.onTouchEvent(event);
    }
  }

  @Override
  public boolean notifyKeyEvent( KeyEvent event ) {
    List<IKeyEventListener> listeners = new ArrayList<>(keyEventListeners);
    // Sorted by descending priority on every call. The sort is stable, so equal priorities keep
    // their add order: priorities 0, 5, 5 added as A, B, C are asked in the order B, C, A.
    Collections.sort(listeners, ( a, b ) -> Integer.compare(b.getKeyEventPriority(), a.getKeyEventPriority()));
    for (IKeyEventListener listener : listeners) {
      if (listener.onKeyEvent(event)) {
        return true;
      }
    }
    return false;
  }

}
