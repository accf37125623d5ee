/*
 * Creates plain text views for the TextView type and leaves all property handling to a single
 * TextViewPropertyHandler.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.view.Gravity;
import android.widget.TextView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.TextViewPropertyHandler;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;

public class TextViewOperator extends AbstractWidgetOperator {

  public static final String TYPE = "tabris.TextView";
  private final IPropertyHandler propertyHandler;

  public TextViewOperator(TabrisActivity activity) {
    super(activity);
    this.propertyHandler = new TextViewPropertyHandler<>(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected IPropertyHandler getPropertyHandler(Object view) {
    return propertyHandler;
  }

  @Override
  public void create(CreateOperation operation) {
    // The third argument is the default style attribute, so the platform textAppearance is
    // applied. The text is then centred vertically before initiateNewView takes over the view.
    TextView textView = new TextView(getActivity(), null, android.R.attr.textAppearance);
    textView.setGravity(Gravity.CENTER_VERTICAL);
    initiateNewView(operation, textView);
  }

}
