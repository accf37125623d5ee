/*
 * Produces random bytes for the JavaScript runtime. It draws bytes from SecureRandom and allocates
 * an array buffer of the same length inside V8. It then wraps that buffer in a typed array
 * covering the whole length and copies the bytes into the buffer's backing store.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8TypedArray;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

public class Crypto {
  private V8 v8;

  public Crypto( V8 v8 ) {
    this.v8 = ParamCheck.notNull( v8, V8.class );
  }

  public V8TypedArray getRandomValues( int byteLength ) {
    // A zero length yields an empty typed array; a negative one throws NegativeArraySizeException
    // here, before anything is allocated in V8.
    byte[] randomBytes = new byte[byteLength];
    new SecureRandom().nextBytes( randomBytes );
    V8ArrayBuffer arrayBuffer = new V8ArrayBuffer( v8, byteLength );
    // 9 is the V8 byte element type
    V8TypedArray typedArray = new V8TypedArray( v8, arrayBuffer, 9, 0,
                                                byteLength );
    ByteBuffer backingStore = arrayBuffer.getBackingStore();
    for( int i = 0; i < byteLength; i++ ) {
      // An absolute put writes at index i without moving the buffer's position.
      backingStore.put( i, randomBytes[i] );
    }
    return typedArray;
  }

}
