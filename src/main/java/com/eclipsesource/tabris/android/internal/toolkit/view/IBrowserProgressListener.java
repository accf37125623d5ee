/*
 * Callback invoked when a browser page has finished loading.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

public interface IBrowserProgressListener {

  void pageFinishedLoading();

}
