/*
 * Answers text size queries with a single hidden TextView created per measurement object. For each
 * item, a "measureItems" call sets the item's font and text on that view, measures it without
 * limits and converts the pixel size to dp. All fonts are built in one batch before measuring, and
 * they are matched to items by index.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil;
import com.eclipsesource.tabris.client.core.model.Font;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Measures texts: "measureItems" takes a list of items, each with text, font and markupEnabled, and
 * returns for each the width and height in dp that the text takes on one line per paragraph.
 */
public class TextSizeMeasurementOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.TextSizeMeasurement";
  private static final String METHOD_MEASURE_ITEMS = "measureItems";

  public TextSizeMeasurementOperator(TabrisActivity activity) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create(CreateOperation operation) {
    ValidationUtil.validateCreateOperation(operation);
    // This view is never added to the screen; it only serves for measuring.
    TextView textView = new TextView(getActivity());
    // TextView reads its layout params while measuring.
    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // The view is registered under this operator's TYPE rather than the operation's type.
    getObjectRegistry().register(operation.getTarget(), textView, TYPE);
  }

  @Override
  public Object call(CallOperation operation) {
    ValidationUtil.validateCallOperation(operation);
    if (!METHOD_MEASURE_ITEMS.equals(operation.getMethod())) {
      // Any other method returns null without measuring anything.
      return null;
    }
    TextView textView = findObjectById(operation.getTarget(), TextView.class);
    List<Map> items = operation.getProperties().getList(PROP_ITEMS, Map.class);
    List<Object> rawFonts = new ArrayList<>();
    for (Map item : items) {
      rawFonts.add(item.get(PROP_FONT));
    }
    // Fonts are built together, so fonts.get(i) belongs to items.get(i).
    List<Font> fonts = TextUtil.createFonts(rawFonts);
    List<Map<String, Object>> result = new ArrayList<>();
    for (int i = 0; i < items.size(); i++) {
      Map item = items.get(i);
      // The same TextView is reused for every item, so each item overwrites the font and text of
      // the one before it.
      TextUtil.setFont(textView, fonts.get(i));
      // Markup is on only when the value is exactly Boolean.TRUE. A missing or non-boolean value
      // turns it off.
      TextUtil.setText(textView, (String) item.get(PROP_TEXT), Boolean.TRUE.equals(item.get(PROP_MARKUP_ENABLED)), false);
      // UNSPECIFIED puts no width or height limit on the view, so the text takes its natural size.
      int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      textView.measure(unspecified, unspecified);
      Map<String, Object> size = new HashMap<>();
      // The measured pixels are turned into dp; for example, 300 px with a density factor of 2
      // gives 150.
      size.put(PROP_WIDTH, getWidgetToolkit().divideByDensityFactor((float) textView.getMeasuredWidth()));
      size.put(PROP_HEIGHT, getWidgetToolkit().divideByDensityFactor((float) textView.getMeasuredHeight()));
      result.add(size);
    }
    return result;
  }

}
