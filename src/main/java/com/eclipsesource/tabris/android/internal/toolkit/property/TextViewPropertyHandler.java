/*
 * Adds the text properties on top of the common view handling. set applies the inherited
 * properties, then the text with its markup flag, font, text color, alignment, line limit and line
 * spacing, each only when present. Text and markup state are kept in view tags and read back
 * through TextUtil. Alignment changes only the horizontal gravity bits and leaves the vertical
 * ones unchanged.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.List;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Property handler for views that show text: text (HTML when markupEnabled), font, foreground
 * (the text color), alignment ("left", "center", "right"), maxLines (null for no limit) and
 * lineSpacing (a multiplier).
 */
public class TextViewPropertyHandler<T extends TextView> extends ViewPropertyHandler<T> {

  /**
   * Protocol names for the horizontal alignment; any value other than center or right is treated
   * as left.
   */
  private static final String ALIGNMENT_LEFT = "left";
  private static final String ALIGNMENT_CENTER = "center";
  private static final String ALIGNMENT_RIGHT = "right";

  public TextViewPropertyHandler(final TabrisActivity activity) {
    super(activity);
  }

  @Override
  public void set(final T textView, final Properties properties) {
    super.set(textView, properties);
    setText(textView, properties);
    if (properties.hasProperty(PROP_FONT)) {
      TextUtil.setFont(textView, properties.getFont(PROP_FONT));
    }
    List<Integer> foreground = properties.getList(PROP_FOREGROUND, Integer.class);
    if (foreground != null) {
      TextUtil.setTextColor(textView, ColorUtil.colorTupleToInt(foreground));
    }
    // A null alignment, absent or explicit, leaves the gravity unchanged.
    setAlignment(textView, properties.getString(PROP_ALIGNMENT));
    if (properties.hasProperty(PROP_MAX_LINES)) {
      Integer maxLines = properties.getInteger(PROP_MAX_LINES);
      // Null or a non-positive count means no limit and is stored as Integer.MAX_VALUE, which get
      // reports back as null; 0 becomes unlimited and 3 stays 3.
      textView.setMaxLines(maxLines == null || maxLines <= 0 ? Integer.MAX_VALUE : maxLines);
    }
    Float lineSpacing = properties.getFloat(PROP_LINE_SPACING);
    if (lineSpacing != null) {
      // Extra spacing is set to 0 and the value used as multiplier, so 1.5 gives lines one and a
      // half times their normal height.
      textView.setLineSpacing(0, lineSpacing);
    }
  }

  /**
   * The markup flag and the source text are kept on the view, where TextUtil reads them back.
   */
  private void setText(final T textView, final Properties properties) {
    if (properties.hasProperty(PROP_MARKUP_ENABLED)) {
      // The flag is stored before the text is read, so text sent in the same batch is rendered
      // with the new flag.
      textView.setTag(R.id.markup_enabled, properties.getBooleanSafe(PROP_MARKUP_ENABLED));
    }
    String text = properties.getString(PROP_TEXT);
    if (text != null) {
      textView.setTag(R.id.original_text, text);
      // The source text is stored first and then shown according to the current markup flag; the
      // last argument is true for every TextView that is not an EditText.
      TextUtil.setText(textView, text, TextUtil.isMarkupEnabled(textView), !(textView instanceof EditText));
    }
  }

  private void setAlignment(final T textView, final String alignment) {
    if (alignment != null) {
      int horizontal = ALIGNMENT_CENTER.equals(alignment) ? Gravity.CENTER_HORIZONTAL
                       : ALIGNMENT_RIGHT.equals(alignment) ? Gravity.RIGHT : Gravity.LEFT;
      // The vertical bits are kept: gravity TOP|LEFT with "right" becomes TOP|RIGHT.
      textView.setGravity((textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | horizontal);
    }
  }

  @Override
  public Object get(final T textView, final String property) {
    switch (ParamCheck.notNull(property, "property")) {
      case PROP_TEXT:
        return TextUtil.getText(textView);
      case PROP_MARKUP_ENABLED:
        return TextUtil.isMarkupEnabled(textView);
      case PROP_FONT:
        return TextUtil.textViewToFontTuple(getWidgetToolkit(), textView);
      case PROP_FOREGROUND:
        return ColorUtil.intToColorTuple(textView.getCurrentTextColor());
      case PROP_ALIGNMENT:
        return getAlignment(textView);
      case PROP_MAX_LINES:
        // The unlimited marker written by set is reported as null.
        return textView.getMaxLines() == Integer.MAX_VALUE ? null : textView.getMaxLines();
      case PROP_LINE_SPACING:
        // Only the multiplier is reported, matching what set writes.
        return textView.getLineSpacingMultiplier();
      default:
        return super.get(textView, property);
    }
  }

  private String getAlignment(final T textView) {
    // Only the horizontal bits are tested; any value other than center or right reads as "left".
    int horizontal = textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    return horizontal == Gravity.CENTER_HORIZONTAL ? ALIGNMENT_CENTER
           : horizontal == Gravity.RIGHT ? ALIGNMENT_RIGHT : ALIGNMENT_LEFT;
  }

}
