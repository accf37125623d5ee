// Stand-in for the JavaScript engine binding's Java callback type (an outside library no registry
// serves), written from the project's callers: Java code that a JavaScript function runs.
package com.eclipsesource.v8;

/**
 * J2V8's invoke gets the receiver and a V8Array instead.
 */
public interface JavaCallback {

  /** Gets the call's arguments as Java values and returns a Java value for JavaScript. */
  Object invoke( Object... args );

}
