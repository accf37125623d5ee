/*
 * Serves the "tabris.Animation" type. Create builds an Animation for the activity, applies the
 * given properties and registers it under the target id. Set applies new properties to the
 * registered animation, call starts or cancels it, and destroy unregisters it. Properties are read
 * on three levels: top-level settings, a nested "properties" object with opacity and transform,
 * and the transform keys. Translations are converted through the toolkit's density factor,
 * rotations go from radians to degrees, and scales pass through unchanged. Keys that are not
 * recognised are skipped on every level.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.Animation;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

public class AnimationOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.Animation";
  private static final String METHOD_START = "start";
  private static final String METHOD_CANCEL = "cancel";

  public AnimationOperator(TabrisActivity activity) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create(CreateOperation createOperation) {
    ValidationUtil.validateCreateOperation(createOperation);
    Animation animation = new Animation(getActivity());
    applyProperties(animation, createOperation.getProperties());
    // The animation is stored under the type named in the operation, not under TYPE.
    getObjectRegistry().register(createOperation.getTarget(), animation, createOperation.getType());
  }

  @Override
  public void set(SetOperation operation) {
    // This override bypasses the base class's getPropertyHandler path and writes straight onto the
    // Animation.
    ValidationUtil.validateSetOperation(operation);
    Animation animation = findObjectById(operation.getTarget(), Animation.class);
    applyProperties(animation, operation.getProperties());
  }

  private void applyProperties(Animation animation, Properties properties) {
    // Only the keys present in the operation are touched, so a set with just "duration" leaves
    // every other setting as it was.
    for (String key : properties.getAll().keySet()) {
      switch (key) {
        case "target":
          animation.setTarget(properties.getString("target"));
          break;
        case "duration":
          animation.setDuration(properties.getLong("duration"));
          break;
        case "delay":
          animation.setDelay(properties.getLong("delay"));
          break;
        case "easing":
          animation.setEasing(properties.getString("easing"));
          break;
        case "repeat":
          animation.setRepeat(properties.getInteger("repeat"));
          break;
        case "reverse":
          animation.setReverse(properties.getBoolean("reverse"));
          break;
        case "properties":
          // The nested object holds the values the animation drives on its target view.
          applyTargetProperties(animation, properties.getProperties("properties"));
          break;
      }
    }
  }

  private void applyTargetProperties(Animation animation, Properties properties) {
    for (String key : properties.getAll().keySet()) {
      switch (key) {
        case "opacity":
          animation.setAlpha(properties.getFloat("opacity"));
          break;
        case "transform":
          applyTransform(animation, properties.getProperties("transform"));
          break;
      }
    }
  }

  private void applyTransform(Animation animation, Properties transform) {
    for (String key : transform.getAll().keySet()) {
      switch (key) {
        case "translationX":
          // Translations arrive in density-independent units and are converted to pixels through
          // the widget toolkit.
          animation.setTranslationX(multiplyByDensity(transform.getFloat("translationX")));
          break;
        case "translationY":
          animation.setTranslationY(multiplyByDensity(transform.getFloat("translationY")));
          break;
        case "translationZ":
          animation.setTranslationZ(multiplyByDensity(transform.getFloat("translationZ")));
          break;
        case "scaleX":
          // Scale factors have no unit, so no conversion applies.
          animation.setScaleX(transform.getFloat("scaleX"));
          break;
        case "scaleY":
          animation.setScaleY(transform.getFloat("scaleY"));
          break;
        case "rotation":
          // Rotations arrive in radians; for example, 1.5708 becomes about 90 degrees.
          animation.setRotation(radiantToDegrees(transform.getFloat("rotation")));
          break;
        case "rotationX":
          animation.setRotationX(radiantToDegrees(transform.getFloat("rotationX")));
          break;
        case "rotationY":
          animation.setRotationY(radiantToDegrees(transform.getFloat("rotationY")));
          break;
      }
    }
  }

  private float multiplyByDensity(Float dp) {
    return getWidgetToolkit().multiplyByDensityFactor(dp);
  }

  private float radiantToDegrees(float angleRadiant) {
    // The multiplication by 180 happens in float and the division by Math.PI in double, and the
    // result is narrowed back to float; 3.14159 gives about 180.0.
    return (float) ((angleRadiant * 180.0f) / Math.PI);
  }

  @Override
  public Object call(CallOperation operation) {
    ValidationUtil.validateCallOperation(operation);
    // An unknown method name matches neither case and just returns null.
    switch (operation.getMethod()) {
      case METHOD_START:
        Animation animation = findObjectById(operation.getTarget(), Animation.class);
        animation.start();
        break;
      case METHOD_CANCEL:
        // This reuses the variable declared in the start case, since both cases share the scope of
        // the switch.
        animation = findObjectById(operation.getTarget(), Animation.class);
        animation.cancel();
        break;
    }
    return null;
  }

  @Override
  public void destroy(DestroyOperation operation) {
    // Only the registry entry is removed here.
    getObjectRegistry().unregister(operation.getTarget());
  }
}
