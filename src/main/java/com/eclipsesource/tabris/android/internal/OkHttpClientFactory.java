package com.eclipsesource.tabris.android.internal;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

public class OkHttpClientFactory {

  private OkHttpClientFactory() {
    // prevent instantiation
  }

  /**
   * Returns a new client on every call, so callers may set timeouts or a cache on it.
   */
  public static OkHttpClient create( Context context ) {
    // A plain OkHttp client with the library's default settings.
    return new OkHttpClient();
  }

}
