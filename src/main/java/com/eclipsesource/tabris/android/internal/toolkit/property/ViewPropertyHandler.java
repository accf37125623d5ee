/*
 * Applies and reads the properties common to all views and offers protected hooks that subclasses
 * override for single properties. set stores the custom data, then applies layoutData, bounds,
 * visibility, enabled, background, background image, opacity, transform, elevation and selection
 * in that order, each only when its key is present. Sizes and offsets become pixels through the
 * toolkit's density factor and are rounded; getters divide by the same factor. get dispatches on
 * the property name and returns null for names it does not know, and subclasses fall back to it.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.ImageSetter;
import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.ImageUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisRelativeLayout;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.Arrays;
import java.util.List;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Property handler for the properties every view has. Sizes and offsets are in
 * density-independent units, colors are [r, g, b, a] tuples and angles are radians.
 * <p>
 * layoutData holds left, right, top and bottom edges, each an offset, a neighbor id, or a list
 * [neighbor id or percent, offset]; an edge without neighbor binds to the parent's edge. It
 * also holds width, height, centerX, centerY and baseline (a neighbor id). bounds is [x, y,
 * width, height].
 */
public class ViewPropertyHandler<T extends View> implements IPropertyHandler<T> {

  /**
   * The activity supplies the widget toolkit and the remote-object lookup used by subclasses.
   */
  private final TabrisActivity activity;

