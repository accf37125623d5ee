package com.eclipsesource.tabris.client.core;

/**
 * Registries and unit conversion shared by the operators. Sizes on the protocol are in
 * density-independent units; the int variants round.
 */
public interface IWidgetToolkit {

  ObjectRegistry getObjectRegistry();

  OperatorRegistry getOperatorRegistry();

  ListenerRegistry getListenerRegistry();

  /**
   * Example: 10 at density 1.5 becomes 15.
   */
  float multiplyByDensityFactor(float value);

  int multiplyByDensityFactor(int value);

  float divideByDensityFactor(float value);

  int divideByDensityFactor(int value);

  float getDensityFactor();

  void executeInUiThread(Runnable runnable);

}
