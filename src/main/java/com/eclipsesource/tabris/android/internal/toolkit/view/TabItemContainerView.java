/*
 * A frame layout with no added behaviour, used as the page view that holds a tab item's content.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.widget.FrameLayout;

public class TabItemContainerView extends FrameLayout {

  public TabItemContainerView(Context context) {
    super(context);
  }

}
