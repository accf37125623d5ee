/*
 * Receives touch input as raw Android MotionEvent objects.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.MotionEvent;

public interface ITouchEvenListener {

  public void onTouchEvent(MotionEvent motionEvent);

}