  public ViewPropertyHandler(final TabrisActivity activity) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
  }

  protected TabrisActivity getActivity() {
    return activity;
  }

  protected IAndroidWidgetToolkit getWidgetToolkit() {
    // The toolkit is fetched from the activity on every call rather than cached.
    return activity.getWidgetToolkit();
  }

  /**
   * Custom data is applied first, as bounds adjustments may depend on it.
   */
  @Override
  public void set(final T view, final Properties properties) {
    ParamCheck.notNull(view, View.class);
    ParamCheck.notNull(properties, Properties.class);
    if (properties.hasProperty(PROP_CUSTOM_DATA)) {
      // The Properties object is stored under the custom_data tag, where getCustomData returns it.
      view.setTag(R.id.custom_data, properties.getProperties(PROP_CUSTOM_DATA));
    }
    setLayoutData(view, properties);
    // layoutData and bounds write the same layout params; when both are present bounds comes
    // second, so its margins and size win.
    setBounds(view, properties);
    setVisibility(view, properties);
    Boolean enabled = properties.getBoolean(PROP_ENABLED);
    if (enabled != null) {
      view.setEnabled(enabled);
    }
    setBackground(view, properties);
    setBackgroundImage(view, properties);
    Float opacity = properties.getFloat(PROP_OPACITY);
    if (opacity != null) {
      // The opacity is passed straight to the view's alpha, where 0 is transparent and 1 opaque.
      view.setAlpha(opacity);
    }
    setTransform(view, properties);
    setElevation(view, properties);
    setSelection(view, properties);
  }

  @Override
  public Object get(final T view, final String property) {
    ParamCheck.notNull(view, View.class);
    ParamCheck.notNull(property, "property");
    switch (property) {
      case PROP_BOUNDS:
        return getBounds(view);
      case PROP_VISIBILITY:
        // Both INVISIBLE and GONE read as false.
        return view.getVisibility() == View.VISIBLE;
      case PROP_ENABLED:
        return view.isEnabled();
      case PROP_BACKGROUND:
        return getBackground(view);
      case PROP_BACKGROUND_IMAGE:
        return ImageUtil.drawableToImageTuple(getWidgetToolkit(), view.getBackground());
      case PROP_OPACITY:
        return view.getAlpha();
      case PROP_TRANSFORM:
        return getTransform(view);
      case PROP_ELEVATION:
        return getElevation(view);
      case PROP_CUSTOM_DATA:
        return getCustomData(view);
      case PROP_SELECTION:
        return getSelection(view);
      default:
        // Names unknown here return null, which is what subclasses get when they fall through.
        return null;
    }
  }

  protected void setVisibility(final T view, final Properties properties) {
    Boolean visible = properties.getBoolean(PROP_VISIBILITY);
    if (visible != null) {
      // false uses INVISIBLE, so the hidden view still takes up its space in the layout.
      view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Applies adjustBounds(bounds) when "bounds" is present.
   */
  protected void setBounds(final T view, final Properties properties) {
    // The list is read as x, y, width and height at indexes 0 to 3.
    List<Float> requested = properties.getList(PROP_BOUNDS, Float.class);
    if (requested != null) {
      List<Float> bounds = adjustBounds(view, requested);
      ViewGroup.LayoutParams params = getLayoutParams(view);
      if (params instanceof TabrisRelativeLayout.LayoutParams) {
        TabrisRelativeLayout.LayoutParams relativeParams = (TabrisRelativeLayout.LayoutParams)params;
        // reset runs before the margins are written, so only what this call sets comes from
        // bounds.
        relativeParams.reset();
        relativeParams.leftMarginPixel = toPixel(bounds.get(0));
        relativeParams.topMarginPixel = toPixel(bounds.get(1));
      } else if (params instanceof ViewGroup.MarginLayoutParams) {
        ((ViewGroup.MarginLayoutParams)params).setMargins(toPixel(bounds.get(0)), toPixel(bounds.get(1)), 0, 0);
      }
      // With density 2, bounds [10, 20, 100, 50] give margins 20 and 40 and a size of 200 by 100
      // pixels.
      params.width = toPixel(bounds.get(2));
      params.height = toPixel(bounds.get(3));
      // setLayoutParams is needed because getLayoutParams may have built a new object not yet
      // attached to the view.
      view.setLayoutParams(params);
    }
  }

  /**
   * The default keeps the requested bounds; the returned list is the one applied.
   */
  protected List<Float> adjustBounds(final T view, final List<Float> bounds) {
    return bounds;
  }

  /**
   * The bounds the view has after layout.
   */
  protected Object getBounds(final T view) {
    IAndroidWidgetToolkit toolkit = getWidgetToolkit();
    // The view's pixel position within its parent is converted back, so a left of 30 pixels at
    // density 1.5 reads as 20.
    return Arrays.asList(toolkit.divideByDensityFactor(view.getLeft()),
                         toolkit.divideByDensityFactor(view.getTop()),
                         toolkit.divideByDensityFactor(view.getWidth()),
                         toolkit.divideByDensityFactor(view.getHeight()));
  }

  private void setLayoutData(final T view, final Properties properties) {
    if (properties.hasProperty(PROP_LAYOUT_DATA)) {
      Properties layoutData = properties.getPropertiesSafe(PROP_LAYOUT_DATA);
      ViewGroup.LayoutParams params = getLayoutParams(view);
      if (params instanceof TabrisRelativeLayout.LayoutParams) {
        // Only relative params understand neighbors and percentages; plain margin params below get
        // numeric offsets, and a neighbor id or percent there counts as 0.
        setRelativeLayoutData((TabrisRelativeLayout.LayoutParams)params, layoutData);
      } else if (params instanceof ViewGroup.MarginLayoutParams) {
        ((ViewGroup.MarginLayoutParams)params).setMargins(toOffset(layoutData.get(PROP_LEFT)),
                                                           toOffset(layoutData.get(PROP_TOP)),
                                                           toOffset(layoutData.get(PROP_RIGHT)),
                                                           toOffset(layoutData.get(PROP_BOTTOM)));
      }
      // A missing width or height becomes WRAP_CONTENT, so a layoutData without width resets an
      // earlier fixed width.
      params.width = getSize(layoutData, PROP_WIDTH);
      params.height = getSize(layoutData, PROP_HEIGHT);
      view.setLayoutParams(params);
    }
  }

  private void setRelativeLayoutData(final TabrisRelativeLayout.LayoutParams params, final Properties layoutData) {
    // Earlier edges and rules are cleared so a new layoutData fully replaces the previous one.
    params.reset();
    Object left = layoutData.get(PROP_LEFT);
    // Each edge takes one of three forms: left 8 is an offset bound to the parent; ["#a", 10] is
    // neighbor "#a" with offset 10; [50, 0] is 50 percent with offset 0, also bound to the parent.
    params.leftNeighborWidgetId = getNeighbor(left);
    params.leftMarginPercent = getPercent(left);
    params.leftMarginPixel = getOffset(left);
    alignWithParent(params, left, params.leftNeighborWidgetId, RelativeLayout.ALIGN_PARENT_LEFT);
    Object right = layoutData.get(PROP_RIGHT);
    params.rightNeighborWidgetId = getNeighbor(right);
    params.rightMarginPercent = getPercent(right);
    params.rightMarginPixel = getOffset(right);
    alignWithParent(params, right, params.rightNeighborWidgetId, RelativeLayout.ALIGN_PARENT_RIGHT);
    Object top = layoutData.get(PROP_TOP);
    params.topNeighborWidgetId = getNeighbor(top);
    params.topMarginPercent = getPercent(top);
    params.topMarginPixel = getOffset(top);
    alignWithParent(params, top, params.topNeighborWidgetId, RelativeLayout.ALIGN_PARENT_TOP);
    Object bottom = layoutData.get(PROP_BOTTOM);
    params.bottomNeighborWidgetId = getNeighbor(bottom);
    params.bottomMarginPercent = getPercent(bottom);
    params.bottomMarginPixel = getOffset(bottom);
    alignWithParent(params, bottom, params.bottomNeighborWidgetId, RelativeLayout.ALIGN_PARENT_BOTTOM);
    // Only a neighbor id counts for baseline; a number there yields no neighbor.
    params.baselineNeighborWidgetId = getNeighbor(layoutData.get(PROP_BASELINE));
    // Only the presence of centerX matters; its value is not used.
    if (layoutData.get(PROP_CENTER_X) != null) {
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }
    if (layoutData.get(PROP_CENTER_Y) != null) {
      params.addRule(RelativeLayout.CENTER_VERTICAL);
    }
  }

  private static void alignWithParent(final RelativeLayout.LayoutParams params, final Object edge, final String neighbor, final int rule) {
    // An absent edge adds no rule, and an edge that names a neighbor binds to the neighbor instead
    // of the parent.
    if (edge != null && neighbor == null) {
      params.addRule(rule);
    }
  }

  private static String getNeighbor(final Object edge) {
    // The reference is the first list element, or the value itself when it is not a list.
    Object reference = edge instanceof List ? ((List<?>)edge).get(0) : edge;
    return reference instanceof String ? (String)reference : null;
  }

  private static Float getPercent(final Object edge) {
    // A percentage comes only from a list's first element; a bare number is an offset, not a
    // percent.
    Object reference = edge instanceof List ? ((List<?>)edge).get(0) : null;
    return reference instanceof Number ? ((Number)reference).floatValue() : null;
  }

  /**
   * Null for an absent edge, else the offset in pixels (0 when the edge names none).
   */
  private Integer getOffset(final Object edge) {
    return edge == null ? null : toOffset(edge);
  }

  private int toOffset(final Object edge) {
    // A one-element list such as ["#a"] carries no offset and yields 0.
    Object offset = edge instanceof List ? (((List<?>)edge).size() > 1 ? ((List<?>)edge).get(1) : null) : edge;
    // Anything that is not a number, such as a bare neighbor id, gives 0.
    return offset instanceof Number ? toPixel(((Number)offset).floatValue()) : 0;
  }

  private int getSize(final Properties layoutData, final String key) {
    Float size = layoutData.getFloat(key);
    return size == null ? ViewGroup.LayoutParams.WRAP_CONTENT : toPixel(size);
  }

  /**
   * Views in a TabrisRelativeLayout, and views without parent, get its layout params; others keep
   * the kind of params their parent gave them.
   */
  private ViewGroup.LayoutParams getLayoutParams(final T view) {
    ViewGroup.LayoutParams params = view.getLayoutParams();
    if (params == null) {
      // A view without params gets new wrap-content relative params, which only take effect once
      // set writes them back with setLayoutParams.
      params = new TabrisRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    } else if (view.getParent() instanceof TabrisRelativeLayout && !(params instanceof TabrisRelativeLayout.LayoutParams)) {
      // Params of another kind under a TabrisRelativeLayout are converted by building relative
      // params from them.
      params = new TabrisRelativeLayout.LayoutParams(params);
    }
    return params;
  }

  private int toPixel(final float value) {
    // The result is rounded to the nearest pixel: 1.5 at density 3 gives 4.5, which becomes 5.
    return Math.round(getWidgetToolkit().multiplyByDensityFactor(value));
  }

  /**
   * A null color removes the background.
   */
  protected void setBackground(final T view, final Properties properties) {
    if (properties.hasProperty(PROP_BACKGROUND)) {
      List<Integer> color = properties.getList(PROP_BACKGROUND, Integer.class);
      // The [r, g, b, a] tuple is turned into a packed color for a new ColorDrawable.
      view.setBackground(color == null ? null : new ColorDrawable(ColorUtil.colorTupleToInt(color)));
    }
  }

  /**
   * The color of a plain color background, else null.
   */
  protected Object getBackground(final T view) {
    Drawable background = view.getBackground();
    // Image or other drawable backgrounds read as null.
    return background instanceof ColorDrawable ? ColorUtil.intToColorTuple(((ColorDrawable)background).getColor()) : null;
  }

  /**
   * The image ([url, width, height]) is loaded asynchronously; a null image removes the
   * background and drops a pending load.
   */
  private void setBackgroundImage(final T view, final Properties properties) {
    if (properties.hasProperty(PROP_BACKGROUND_IMAGE)) {
      List<Object> image = properties.getList(PROP_BACKGROUND_IMAGE, Object.class);
      if (image == null) {
        view.setTag(R.id.image_view_current_target, null);
        view.setBackground(null);
      } else {
        // The ImageSetter receives the view and the image, and handleImage puts the loaded
        // drawable on the view as its background.
        getWidgetToolkit().getImageProvider().load(image, new ImageSetter<T>(view, image) {
          @Override
          protected void handleImage(final T target, final BitmapDrawable drawable) {
            target.setBackground(drawable);
          }
        });
      }
    }
  }

  /**
   * A transform replaces the whole previous one; missing entries take their neutral value.
   */
  private void setTransform(final T view, final Properties properties) {
    if (properties.hasProperty(PROP_TRANSFORM)) {
      Properties transform = properties.getPropertiesSafe(PROP_TRANSFORM);
      IAndroidWidgetToolkit toolkit = getWidgetToolkit();
      // Translations are in density-independent units and become pixels; scales are unitless;
      // rotations arrive in radians and are turned into the degrees the View API uses, so π/2
      // becomes 90.
      view.setTranslationX(toolkit.multiplyByDensityFactor(getFloat(transform, PROP_TRANSLATION_X, 0)));
      view.setTranslationY(toolkit.multiplyByDensityFactor(getFloat(transform, PROP_TRANSLATION_Y, 0)));
      view.setTranslationZ(toolkit.multiplyByDensityFactor(getFloat(transform, PROP_TRANSLATION_Z, 0)));
      view.setScaleX(getFloat(transform, PROP_SCALE_X, 1));
      view.setScaleY(getFloat(transform, PROP_SCALE_Y, 1));
      view.setRotation((float)Math.toDegrees(getFloat(transform, PROP_ROTATION, 0)));
      view.setRotationX((float)Math.toDegrees(getFloat(transform, PROP_ROTATION_X, 0)));
      view.setRotationY((float)Math.toDegrees(getFloat(transform, PROP_ROTATION_Y, 0)));
    }
  }

  private static float getFloat(final Properties properties, final String key, final float defaultValue) {
    Float value = properties.getFloat(key);
    // A missing key yields the given default, 0 for translations and rotations and 1 for scales.
    return value == null ? defaultValue : value;
  }

  private Properties getTransform(final T view) {
    IAndroidWidgetToolkit toolkit = getWidgetToolkit();
    Properties transform = new Properties();
    // The reverse of setTransform: pixels back to density-independent units and degrees back to
    // radians.
    transform.add(PROP_TRANSLATION_X, toolkit.divideByDensityFactor(view.getTranslationX()));
    transform.add(PROP_TRANSLATION_Y, toolkit.divideByDensityFactor(view.getTranslationY()));
    transform.add(PROP_TRANSLATION_Z, toolkit.divideByDensityFactor(view.getTranslationZ()));
    transform.add(PROP_SCALE_X, view.getScaleX());
    transform.add(PROP_SCALE_Y, view.getScaleY());
    transform.add(PROP_ROTATION, (float)Math.toRadians(view.getRotation()));
    transform.add(PROP_ROTATION_X, (float)Math.toRadians(view.getRotationX()));
    transform.add(PROP_ROTATION_Y, (float)Math.toRadians(view.getRotationY()));
    return transform;
  }

  protected void setElevation(final T view, final Properties properties) {
    Float elevation = properties.getFloat(PROP_ELEVATION);
    if (elevation != null) {
      // The elevation is multiplied by the density factor without rounding.
      view.setElevation(getWidgetToolkit().multiplyByDensityFactor(elevation));
    }
  }

  protected Object getElevation(final T view) {
    // Divided by the same density factor that setElevation multiplies by.
    return getWidgetToolkit().divideByDensityFactor(view.getElevation());
  }

  /**
   * Views with a selection override this; plain views have none.
   */
  protected void setSelection(final T view, final Properties properties) {
  }

  protected Object getSelection(final T view) {
    // The default reports no selection.
    return null;
  }

  /**
   * The Properties last set as "data", or null.
   */
  protected Object getCustomData(final T view) {
    // Returns the object stored by set under the custom_data tag.
    return view.getTag(R.id.custom_data);
  }

}
