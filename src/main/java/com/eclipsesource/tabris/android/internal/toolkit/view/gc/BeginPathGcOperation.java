/*
 * Starts a new path by clearing the graphical context's current path; it reads no values, so it
 * needs no activity.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;
import com.eclipsesource.tabris.android.internal.toolkit.view.GraphicalContext;

public class BeginPathGcOperation extends AbstractGcOperation {

  private static final String OPERATION = "beginPath";
  private static final char[] parameters = { '?' };

  public BeginPathGcOperation() {
    super( OPERATION, parameters );
  }

  @Override
  public void execute( GraphicalContext gc, PrimitiveList properties ) {
    gc.getCurrentPath().reset();
  }
}
