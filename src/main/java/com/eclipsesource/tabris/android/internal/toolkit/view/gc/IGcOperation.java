package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

/**
 * One canvas operation. Its parameter descriptor (one type char per slot, see
 * ArrayBackedPrimitiveList) tells how a packed batch stores its values.
 */
public interface IGcOperation {

  /**
   * Properties hold the operation name in slot 0 and the values from slot 1.
   */
  void execute( GraphicalContext gc, PrimitiveList properties );

  char[] getParameters();
}
