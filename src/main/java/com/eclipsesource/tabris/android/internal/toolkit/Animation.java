/*
 * Builds and runs one property animation on a view looked up by id in the activity. The setters
 * only record configuration, with end values collected in an ordered map keyed by view property.
 * start() turns that map into one ObjectAnimator with a value holder per property and applies
 * duration, delay, easing, repeat and reverse. Only one animator is held at a time, because
 * start() and cancel() both discard the previous one first. The remote object registered for this
 * animation, when there is one, gets the start and completion events.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_COMPLETION;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_START;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Animates the opacity and transform of the widget with the target id to the given end values.
 * Reports "Start" and "Completion" to a listening remote side. A value set again replaces the
 * earlier one.
 */
public class Animation {

  private final TabrisActivity activity;
  /**
   * Keyed by view property, so setting the same property again overwrites its value in place;
   * insertion order decides the holder order in start().
   */
  private final Map<Property<View, Float>, Float> values = new LinkedHashMap<>();
  private String target;
  private long duration;
  private long delay;
  private String easing;
  private int repeat;
  private boolean reverse;
  /**
   * The running animator, or null before the first start() and after cancel().
   */
  private ObjectAnimator animator;

  public Animation(TabrisActivity activity) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public void setDuration(Long duration) {
    // A null duration or delay becomes 0, so without a duration the view jumps straight to its end
    // values.
    this.duration = duration == null ? 0 : duration;
  }

  public void setDelay(Long delay) {
    this.delay = delay == null ? 0 : delay;
  }

  public void setEasing(String easing) {
    this.easing = easing;
  }

  public void setRepeat(Integer repeat) {
    // Passed to setRepeatCount, where 0 runs once and 2 runs three times in total.
    this.repeat = repeat == null ? 0 : repeat;
  }

  public void setReverse(Boolean reverse) {
    // Reverse only matters with a repeat count above 0; each repeat then plays backwards instead
    // of restarting.
    this.reverse = reverse != null && reverse;
  }

  public void setAlpha(Float alpha) {
    values.put(View.ALPHA, alpha);
  }

  public void setTranslationX(float translationX) {
    values.put(View.TRANSLATION_X, translationX);
  }

  public void setTranslationY(float translationY) {
    values.put(View.TRANSLATION_Y, translationY);
  }

  public void setTranslationZ(float translationZ) {
    values.put(View.TRANSLATION_Z, translationZ);
  }

  public void setScaleX(Float scaleX) {
    values.put(View.SCALE_X, scaleX);
  }

  public void setScaleY(Float scaleY) {
    values.put(View.SCALE_Y, scaleY);
  }

  public void setRotation(float rotation) {
    values.put(View.ROTATION, rotation);
  }

  public void setRotationX(float rotationX) {
    values.put(View.ROTATION_X, rotationX);
  }

  public void setRotationY(float rotationY) {
    values.put(View.ROTATION_Y, rotationY);
  }

  /**
   * Throws IllegalStateException when no widget is registered under the target id.
   */
  public void start() {
    View view = activity.getObject(target, View.class);
    // The view is checked before the old animator is cancelled, so a start with an unknown target
    // leaves a running animation untouched.
    ParamCheck.ensureState(view != null, "No widget with id " + target + " to animate");
    cancel();
    List<PropertyValuesHolder> holders = new ArrayList<>();
    // Only one value is given per property, so each holder animates from the view's current value
    // to the stored end value.
    for (Map.Entry<Property<View, Float>, Float> entry : values.entrySet()) {
      holders.add(PropertyValuesHolder.ofFloat(entry.getKey(), entry.getValue()));
    }
    animator = ObjectAnimator.ofPropertyValuesHolder(view, holders.toArray(new PropertyValuesHolder[0]));
    animator.setDuration(duration);
    animator.setStartDelay(delay);
    animator.setInterpolator(createInterpolator());
    animator.setRepeatCount(repeat);
    animator.setRepeatMode(reverse ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        notifyRemote(EVENT_START);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        notifyRemote(EVENT_COMPLETION);
      }
    });
    animator.start();
  }

  public void cancel() {
    if (animator != null) {
      // Listeners are removed first because ObjectAnimator.cancel() also ends the animator;
      // without this the remote side would get a Completion event for a cancelled animation.
      animator.removeAllListeners();
      animator.cancel();
      animator = null;
    }
  }

  /**
   * A null or unrecognised easing falls back to linear; for example "ease" gets a
   * LinearInterpolator.
   */
  private TimeInterpolator createInterpolator() {
    if ("ease-in".equals(easing)) {
      return new AccelerateInterpolator();
    } else if ("ease-out".equals(easing)) {
      return new DecelerateInterpolator();
    } else if ("ease-in-out".equals(easing)) {
      return new AccelerateDecelerateInterpolator();
    }
    return new LinearInterpolator();
  }

  private void notifyRemote(String event) {
    // Without a remote object for this animation the event is dropped.
    RemoteObject remoteObject = activity.getRemoteObject(this);
    if (remoteObject != null) {
      remoteObject.notify(event);
    }
  }

}
