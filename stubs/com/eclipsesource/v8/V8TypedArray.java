// Stand-in for the JavaScript engine binding's V8TypedArray (an outside library no registry
// serves), written from the project's callers and running on Rhino: a typed array on a buffer.
package com.eclipsesource.v8;

public class V8TypedArray extends V8Object {

  /** Element type of signed bytes (Int8Array), the only type the project uses. */
  private static final int BYTE = 9;

  public V8TypedArray( V8 runtime, V8ArrayBuffer buffer, int type, int byteOffset, int length ) {
    super(runtime, runtime.call(cx -> {
      // J2V8 accepts other element types; this stub throws.
      if (type != BYTE) {
        throw new IllegalArgumentException("Unsupported typed array type: " + type);
      }
      return cx.newObject(runtime.object, "Int8Array", new Object[]{ buffer.object, byteOffset, length });
    }));
  }

}
