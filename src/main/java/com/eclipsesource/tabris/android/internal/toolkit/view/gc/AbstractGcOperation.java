/*
 * Shared base of the canvas operations: it holds the operation name and parameter descriptor,
 * checks that a batch entry carries enough values, and converts lengths from density-independent
 * to device pixels through the activity's widget toolkit.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view.gc;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.PrimitiveList;

/**
 * Slot 0 of the properties holds the operation name, the values follow from slot 1.
 */
public abstract class AbstractGcOperation implements IGcOperation {

  private final TabrisActivity activity;
  private final String operation;
  private final char[] parameters;

  public AbstractGcOperation( String operation, char[] parameters ) {
    // Without an activity getScaledFloat cannot be used, so this suits operations that read no
    // lengths.
    this( null, operation, parameters );
  }

  public AbstractGcOperation( TabrisActivity activity, String operation, char[] parameters ) {
    this.activity = activity;
    this.operation = operation;
    this.parameters = parameters;
  }

  public String getOperation() {
    return operation;
  }

  @Override
  public char[] getParameters() {
    return parameters;
  }

  protected void assertPropertiesSize( PrimitiveList properties, int size ) {
    // The count includes slot 0, so an operation with two values asks for 3.
    if( properties.size() < size ) {
      throw new IllegalArgumentException( "Canvas operation \"" + operation + "\" needs " + size
                                          + " values but got " + properties.size() );
    }
  }

  /**
   * Reads a length in device independent pixels and returns it in device pixels.
   */
  protected float getScaledFloat( PrimitiveList properties, int index ) {
    return activity.getWidgetToolkit().multiplyByDensityFactor( properties.getAsFloat( index ) );
  }
}
