/*
 * Listener given the new display width and height when they change.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

public interface IDisplaySizeListener {

  public void displaySizeChanged(int width, int height);

}
