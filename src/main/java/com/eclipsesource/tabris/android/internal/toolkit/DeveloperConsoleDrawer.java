package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;

/**
 * Root of the activity layout; its end drawer holds the developer console. It stays locked closed
 * unless the app runs in dev mode, which unlocks it and registers it for key events: the menu key
 * opens and closes the console, and back closes it while it is open.
 */
public class DeveloperConsoleDrawer extends DrawerLayout implements IKeyEventListener {

  public DeveloperConsoleDrawer( Context context, AttributeSet attrs ) {
    super(context, attrs);
    // Locked closed, a swipe from the edge cannot open the console outside dev mode.
    setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED);
  }

  @Override
  public boolean onKeyEvent( KeyEvent event ) {
    // The state is read once, before either key acts on it.
    boolean open = isDrawerOpen(Gravity.END);
    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
      if (open) {
        closeDrawer(Gravity.END);
      } else {
        openDrawer(Gravity.END);
      }
      return true;
    } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && open) {
      closeDrawer(Gravity.END);
      return true;
    }
    // Other keys, and back while the console is closed, go on to listeners of lower priority.
    return false;
  }

  /** Above the app (10000), so back closes the open console before the app is asked. */
  @Override
  public int getKeyEventPriority() {
    return 20000;
  }

}
