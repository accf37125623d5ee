package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;

/**
 * Operator for labels: text views under the widget type, with the same text properties.
 */
public class LabelOperator extends TextViewOperator {

  /**
   * Protocol type served by this operator. Views and text properties all come from
   * TextViewOperator.
   */
  public static final String TYPE = "rwt.widgets.Label";

  public LabelOperator(TabrisActivity activity) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

}
