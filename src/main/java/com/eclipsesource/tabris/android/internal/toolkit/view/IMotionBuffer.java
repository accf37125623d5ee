/*
 * Holds the most recent MotionEvent and lets callers clear it.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.MotionEvent;

public interface IMotionBuffer {

  public MotionEvent getLastMotion();

  public void clear();

}
