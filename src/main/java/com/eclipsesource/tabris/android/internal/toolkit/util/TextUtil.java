/*
 * Converts fonts between Font objects and lists of the form [families, size, bold flag, italic
 * flag], and applies them to TextViews. setFont maps the first recognised family to an Android
 * system family name, appends a weight suffix when that family supports it, and sets the style
 * bits and a size in dip. textViewToFontTuple and fontToFontTuple build the same list layout in
 * the other direction. setText can parse HTML with a tag handler that turns del into strikethrough
 * spans and ins into underline spans.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.client.core.IWidgetToolkit;
import com.eclipsesource.tabris.client.core.model.Font;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

public class TextUtil {

  private static final String KEY_THIN = "thin";
  private static final String KEY_LIGHT = "light";
  private static final String KEY_NORMAL = "normal";
  private static final String KEY_MEDIUM = "medium";
  private static final String KEY_BOLD = "bold";
  private static final String KEY_BLACK = "black";

  private static final String FAMILY_SANS_SERIF = "sans-serif";
  private static final String FAMILY_SANS_SERIF_MONOSPACE = "sans-serif-monospace";
  private static final String FAMILY_SANS_SERIF_CONDENSED = "sans-serif-condensed";
  private static final String FAMILY_SERIF = "serif";

  private static final String DEFAULT_FONT_FAMILY = FAMILY_SANS_SERIF;

  private static final int DEFAULT_TEXT_SIZE = 14;

  /**
   * Maps a weight name to the suffix appended to a family name. Normal and bold add nothing, so a
   * bold sans-serif stays "sans-serif" and its boldness comes only from the style bits.
   */
  private static Map<String, String> WEIGHT_POSTFIXES = new HashMap<String, String>();

  static {
    WEIGHT_POSTFIXES.put(KEY_THIN, "-thin");
    WEIGHT_POSTFIXES.put(KEY_LIGHT, "-light");
    WEIGHT_POSTFIXES.put(KEY_NORMAL, "");
    WEIGHT_POSTFIXES.put(KEY_MEDIUM, "-medium");
    WEIGHT_POSTFIXES.put(KEY_BOLD, "");
    WEIGHT_POSTFIXES.put(KEY_BLACK, "-black");
  }

  /**
   * Lists, for each Android family name, the weights that may be appended to it. An unlisted
   * weight is ignored rather than producing an unknown family, e.g. "thin" on "serif" leaves
   * "serif".
   */
  private static Map<String, List<String>> SUPPORTED_WEIGHTS = new HashMap<String, List<String>>();

  static {
    SUPPORTED_WEIGHTS.put(FAMILY_SANS_SERIF, Arrays.asList(KEY_THIN, KEY_LIGHT, KEY_NORMAL, KEY_MEDIUM, KEY_BOLD, KEY_BLACK));
    SUPPORTED_WEIGHTS.put(FAMILY_SERIF, Arrays.asList(KEY_NORMAL, KEY_BOLD));
    SUPPORTED_WEIGHTS.put(FAMILY_SANS_SERIF_CONDENSED, Arrays.asList(KEY_LIGHT, KEY_NORMAL, KEY_BOLD));
    SUPPORTED_WEIGHTS.put(FAMILY_SANS_SERIF_MONOSPACE, Arrays.asList(KEY_NORMAL, KEY_BOLD));
  }

  /**
   * Each entry is expected to be a list [families, size, bold, italic], and the output has one
   * element per input, in the same order.
   */
  public static List<Font> createFonts(final List<?> rawFonts) {
    List<Font> fonts = new ArrayList<>(rawFonts.size());
    for (int i = 0; i < rawFonts.size(); i++) {
      Object rawFont = rawFonts.get(i);
      if (rawFont instanceof List) {
        List<?> fontTuple = (List<?>) rawFont;
        Font font = new Font();
        font.setFamilies((List<String>) fontTuple.get(0));
        // Any Number is accepted and truncated, so a size of 12.7 becomes 12.
        font.setSize(((Number) fontTuple.get(1)).intValue());
        // A true flag at index 2 becomes the weight "bold" and a true flag at index 3 the style
        // "italic"; false or a non-Boolean leaves the value null.
        font.setWeight(getAsStringFromBoolean(fontTuple, 2, KEY_BOLD));
        font.setStyle(getAsStringFromBoolean(fontTuple, 3, "italic"));
        fonts.add(font);
      } else {
        // A non-list entry yields null instead of being skipped, which keeps output indices
        // aligned with the input.
        fonts.add(null);
      }
    }
    return fonts;
  }

  // Returns the given string if the value at the given index within the given list is a Boolean and true.
  // Otherwise returns null.
  private static String getAsStringFromBoolean(final List<?> list, final int index, final String value) {
    Object entry = list.get(index);
    return entry instanceof Boolean && ((Boolean) entry).booleanValue() ? value : null;
  }

  /**
   * A null font resets the view to the default typeface at 14 dip. appendWeight runs after
   * createFamilyName because supported weights are looked up by the resolved Android name, e.g.
   * ["sans-serif"] with weight "medium" gives "sans-serif-medium".
   */
  public static void setFont(final TextView view, final Font font) {
    if (font == null) {
      view.setTypeface(Typeface.DEFAULT);
      view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);
    } else {
      int style = createStyle(font);
      String familyName = createFamilyName(font);
      familyName = appendWeight(font, familyName);
      // The style is passed again to setTypeface so the platform can synthesise bold or italic
      // when the created typeface lacks them.
      view.setTypeface(Typeface.create(familyName, style), style);
      // Without a size the view keeps its current text size.
      if (font.getSize() != null) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize().intValue());
      }
    }
  }

  private static int createStyle(final Font font) {
    int style = Typeface.NORMAL;
    if (font.isBold()) {
      style |= Typeface.BOLD;
    }
    if (font.isItalic()) {
      style |= Typeface.ITALIC;
    }
    return style;
  }

  /**
   * Takes the first recognised family and skips unknown names, so ["Roboto", "serif", "monospace"]
   * gives "serif". A null or wholly unknown list falls back to sans-serif.
   */
  private static String createFamilyName(final Font font) {
    String family = null;
    List<String> families = font.getFamilies();
    if (families != null) {
      for (int i = 0; i < families.size(); i++) {
        switch (families.get(i)) {
          case "sans-serif":
            family = FAMILY_SANS_SERIF;
            break;
          case "serif":
            family = FAMILY_SERIF;
            break;
          case "monospace":
            family = FAMILY_SANS_SERIF_MONOSPACE;
            break;
          case "condensed":
            family = FAMILY_SANS_SERIF_CONDENSED;
            break;
        }
        if (family != null)
          break;
      }
    }
    if (family == null)
      family = DEFAULT_FONT_FAMILY;
    return family;
  }

  /**
   * A null weight, a family missing from SUPPORTED_WEIGHTS, or an unlisted weight leaves the name
   * unchanged.
   */
  private static String appendWeight(final Font font, String family) {
    String weightModifier = font.getWeight();
    if (weightModifier != null) {
      List<String> supportedWeights = SUPPORTED_WEIGHTS.get(family);
      if (supportedWeights != null) {
        if (supportedWeights.contains(weightModifier)) {
          family = family + WEIGHT_POSTFIXES.get(weightModifier);
        }
      }
    }
    return family;
  }

  /**
   * Builds the list layout that createFonts accepts. The family is always reported as sans-serif,
   * whatever the typeface is.
   */
  public static List<Object> textViewToFontTuple(final IWidgetToolkit widgetToolkit,
                                                 final TextView view) {
    Typeface typeface = view.getTypeface();
    // getTextSize is in pixels, so it is divided by the density factor and rounded, e.g. 42 px at
    // factor 3 gives 14.
    int textSize = Math.round(widgetToolkit.divideByDensityFactor(view.getTextSize()));
    // Without a typeface, both style flags are reported as false.
    return typeface != null ? Arrays.asList((Object) Collections.singletonList(FAMILY_SANS_SERIF),
                                            textSize,
                                            typeface.isBold(),
                                            typeface.isItalic())
                            : Arrays.asList((Object) Collections.singletonList(FAMILY_SANS_SERIF),
                                            textSize,
                                            false,
                                            false);
  }

  public static List<Object> fontToFontTuple(final Font font) {
    return Arrays.asList((Object) font.getFamilies(),
                         font.getSize(),
                         font.isBold(),
                         font.isItalic());
  }

  public static void setText(final TextView textView,
                             final String text,
                             final boolean markupEnabled,
                             final boolean linksClickable) {
    ParamCheck.notNull(textView, TextView.class);
    CharSequence actualTextToSet = text;
    if (markupEnabled) {
      if (linksClickable) {
        // The movement method is installed only if the view has none, so an existing one is kept;
        // when links are not clickable, nothing is removed.
        makeLinksOpenInBrowser(textView);
      }
      // Tags that Html does not handle itself go to HtmlTagHandler, which acts only on del and
      // ins.
      actualTextToSet = Html.fromHtml(text, null, new HtmlTagHandler());
    }
    textView.setText(actualTextToSet);
  }

  private static void makeLinksOpenInBrowser(final TextView textView) {
    if (textView.getMovementMethod() == null) {
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  /**
   * Replaces the text colour but keeps the view's current disabled-state colour, so a disabled
   * view still looks disabled.
   */
  public static void setTextColor(final TextView textView, final int color) {
    ColorStateList textColors = textView.getTextColors();
    if (textColors != null) {
      int defaultColor = textColors.getDefaultColor();
      // A negated attribute id matches states without it, i.e. a view that is not enabled.
      int[] stateDisabled = {-android.R.attr.state_enabled};
      int disabledColor = textColors.getColorForState(stateDisabled, defaultColor);
      // ColorStateList picks the first matching state set, and the empty set matches everything,
      // so the disabled entry must come first or it would never be chosen.
      int[][] states = new int[][] { stateDisabled, new int[0] };
      int[] colors = new int[] { disabledColor, color };
      textView.setTextColor(new ColorStateList(states, colors));
    } else {
      textView.setTextColor(ColorStateList.valueOf(color));
    }
  }

  /**
   * Retrieves the text that was originally set by the user, before
   * changing it using Html.fromHtml().
   */
  public static <T extends TextView> Object getText(final T target) {
    Object result;
    CharSequence text = target.getText();
    // When markup is enabled, the stored tag is returned as is and may be null; otherwise the
    // displayed text's string is returned, or "" when the text is null.
    if (isMarkupEnabled(target)) {
      result = target.getTag(R.id.original_text);
    } else if (text != null) {
      result = text.toString();
    } else {
      result = "";
    }
    return result;
  }

  public static <T extends TextView> boolean isMarkupEnabled(final T target) {
    Boolean markupEnabled = (Boolean) target.getTag(R.id.markup_enabled);
    // A missing tag counts as markup disabled.
    return markupEnabled == null ? false : markupEnabled.booleanValue();
  }

  /**
   * Records where an opening tag occurred by attaching the span itself as a zero-length mark at
   * the current end; text appended later falls after it.
   */
  private static void beginSpan(final Editable text, final Object tag) {
    text.setSpan(tag, text.length(), text.length(), Spanned.SPAN_MARK_MARK);
  }

  /**
   * On a closing tag, removes the last mark of the same class and applies the fresh span from that
   * mark's position to the current end.
   */
  private static void endSpan(final Editable text, final Object span) {
    Object lastMark = getLast(text, span.getClass());
    int where = text.getSpanStart(lastMark);
    text.removeSpan(lastMark);
    // When no text lies between the tags, as in an empty del, no span is applied.
    if (where != text.length()) {
      text.setSpan(span, where, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  /**
   * Returns the last span of the class that getSpans reports over the whole text, or null when
   * there is none.
   */
  private static Object getLast(final Spanned text, final Class kind) {
    Object result = null;
    Object[] spans = text.getSpans(0, text.length(), kind);
    if (spans.length > 0) {
      result = spans[spans.length - 1];
    }
    return result;
  }

  private static class HtmlTagHandler
    implements Html.TagHandler {

    @Override
    public void handleTag(final boolean opening,
                          final String tag,
                          final Editable output,
                          final XMLReader xmlReader) {
      // Both checks run for every tag and at most one matches; a new span object is created on
      // each call, so marks and finished ranges never share an instance.
      handleTag("del", tag, opening, output, new StrikethroughSpan());
      handleTag("ins", tag, opening, output, new UnderlineSpan());
    }

    private void handleTag(final String element,
                           final String tag,
                           final boolean opening,
                           final Editable output,
                           Object span) {
      // Tag names are compared case-insensitively, so DEL and del behave the same.
      if (tag.equalsIgnoreCase(element)) {
        if (opening) {
          beginSpan(output, span);
        } else {
          endSpan(output, span);
        }
      }
    }
  }
}
