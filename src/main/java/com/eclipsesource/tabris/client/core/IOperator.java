package com.eclipsesource.tabris.client.core;

/**
 * Something registered in the OperatorRegistry under its type.
 */
public interface IOperator {

  /**
   * The key under which OperatorRegistry keeps this operator.
   */
  String getType();

}
