/*
 * Adds the clipChildren property to the common view handling, writing it to the ViewGroup's
 * clipChildren flag and reading it back from there.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import android.view.ViewGroup;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.model.Properties;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_CLIP_CHILDREN;

/**
 * Property handler for views that hold children; adds clipChildren.
 */
public class CompositePropertyHandler<T extends ViewGroup> extends ViewPropertyHandler<T> {

  public CompositePropertyHandler(final TabrisActivity activity) {
    super(activity);
  }

  @Override
  public void set(final T composite, final Properties properties) {
    super.set(composite, properties);
    // A null result means the property is absent, and the current clipping is then left as it is.
    Boolean clipChildren = properties.getBoolean(PROP_CLIP_CHILDREN);
    if (clipChildren != null) {
      composite.setClipChildren(clipChildren);
    }
  }

  @Override
  public Object get(final T composite, final String property) {
    // Only clipChildren is answered here; every other name goes to the view handler.
    return PROP_CLIP_CHILDREN.equals(property) ? composite.getClipChildren() : super.get(composite, property);
  }

}
