/*
 * Array adapter of strings that restyles each row view it returns with an optional text color and
 * font. Setting either value stores it and calls notifyDataSetChanged, so the spinner asks for its
 * views again and they pick up the new style.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil;
import com.eclipsesource.tabris.client.core.model.Font;

public class SpinnerAdapter extends ArrayAdapter<String> {

  private Integer textColor;
  private Font font;

  public SpinnerAdapter(Context context, int resource) {
    super(context, resource);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The cast relies on the resource passed to the constructor inflating to a TextView; a null
    // color or font leaves that part of the view's look untouched.
    TextView textView = (TextView) super.getView(position, convertView, parent);
    if (textView != null) {
      if (textColor != null) {
        TextUtil.setTextColor(textView, textColor);
      }
      if (font != null) {
        TextUtil.setFont(textView, font);
      }
    }
    return textView;
  }

  public void setTextColor(Integer textColor) {
    this.textColor = textColor;
    notifyDataSetChanged();
  }

  public void setFont(Font font) {
    this.font = font;
    notifyDataSetChanged();
  }

  public Integer getTextColor() {
    return textColor;
  }

  public Font getFont() {
    return font;
  }
}
