/*
 * Navigation drawer view on the start side of the activity's DrawerLayout, which it finds by id on
 * every call. On attach it sets its own width and registers a listener that sends "open" and
 * "close" notifications to its remote object when the drawer finishes moving; on detach it removes
 * that listener. open and close act only when the drawer is in the other state and return whether
 * they did, and the back key closes an open drawer.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IKeyEventListener;
import com.eclipsesource.tabris.client.core.RemoteObject;

public class UIDrawer extends Composite implements IKeyEventListener {

  // Only the start drawer is supported
  public final static int GRAVITY = Gravity.START;

  /**
   * Held in a field so that the same instance added on attach is the one removed on detach.
   */
  private final DrawerLayout.DrawerListener drawerListener = new OpenCloseDrawerListener(this);

  public UIDrawer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onAttachedToWindow() {
    getLayoutParams().width = calculateDrawerWidth();
    findDrawerLayout().addDrawerListener(drawerListener);
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    findDrawerLayout().removeDrawerListener(drawerListener);
    super.onDetachedFromWindow();
  }

  /**
   * The context must be an Activity, or the cast fails.
   */
  private int calculateDrawerWidth() {
    DisplayMetrics outMetrics = new DisplayMetrics();
    Activity activity = (Activity) getContext();
    activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    int smallestWidth = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    TypedValue tv = new TypedValue();
    activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
    int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
    // Width is the smaller of (short screen side minus action bar height) and 320 dp. For example,
    // 1080x1920 px at density 3 with a 168 px action bar gives min(912, 960) = 912 px.
    return Math.min(smallestWidth - actionBarHeight, Math.round(320 * outMetrics.density));
  }

  /**
   * Returns true only when the drawer was closed and openDrawer was called; the "open"
   * notification arrives later through the listener.
   */
  public boolean open() {
    DrawerLayout drawerLayout = findDrawerLayout();
    boolean performed = false;
    if (!drawerLayout.isDrawerOpen(GRAVITY)) {
      drawerLayout.openDrawer(GRAVITY);
      performed = true;
    }
    return performed;
  }

  public boolean close() {
    DrawerLayout drawerLayout = findDrawerLayout();
    boolean performed = false;
    if (drawerLayout.isDrawerOpen(GRAVITY)) {
      drawerLayout.closeDrawer(GRAVITY);
      performed = true;
    }
    return performed;
  }

  DrawerLayout findDrawerLayout() {
    // The context must be a TabrisActivity whose layout contains the drawer layout id.
    return (DrawerLayout) (((TabrisActivity) getContext()).findViewById(R.id.ui_drawer_layout));
  }

  @Override
  public boolean onKeyEvent(KeyEvent keyEvent) {
    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      // The back key is consumed only when the drawer was open; returning false otherwise lets
      // other key listeners handle it.
      return close();
    }
    return false;
  }

  @Override
  public int getKeyEventPriority() {
    return 5500;
  }

  static class OpenCloseDrawerListener extends DrawerLayout.SimpleDrawerListener {

    private final UIDrawer uiDrawer;

    OpenCloseDrawerListener(UIDrawer uiDrawer) {
      this.uiDrawer = uiDrawer;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
      getRemoteObject().notify("open");
    }

    @Override
    public void onDrawerClosed(View drawerView) {
      getRemoteObject().notify("close");
    }

    /**
     * Looked up through the activity on each event, keyed by the drawer view.
     */
    private RemoteObject getRemoteObject() {
      return ((TabrisActivity) uiDrawer.getContext()).getRemoteObject(uiDrawer);
    }
  }
}
