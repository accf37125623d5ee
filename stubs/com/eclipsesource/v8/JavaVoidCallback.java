// Stand-in for the JavaScript engine binding's Java callback without result (an outside library
// no registry serves), written from the project's callers: Java code that a JavaScript function runs.
package com.eclipsesource.v8;

/**
 * J2V8's invoke gets the receiver and a V8Array instead.
 */
public interface JavaVoidCallback {

  /** Gets the call's arguments as Java values; the JavaScript function returns undefined. */
  void invoke( Object... args );

}
