/*
 * Maps the "origin" scroll property of an ObservableVerticalScrollView between client units and
 * pixels. set first passes the other properties to the base handler and then smooth-scrolls to the
 * requested origin. get reports the current scroll offset back as an [x, y] list.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.ObservableVerticalScrollView;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.Arrays;
import java.util.List;

public class ObservableVerticalScrollViewPropertyHandler<T extends ObservableVerticalScrollView> extends ViewPropertyHandler<T> {

  public ObservableVerticalScrollViewPropertyHandler( final TabrisActivity activity ) {
    super(activity);
  }

  @Override
  public void set( final T view, final Properties properties ) {
    super.set(view, properties);
    setOrigin(view, properties);
  }

  private void setOrigin( final T scrollView, final Properties properties ) {
    List<Number> origin = properties.getList("origin", Number.class);
    if (origin != null) {
      // An origin needs at least an x and a y entry and any extra entries are ignored; an absent
      // origin leaves the scroll position untouched.
      if (origin.size() < 2) {
        throw new IllegalArgumentException("The origin property for scrolling has to have two params (x and y coords)");
      }
      // Each coordinate goes through the toolkit's multiplyByDensityFactor and is rounded to whole
      // pixels, so if the factor is 2 an x of 10.3 becomes 20.6 and then 21.
      final int x = Math.round(getWidgetToolkit().multiplyByDensityFactor(origin.get(0).floatValue()));
      final int y = Math.round(getWidgetToolkit().multiplyByDensityFactor(origin.get(1).floatValue()));
      scrollView.doSmoothScrollTo(x, y);
    }
  }

  @Override
  public Object get( final T scrollView, final String property ) {
    ParamCheck.notNull(scrollView, ObservableVerticalScrollView.class);
    ParamCheck.notNull(property, "property");
    Object value;
    if (property.equals("origin")) {
      // The reverse conversion keeps fractions, so after rounding on set the reported origin can
      // differ slightly from the value that was sent.
      float scrollX = getWidgetToolkit().divideByDensityFactor((float)scrollView.getScrollX());
      float scrollY = getWidgetToolkit().divideByDensityFactor((float)scrollView.getScrollY());
      value = Arrays.asList(new Float[] { scrollX, scrollY });
    } else {
      value = super.get(scrollView, property);
    }
    return value;
  }
}
