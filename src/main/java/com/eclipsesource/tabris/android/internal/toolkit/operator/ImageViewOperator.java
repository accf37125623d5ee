/*
 * Creates ImageView widgets and translates their image and scaleMode properties. create starts
 * each view in the first scale type and hands it to the base widget setup. One shared property
 * handler sets and reads the properties: it loads images through the toolkit's image provider and
 * maps scale modes through two parallel lists.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.ImageSetter;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.util.ImageUtil;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.Arrays;
import java.util.List;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Operator for image views. "image" is [url, width, height(, scale)], loaded asynchronously;
 * "scaleMode" is "auto" (shrink to fit, never enlarge), "fit", "fill", "stretch" or "none".
 */
public class ImageViewOperator extends AbstractWidgetOperator {

  public static final String TYPE = "tabris.ImageView";
  private static final List<String> SCALE_MODES = Arrays.asList("auto", "fit", "fill", "stretch", "none");
  /**
   * This list is parallel to SCALE_MODES, so the same index pairs a mode with its ScaleType; for
   * example, fill at index 2 maps to CENTER_CROP. Both lists must keep the same order.
   */
  private static final List<ScaleType> SCALE_TYPES = Arrays.asList(
    ScaleType.CENTER_INSIDE, ScaleType.FIT_CENTER, ScaleType.CENTER_CROP, ScaleType.FIT_XY, ScaleType.CENTER);
  private final IPropertyHandler propertyHandler;

  public ImageViewOperator(TabrisActivity activity) {
    super(activity);
    propertyHandler = new ImageViewPropertyHandler(activity);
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
    ImageView imageView = new ImageView(getActivity());
    // Index 0 pairs with auto, so new views start in auto mode.
    imageView.setScaleType(SCALE_TYPES.get(0));
    initiateNewView(operation, imageView);
  }

  private static class ImageViewPropertyHandler extends ViewPropertyHandler<ImageView> {

    ImageViewPropertyHandler(TabrisActivity activity) {
      super(activity);
    }

    @Override
    public void set(ImageView imageView, Properties properties) {
      // Common view properties are applied before the image ones.
      super.set(imageView, properties);
      if (properties.hasProperty(PROP_IMAGE)) {
        // Checking hasProperty rather than null lets an explicit null image clear the view.
        setImage(imageView, properties.getList(PROP_IMAGE, Object.class));
      }
      String scaleMode = properties.getString(PROP_SCALE_MODE);
      if (scaleMode != null) {
        // An unknown mode gives indexOf -1, which Math.max turns into 0, so it falls back to auto.
        imageView.setScaleType(SCALE_TYPES.get(Math.max(0, SCALE_MODES.indexOf(scaleMode))));
      }
    }

    private void setImage(ImageView imageView, List<Object> image) {
      if (image == null) {
        // Clearing removes both the view's current-target tag and its drawable.
        imageView.setTag(R.id.image_view_current_target, null);
        imageView.setImageDrawable(null);
      } else {
        // Loading is asynchronous, and the ImageSetter callback puts the drawable on the view when
        // it arrives.
        getWidgetToolkit().getImageProvider().load(image, new ImageSetter<ImageView>(imageView, image) {
          @Override
          protected void handleImage(ImageView view, BitmapDrawable drawable) {
            view.setImageDrawable(drawable);
          }
        });
      }
    }

    @Override
    public Object get(ImageView imageView, String property) {
      switch (ParamCheck.notNull(property, "property")) {
        case PROP_IMAGE:
          // The image tuple is derived from the view's current drawable, not from the last value
          // set.
          return ImageUtil.drawableToImageTuple(getWidgetToolkit(), imageView.getDrawable());
        case PROP_SCALE_MODE:
          // The reverse lookup turns the current ScaleType back into its mode name through the
          // paired lists.
          return SCALE_MODES.get(SCALE_TYPES.indexOf(imageView.getScaleType()));
        default:
          return super.get(imageView, property);
      }
    }
  }

}
