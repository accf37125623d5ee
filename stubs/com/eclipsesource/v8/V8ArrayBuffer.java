// Stand-in for the JavaScript engine binding's V8ArrayBuffer (an outside library no registry
// serves), written from the project's callers and running on Rhino: a JavaScript ArrayBuffer.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

import java.nio.ByteBuffer;

public class V8ArrayBuffer extends V8Object {

  public V8ArrayBuffer( V8 runtime, int byteLength ) {
    super(runtime, runtime.call(cx -> cx.newObject(runtime.object, "ArrayBuffer", new Object[]{ byteLength })));
  }

  V8ArrayBuffer( V8 runtime, Scriptable object ) {
    super(runtime, object);
  }

  /** The buffer's own memory: writes show in every typed array on it. */
  public ByteBuffer getBackingStore() {
    return ByteBuffer.wrap(((NativeArrayBuffer)object).getBuffer());
  }

}
