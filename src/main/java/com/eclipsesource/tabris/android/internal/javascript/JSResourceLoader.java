/*
 * Loads the text of a JavaScript resource from an absolute or relative URI. load resolves relative
 * strings through the IAbsoluteUriBuilder and then dispatches on the prefix: Android assets, local
 * file: URIs, or anything else fetched over HTTP by OkHttp on a single-thread executor while the
 * caller waits. Any failure on the way makes load return null instead of throwing. The public
 * constructor builds its own executor and a client with 5-second timeouts; the package-private one
 * takes both as arguments.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.app.Activity;
import android.net.Uri;

import com.eclipsesource.tabris.android.HttpUtil;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.OkHttpClientFactory;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.client.core.util.StringUtil;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class JSResourceLoader {

  /**
   * Milliseconds; createHttpClient applies the three timeouts to the client.
   */
  private static final long READ_TIMEOUT = 5000L;
  private static final long WRITE_TIMEOUT = 5000L;
  private static final long CONNECTION_TIMEOUT = 5000L;

  private static final String PREFIX_FILE_ANDROID_ASSET = "file:///android_asset/";
  private static final String PREFIX_FILE = "file:";

  private final ExecutorService executor;
  private IAbsoluteUriBuilder uriBuilder;
  private TabrisActivity activity;
  private OkHttpClient httpClient;

  /**
   * Takes the executor and client directly instead of creating them.
   */
  JSResourceLoader( TabrisActivity activity, IAbsoluteUriBuilder uriBuilder, ExecutorService executor, OkHttpClient httpClient ) {
    this.activity = activity;
    this.uriBuilder = uriBuilder;
    this.executor = executor;
    this.httpClient = httpClient;
  }

  public JSResourceLoader( TabrisActivity activity, IAbsoluteUriBuilder uriBuilder ) {
    // A single thread runs remote loads one at a time, and each loader gets its own executor.
    this(activity, uriBuilder, Executors.newSingleThreadExecutor(), createHttpClient(activity));
  }

  private static OkHttpClient createHttpClient( TabrisActivity activity ) {
    OkHttpClient okHttpClient = OkHttpClientFactory.create(activity);
    okHttpClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
    okHttpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
    okHttpClient.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
    return okHttpClient;
  }

  public String load( String uriString ) {
    String result = null;
    try {
      String uri = getUri(uriString).toString();
      // The asset prefix must be tested before "file:", which it also starts with; swapping the
      // checks would send assets to loadFromFile.
      if (uri.startsWith(PREFIX_FILE_ANDROID_ASSET)) {
        result = loadFromAssets(uri);
      } else if (uri.startsWith(PREFIX_FILE)) {
        result = loadFromFile(uri);
      } else {
        result = loadFromRemote(uri);
      }
    } catch (Exception exception) {
    }
    // Stays null when any step throws, including the RuntimeException from loadFromFile and the
    // ExecutionException from a remote load.
    return result;
  }

  private String loadFromFile( String uri ) {
    try {
      // A malformed string or a URI that File rejects fails here and is rethrown unchecked for
      // load to catch.
      return Files.toString(new File(new URI(uri)), Charsets.UTF_8);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private Uri getUri( String uriString ) {
    Uri uri = Uri.parse(uriString);
    // Uri.isAbsolute is true only with a scheme, so "/scripts/a.js" is also passed to the builder.
    if (!uri.isAbsolute()) {
      uri = uriBuilder.build(uriString);
    }
    return uri;
  }

  private String loadFromAssets( String uri ) throws IOException {
    String path = uri.replaceFirst(PREFIX_FILE_ANDROID_ASSET, "");
    // Applies the same normalization as the builder, e.g. "js/../a.js" becomes "a.js", the asset
    // path AssetManager expects.
    path = URI.create(path).normalize().toString();
    return StringUtil.toString(activity.getAssets().open(path));
  }

  private String loadFromRemote( String uri ) throws Exception {
    // get blocks the caller until the request ends; an exception thrown in call arrives wrapped in
    // ExecutionException.
    return this.executor.submit(new LoadRemoteFileCallable(activity, httpClient, uri)).get();
  }

  /**
   * Performs one GET for the URI on an executor thread; equals and hashCode compare activity,
   * client and URI.
   */
  static class LoadRemoteFileCallable implements Callable<String> {

    private Activity activity;
    private OkHttpClient httpClient;
    private final String uri;

    public LoadRemoteFileCallable( Activity activity, OkHttpClient httpClient, String uri ) {
      this.activity = activity;
      this.httpClient = httpClient;
      this.uri = uri;
    }

    @Override
    public String call() throws Exception {
      String userAgent = HttpUtil.getUserAgent(activity);
      // The User-Agent header is taken from HttpUtil for the activity.
      Request request = new Request.Builder().url(uri).header("User-Agent", userAgent).build();
      Response response = this.httpClient.newCall(request).execute();
      // Any non-2xx status returns null instead of throwing; its body is closed unread.
      if (!response.isSuccessful()) {
        response.body().close();
        return null;
      }
      // OkHttp's string() reads the whole body, decodes it with the response charset and closes
      // it.
      return response.body().string();
    }

    @Override
    public boolean equals( Object o ) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      LoadRemoteFileCallable that = (LoadRemoteFileCallable)o;
      return (this.activity != null ? this.activity.equals(that.activity) : that.activity == null)
          && (this.httpClient != null ? this.httpClient.equals(that.httpClient) : that.httpClient == null)
          && (this.uri != null ? this.uri.equals(that.uri) : that.uri == null);
    }

    @Override
    public int hashCode() {
      int result = this.activity != null ? this.activity.hashCode() : 0;
      result = 31 * result + (this.httpClient != null ? this.httpClient.hashCode() : 0);
      result = 31 * result + (this.uri != null ? this.uri.hashCode() : 0);
      return result;
    }
  }
}
