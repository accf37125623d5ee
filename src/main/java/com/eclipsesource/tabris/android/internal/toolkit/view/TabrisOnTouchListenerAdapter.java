package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes no event and needs no cleanup; subclasses override what they need.
 */
public class TabrisOnTouchListenerAdapter implements TabrisOnTouchListener {

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // False leaves the event to the other listeners and to the view itself.
    return false;
  }

  @Override
  public void onListenerRemoval() {
    // nothing to clean up
  }

}
