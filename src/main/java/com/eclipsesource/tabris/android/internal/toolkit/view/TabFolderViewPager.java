package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * Pager of a TabFolder; swiping between pages works only while paging is enabled, a tab tap
 * switches pages either way.
 */
public class TabFolderViewPager extends ViewPager {

  /**
   * Starts false, so swiping stays off until it is enabled.
   */
  private boolean pagingEnabled;

  public TabFolderViewPager(Context context) {
    super(context);
  }

  public void setPagingEnabled(boolean pagingEnabled) {
    this.pagingEnabled = pagingEnabled;
  }

  public boolean isPagingEnabled() {
    return pagingEnabled;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // False here means the pager never claims a gesture, so touches still reach the page's
    // children while swiping is off.
    return pagingEnabled && super.onInterceptTouchEvent(event);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false leaves the drag unhandled, so no swipe moves the pager.
    return pagingEnabled && super.onTouchEvent(event);
  }
}
