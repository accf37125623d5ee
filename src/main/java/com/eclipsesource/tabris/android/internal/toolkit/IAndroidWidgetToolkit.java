/*
 * Extends the client widget toolkit with Android-side hooks. Listeners for app state, activity
 * results, options menu, key events, touch events and permission results each have an add and a
 * remove method. Matching notify methods carry the corresponding activity events, with three of
 * them returning a boolean. The interface also exposes the focus tracking listener, a replaceable
 * image provider, the request code pool, and the operator and listener registries redeclared from
 * IWidgetToolkit.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.eclipsesource.tabris.android.internal.RequestCodePool;
import com.eclipsesource.tabris.android.internal.toolkit.view.FocusTrackingListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.ITouchEvenListener;
import com.eclipsesource.tabris.client.core.IWidgetToolkit;
import com.eclipsesource.tabris.client.core.ListenerRegistry;
import com.eclipsesource.tabris.client.core.OperatorRegistry;

public interface IAndroidWidgetToolkit extends IWidgetToolkit {

  public void addAppStateListener( IAppStateListener listener );
  public void removeAppStateListener( IAppStateListener listener );

  /**
   * Each add method has a matching remove method; the touch pair uses the names
   * addTouchEvenListener and ITouchEvenListener as they stand.
   */
  public void addActivityResultListener(IActivityResultListener activityResultListener);
  public void removeActivityResultListener(IActivityResultListener activityResultListener);

  public void addOptionsMenuListener( IOptionsMenuListener listener );
  public void removeOptionsMenuListener(IOptionsMenuListener optionsMenuListener);

  public void addKeyEventListener( IKeyEventListener listener );
  public void removeKeyEventListener(IKeyEventListener keyEventListener);

  public void addTouchEvenListener( ITouchEvenListener listener );
  public void removeTouchEventListener(ITouchEvenListener touchEvenListener);

  public FocusTrackingListener getFocusTrackingListener();

  public void notifyAppStateChanged(AppState state, Intent intent);

  public void notifyActivityResult(int requestCode, int resultCode, Intent data);

  public boolean notifyOptionsItemSelected(MenuItem menuItem);

  boolean notifyCreateOptionsMenu(Menu menu);

  void notifyTouchEvent( MotionEvent event );

  boolean notifyKeyEvent( KeyEvent event );

  @Override
  OperatorRegistry getOperatorRegistry();

  @Override
  ListenerRegistry getListenerRegistry();

  ImageProvider getImageProvider();

  /**
   * The image provider can be swapped at runtime; getImageProvider returns whichever instance was
   * set last.
   */
  void setImageProvider(ImageProvider imageProvider);

  /**
   * Despite the names lacking "Listener", this pair adds and removes
   * IRequestPermissionResultListener instances.
   */
  void addRequestPermissionResult(IRequestPermissionResultListener listener);

  void removeRequestPermissionResult(IRequestPermissionResultListener listener);

  void notifyRequestPermissionResult(
      int requestCode, String[] permissions, int[] grantResults);

  RequestCodePool getRequestCodePool();

}
