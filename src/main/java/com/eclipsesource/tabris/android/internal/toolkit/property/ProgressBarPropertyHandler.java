/*
 * Applies and reports the properties of a ProgressBar: range, progress, state, foreground and
 * background tints, and bounds. setTintColor picks the tint path: a tint list on Lollipop and
 * later, and a color filter on the current drawable before that. Bounds are reshaped before use: a
 * spinning indicator becomes a centered square and a horizontal bar becomes a centered strip of
 * fixed height. The unadjusted bounds are kept in a view tag, so reading "bounds" returns what the
 * client sent. Reading minimum, maximum and selection returns the bar's original values rather
 * than its internal ones.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.ProgressBar;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.List;

public class ProgressBarPropertyHandler<T extends ProgressBar> extends ViewPropertyHandler<T> {

  private static final String STATE_NORMAL = "normal";
  private static final String STATE_ERROR = "error";
  private static final String STATE_PAUSED = "paused";

  /**
   * Height in client units that adjustHorizontalBarBounds gives to every horizontal bar, whatever
   * height the client asked for.
   */
  private static final float DEFAULT_HEIGHT = 12;

  public ProgressBarPropertyHandler( final TabrisActivity activity ) {
    super(activity);
  }

  /**
   * Foreground is applied after state, so when both arrive in one call the foreground tint
   * replaces the tint chosen for the state.
   */
  @Override
  public void set( final T progressBar, final Properties properties ) {
    setMinimum(progressBar, properties);
    setMaximum(progressBar, properties);
    super.set(progressBar, properties);
    setState(progressBar, properties);
    setForeground(progressBar, properties);
  }

  private void setMinimum( final T progressBar, final Properties properties ) {
    Integer minimum = properties.getInteger("minimum");
    if (minimum  != null) {
      progressBar.setMin(minimum);
    }
  }

  private void setMaximum( final T progressBar, final Properties properties ) {
    Integer maximum = properties.getInteger("maximum");
    if (maximum != null) {
      progressBar.setMax(maximum);
    }
  }

  @Override
  protected void setSelection( final T progressBar, final Properties properties ) {
    Integer selection = properties.getInteger("selection");
    if (selection != null) {
      progressBar.setProgress(selection);
    }
  }

  private void setState( final T progressBar, final Properties properties ) {
    String state = properties.getString("state");
    if (state != null) {
      progressBar.setState(state);
      setStateColor(progressBar, state);
    }
  }

  private void setStateColor( final T progressBar, final String state ) {
    // Only the three known states change the tint, and normal passes null to restore the default
    // tint. Any other state string is still stored by setState but leaves the current tint as it
    // is.
    switch (state) {
      case STATE_ERROR:
        setTintColor(progressBar, Color.RED);
        break;
      case STATE_PAUSED:
        setTintColor(progressBar, 0xffb2b2b2);
        break;
      case STATE_NORMAL:
        setTintColor(progressBar, null);
        break;
    }
  }

  private void setForeground( final T progressBar, final Properties properties ) {
    // hasProperty separates an explicit null, which resets to the default tint, from an absent
    // key, which leaves the tint alone.
    if (properties.hasProperty("foreground")) {
      List<Integer> foregroundTuple = properties.getList("foreground", Integer.class);
      if (foregroundTuple != null) {
        setTintColor(progressBar, ColorUtil.colorTupleToInt(foregroundTuple));
      } else {
        setTintColor(progressBar, null);
      }
    }
  }

  private void setTintColor( final T progressBar, final Integer color ) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      setTintColorApi21(progressBar, color);
    } else {
      setTintColorApi14(progressBar, color);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void setTintColorApi21( final T progressBar, final Integer color ) {
    if (color != null) {
      progressBar.setProgressTintList(ColorStateList.valueOf(color));
    } else {
      // Without a color, the tint falls back to the theme's colorAccent, resolved through the
      // app's own attribute.
      int tintResId = ThemeUtil.getAttrResId(getActivity(), R.attr.colorAccent);
      int tintColor = getActivity().getResources().getColor(tintResId);
      progressBar.setProgressTintList(ColorStateList.valueOf(tintColor));
    }
  }

  /**
   * Before Lollipop the filter goes on whichever drawable getDrawable returns at the time of the
   * call, which depends on whether the bar is indeterminate.
   */
  private void setTintColorApi14( final T progressBar, final Integer color ) {
    if (color != null) {
      ColorUtil.applyColorFilter(getDrawable(progressBar), color);
    } else {
      getDrawable(progressBar).clearColorFilter();
    }
  }

  private Drawable getDrawable( final T progressBar ) {
    return progressBar.isIndeterminate() ? progressBar.getIndeterminateDrawable() : progressBar.getProgressDrawable();
  }

  @Override
  public void setBackground( final T progressBar, final Properties properties ) {
    List<Integer> background = properties.getList("background", Integer.class);
    // A null or absent background does nothing here. On Lollipop and later a color tints only the
    // track behind the progress rather than setting the base handler's view background.
    if (background != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        int color = ColorUtil.colorTupleToInt(background);
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(color));
      } else {
        super.setBackground(progressBar, properties);
      }
    }
  }

  @Override
  protected void setBounds( final T progressBar, final Properties properties ) {
    List<Float> bounds = properties.getList("bounds", Float.class);
    // save original bounds because later we will only store the adjusted ones
    if (bounds != null) {
      // A copy is stored so later changes to the caller's list do not alter what getBounds
      // returns.
      progressBar.setTag(R.id.bounds, new ArrayList<>(bounds));
    }
    super.setBounds(progressBar, properties);
  }

  /**
   * The spinningIndicator flag is read from custom data on each call, so the bounds shape follows
   * the flag as it stands at that moment.
   */
  @Override
  protected List<Float> adjustBounds( final T progressBar, final List<Float> bounds ) {
    return isSpinning(progressBar) ? adjustSpinningWheelBounds(bounds) : adjustHorizontalBarBounds(bounds);
  }

  /**
   * Shrinks the box to a square of its shorter side and centers it along the longer side. For [10,
   * 20, 100, 40] the size is 40, left becomes 10 + 50 - 20 = 40, and the result is [40, 20, 40,
   * 40].
   */
  private List<Float> adjustSpinningWheelBounds( final List<Float> bounds ) {
    float left = bounds.get(0);
    float top = bounds.get(1);
    float width = bounds.get(2);
    float height = bounds.get(3);
    float newSize = Math.min(width, height);
    if (newSize != width) {
      left += width / 2 - newSize / 2;
    }
    if (newSize != height) {
      top += height / 2 - newSize / 2;
    }
    List<Float> newBounds = new ArrayList<>();
    newBounds.add(left);
    newBounds.add(top);
    newBounds.add(newSize);
    newBounds.add(newSize);
    return newBounds;
  }

  /**
   * Keeps left and width and centers a DEFAULT_HEIGHT strip vertically in the requested box. For
   * [0, 10, 200, 48] the top becomes 10 + 24 - 6 = 28, giving [0, 28, 200, 12]. A box lower than
   * 12 yields a strip that extends past its top and bottom.
   */
  private List<Float> adjustHorizontalBarBounds( final List<Float> bounds ) {
    float top = bounds.get(1);
    float height = bounds.get(3);
    List<Float> newBounds = new ArrayList<>();
    newBounds.add(bounds.get(0));
    newBounds.add(top + height / 2 - DEFAULT_HEIGHT / 2);
    newBounds.add(bounds.get(2));
    newBounds.add(DEFAULT_HEIGHT);
    return newBounds;
  }

  @Override
  public Object get( final T progressBar, final String property ) {
    ParamCheck.notNull(progressBar, ProgressBar.class);
    ParamCheck.notNull(property, "property");
    Object value;
    switch (property) {
      case "state":
        value = progressBar.getState();
        break;
      case "minimum":
        value = getMinimum(progressBar);
        break;
      case "maximum":
        value = getMaximum(progressBar);
        break;
      case "foreground":
        value = getForeground(progressBar);
        break;
      default:
        value = super.get(progressBar, property);
        break;
    }

    return value;
  }

  private Object getForeground( final T progressBar ) {
    Object foreground;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      foreground = getForegroundApi21(progressBar);
    } else {
      // Before Lollipop a fixed holo light blue is reported, whatever color filter
      // setTintColorApi14 has applied.
      int color = getActivity().getResources().getColor(android.R.color.holo_blue_light);
      foreground = ColorUtil.intToColorTuple(color);
    }
    return foreground;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private Object getForegroundApi21( final T progressBar ) {
    ColorStateList colorStateList = progressBar.getProgressTintList();
    List<Integer> list;
    // A null tint list means no tint has been set, and in that case the theme's platform
    // colorAccent is reported.
    if (colorStateList != null) {
      list = ColorUtil.intToColorTuple(colorStateList.getDefaultColor());
    } else {
      int resId = ThemeUtil.getAttrResId(getActivity(), android.R.attr.colorAccent);
      list = ColorUtil.intToColorTuple(getActivity().getResources().getColor(resId));
    }
    return list;
  }

  @Override
  public Object getBounds( final T progressBar ) {
    // Returns the unadjusted copy stored by setBounds, or null if no bounds were ever set on this
    // bar.
    return progressBar.getTag(R.id.bounds);
  }

  private boolean isSpinning( final T progressBar ) {
    Properties customData = (Properties)getCustomData(progressBar);
    // A bar without custom data counts as not spinning.
    return customData != null && customData.getBooleanSafe("spinningIndicator");
  }

  private Object getMinimum( final T progressBar ) {
    return progressBar.getOriginalMin();
  }

  private Object getMaximum( final T progressBar ) {
    return progressBar.getOriginalMax();
  }

  @Override
  protected Object getSelection( final T progressBar ) {
    return progressBar.getOriginalProgress();
  }

  @Override
  public Object getBackground( final T progressBar ) {
    Object value;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ColorStateList colorStateList = progressBar.getProgressBackgroundTintList();
      if (colorStateList != null) {
        value = ColorUtil.intToColorTuple(colorStateList.getDefaultColor());
      } else {
        // With no background tint list, the reported default is black at the theme's disabledAlpha
        // scaled to 0..255. For example, a disabledAlpha of 0.5 becomes round(127.5) = 128.
        int alpha = Math.round(getAttrAsFloat(android.R.attr.disabledAlpha) * 255);
        value = ColorUtil.intToColorTuple(Color.argb(alpha, 0, 0, 0));
      }
    } else {
      value = super.getBackground(progressBar);
    }
    return value;
  }

  /**
   * Resolves a theme attribute to a resource id and reads that resource as a float. The true
   * argument of getValue follows resource references until it reaches the value.
   */
  private float getAttrAsFloat( final int attrResId ) {
    int alphaResId = ThemeUtil.getAttrResId(getActivity(), attrResId);
    TypedValue outValue = new TypedValue();
    getActivity().getResources().getValue(alphaResId, outValue, true);
    return outValue.getFloat();
  }
}
