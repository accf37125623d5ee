// Stand-in for the JavaScript engine binding's V8Value (an outside library no registry serves),
// written from the project's callers and running on Rhino: a handle on a JavaScript value.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;

/**
 * Lacks the release() that J2V8 handles need.
 */
public abstract class V8Value {

  V8 runtime;
  Scriptable object;

  V8Value( V8 runtime, Scriptable object ) {
    this.runtime = runtime;
    this.object = object;
  }

  public V8 getRuntime() {
    return runtime;
  }

}
