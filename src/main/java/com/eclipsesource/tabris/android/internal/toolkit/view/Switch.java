/*
 * Switch widget whose thumb and track tints can be set per checked state, falling back to theme
 * colors when no explicit color is stored. Each color setter stores its value and rebuilds a
 * ColorStateList for the thumb or track drawable, with disabled, checked and default entries. It
 * also keeps the checked-change listener when that listener is a
 * SwitchOperator.SwitchClickListener, so setCheckedSilent can tell it a change is programmatic
 * before calling setChecked.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.internal.toolkit.operator.SwitchOperator;
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil;

public class Switch extends SwitchCompat {
  private Integer thumbOnColor;
  private Integer thumbOffColor;
  private Integer trackOnColor;
  private Integer trackOffColor;
  private SwitchOperator.SwitchClickListener checkedChangeListener;

  public Switch(final Context context) {
    super(context);
  }

  public Integer getThumbOnColor() {
    // A null field means no explicit color, so the theme's colorAccent is read again on every
    // call.
    return thumbOnColor != null ? thumbOnColor : ThemeUtil.getColorValue(getContext(), R.attr.colorAccent);
  }

  public void setThumbOnColor(Integer color) {
    this.thumbOnColor = color;
    updateThumbColors();
  }

  public int getThumbOffColor() {
    return thumbOffColor != null ? thumbOffColor : ThemeUtil.getColorValue(getContext(), R.attr.colorSwitchThumbNormal);
  }

  public void setThumbOffColor(Integer color) {
    this.thumbOffColor = color;
    updateThumbColors();
  }

  private void updateThumbColors() {
    ColorStateList thumbStateList = getThemeAttrColorStateList(getContext(), R.attr.colorSwitchThumbNormal);
    // Only the disabled entry comes from the theme's thumb state list, while the on and off colors
    // come from the getters; 0 is the fallback when the list has no state that matches.
    int disabledColor = thumbStateList.getColorForState(new int[]{-android.R.attr.state_enabled}, 0);
    updateColorStateList(getThumbDrawable(), getThumbOnColor(), getThumbOffColor(), disabledColor);
  }

  public static ColorStateList getThemeAttrColorStateList(Context context, int themeAttr) {
    // Resolves one attribute against the context theme; the TypedArray is recycled in finally, so
    // it is released even if reading throws.
    TypedArray array = context.obtainStyledAttributes(null, new int[]{themeAttr});
    try {
      return array.getColorStateList(0);
    } finally {
      array.recycle();
    }
  }

  public int getTrackOnColor() {
    // The default track on color is the theme's colorControlActivated, with its alpha scaled to 30
    // percent.
    return trackOnColor != null ? trackOnColor : getColorFromAttr(R.attr.colorControlActivated, 0.3f);
  }

  public void setTrackOnColor(Integer trackOnColor) {
    this.trackOnColor = trackOnColor;
    updateTrackColors();
  }

  public int getTrackOffColor() {
    return trackOffColor != null ? trackOffColor : getColorFromAttr(android.R.attr.colorForeground, 0.3f);
  }

  public void setTrackOffColor(Integer trackOffColor) {
    this.trackOffColor = trackOffColor;
    updateTrackColors();
  }

  private void updateTrackColors() {
    int disabledColor = getColorFromAttr(android.R.attr.colorForeground, 0.1f);
    updateColorStateList(getTrackDrawable(), getTrackOnColor(), getTrackOffColor(), disabledColor);
  }

  /**
   * Only the alpha channel is scaled. For an opaque color with alpha 255 and modifier 0.3,
   * Math.round(76.5) gives 77, and red, green and blue stay unchanged.
   */
  int getColorFromAttr(int attr, float alphaModifier) {
    int originalColor = ThemeUtil.getColorValue(getContext(), attr);
    int alpha = Math.round(Color.alpha(originalColor) * alphaModifier);
    return ColorUtils.setAlphaComponent(originalColor, alpha);
  }

  private void updateColorStateList(Drawable drawable, int on, int off, int disabled) {
    // Order matters because a ColorStateList picks the first matching row. Disabled wins over
    // checked, and the empty row matches everything else, which gives the off color.
    ColorStateList stateList = new ColorStateList(new int[][]{{-android.R.attr.state_enabled},
        {android.R.attr.state_checked}, {}},
        new int[]{disabled, on, off});
    DrawableCompat.setTintList(drawable, stateList);
  }

  @Override
  public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
    // Other listener types are still passed on but are not kept, so a later listener of another
    // type leaves the earlier SwitchClickListener stored.
    if (listener instanceof SwitchOperator.SwitchClickListener) {
      this.checkedChangeListener = (SwitchOperator.SwitchClickListener) listener;
    }
    super.setOnCheckedChangeListener(listener);
  }

  @VisibleForTesting
  public SwitchOperator.SwitchClickListener getCheckedChangeListener() {
    return checkedChangeListener;
  }

  public void setCheckedSilent(boolean checked) {
    // The listener is told first so that the callback setChecked fires, if the state changes, can
    // be recognised as programmatic. The notification only happens when a listener is stored.
    if (checkedChangeListener != null) {
      checkedChangeListener.notifyOfProgrammaticCheckChange();
    }
    setChecked(checked);
  }
}
