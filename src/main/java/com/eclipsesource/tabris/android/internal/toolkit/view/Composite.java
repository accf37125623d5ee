package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Plain container whose children are placed by their layout data. Unless it is match_parent, it
 * shrinks to the extent of its children (see TabrisRelativeLayout.compactComposite).
 */
public class Composite extends TabrisRelativeLayout {

  public Composite( Context context ) {
    this( context, null );
  }

  /**
   * Both constructors end here, and the attributes are passed on to TabrisRelativeLayout.
   */
  public Composite( Context context, AttributeSet attrs ) {
    super( context, attrs );
  }

}
