package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Vertical scroller whose children are placed by their layout data in one inner layout, so there
 * may be several. Its vertical scroll bar hears of every change of the scroll position.
 */
public class ObservableVerticalScrollView extends ScrollView {

  private final TabrisRelativeLayout content;
  private ScrollBar verticalScrollBar;
  private int[] pendingScroll;

  public ObservableVerticalScrollView( Context context ) {
    super( context );
    content = new TabrisRelativeLayout( context );
    // ScrollView takes a single direct child, so this inner layout is added through super, and the
    // overridden addView methods send every later child into it.
    super.addView( content, -1, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
  }

  @Override
  public void addView( View child ) {
    // Children go into the inner layout, which places them by their layout data.
    content.addView( child );
  }

  @Override
  public void addView( View child, int index, ViewGroup.LayoutParams params ) {
    content.addView( child, index, params );
  }

  public void setVerticalScrollBar( ScrollBar verticalScrollBar ) {
    this.verticalScrollBar = verticalScrollBar;
  }

  public ScrollBar getVerticalScrollBar() {
    return verticalScrollBar;
  }

  /**
   * Before the content is laid out nothing could be scrolled, so the position waits for the next
   * layout and is then taken at once.
   */
  public void doSmoothScrollTo( int x, int y ) {
    // A scroll asked for while a layout is pending would be measured against stale content, so it
    // waits for onLayout.
    if( isLaidOut() && !isLayoutRequested() ) {
      smoothScrollTo( x, y );
    } else {
      // Only the latest request is kept; an earlier pending position is overwritten.
      pendingScroll = new int[] { x, y };
    }
  }

  @Override
  protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
    super.onLayout( changed, left, top, right, bottom );
    if( pendingScroll != null ) {
      // Runs after super.onLayout so the content has its new size; the jump is immediate, not
      // animated.
      scrollTo( pendingScroll[ 0 ], pendingScroll[ 1 ] );
      pendingScroll = null;
    }
  }

  @Override
  protected void onScrollChanged( int left, int top, int oldLeft, int oldTop ) {
    super.onScrollChanged( left, top, oldLeft, oldTop );
    // Horizontal-only changes are not reported, and neither is anything while no scroll bar is
    // set.
    if( verticalScrollBar != null && top != oldTop ) {
      verticalScrollBar.scrollChanged();
    }
  }
}
