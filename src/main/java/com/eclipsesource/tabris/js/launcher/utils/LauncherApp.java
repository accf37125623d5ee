package com.eclipsesource.tabris.js.launcher.utils;

import android.app.Application;

import com.google.gson.Gson;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

/**
 * The launcher's application; it holds the JSON parser and the HTTP clients shared by the loaders.
 */
public class LauncherApp extends Application {

  /**
   * 10 * 1024 * 1024 = 10,485,760 bytes.
   */
  private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;
  private static final Gson gson = new Gson();
  /**
   * Null until onCreate has run, and so are the values the getters return.
   */
  private static OkHttpClient okHttpClient;
  private static OkHttpClient okHttpClientWithCache;

  @Override
  public void onCreate() {
    super.onCreate();
    okHttpClient = new OkHttpClient();
    // The cache is set only on the clone, so getOkHttpClient never caches.
    okHttpClientWithCache = okHttpClient.clone();
    okHttpClientWithCache.setCache(new Cache(new File(getCacheDir(), "http"), HTTP_CACHE_SIZE));
  }

  public static Gson getGson() {
    return gson;
  }

  public static OkHttpClient getOkHttpClient() {
    return okHttpClient;
  }

  public static OkHttpClient getOkHttpClientWithCache() {
    return okHttpClientWithCache;
  }

}
