/*
 * Builds one HTTP request through setters that share a single OkHttp Request.Builder, then sends
 * it. send either loads an Android asset or enqueues an OkHttp call whose HttpRequestCallback
 * reports results back through notifyEvent. notifyEvent forwards them to the activity's remote
 * object for this request. setUrl must run before send, and cancel only affects a call that send
 * has already started.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.net.Uri;
import android.support.annotation.VisibleForTesting;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.http.HttpMethod;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;

public class HttpRequest {

  /**
   * Minimum milliseconds between DownloadProgress events while a response body is read.
   */
  private static final int PROGRESS_INTERVAL = 500;
  private final TabrisActivity activity;
  private final OkHttpClient okHttpClient;
  private final IAbsoluteUriBuilder uriBuilder;
  /**
   * Absolute URL produced by setUrl; send reads it, so it stays null until setUrl has run.
   */
  private String url;
  private final Request.Builder requestBuilder;
  /**
   * Set by executeHttpRequest and null before that, so calling cancel before send does nothing.
   */
  private Call call;

  public HttpRequest(OkHttpClient okHttpClient, IAbsoluteUriBuilder uriBuilder, TabrisActivity activity) {
    ParamCheck.notNull(okHttpClient, OkHttpClient.class);
    ParamCheck.notNull(uriBuilder, IAbsoluteUriBuilder.class);
    ParamCheck.notNull(activity, TabrisActivity.class);
    this.activity = activity;
    this.uriBuilder = uriBuilder;
    this.okHttpClient = okHttpClient;
    requestBuilder = new Request.Builder();
  }

  public void setUserAgent(String userAgent) {
    requestBuilder.header("User-Agent", userAgent);
  }

  @SuppressWarnings("deprecation")
  public void setMethodAndData(String method, String data) {
    // Sends the string as the body with no content type.
    requestBuilder.method(method, RequestBody.create(null, data));
  }

  public void setMethodAndData(String method, ByteBuffer byteBuffer) {
    requestBuilder.method(method, new ByteBufferRequestBody(byteBuffer));
  }

  public void setMethod(String method) {
    RequestBody requestBody = null;

    // Request.Builder rejects a null body for methods OkHttp says need one, such as POST, so those
    // get an empty body; other methods send none.
    if (HttpMethod.requiresRequestBody(method)) {
      requestBody = RequestBody.create(null, new byte[0]);
    }

    requestBuilder.method(method, requestBody);

  }

  public void setUrl(String url) throws MalformedURLException {
    // Absolute URLs are checked by constructing a java.net.URL, which throws MalformedURLException
    // for an unknown protocol. Asset URLs skip that check, and both kinds are stored unchanged.
    // Relative ones are resolved to an absolute URI by the uri builder.
    if (Uri.parse(url).isAbsolute()) {
      if (!url.startsWith("file:///android_asset/")) {
        new URL(url);
      }
      this.url = url;
    } else {
      this.url = uriBuilder.build(url).toString();
    }
  }

  public void setHeaders(Map<String, Object> headers) {
    if (headers != null) {
      for (Map.Entry<String, Object> header : headers.entrySet()) {
        // header replaces any earlier value with the same name, including a User-Agent set before;
        // each value is sent as its toString().
        requestBuilder.header(header.getKey(), header.getValue().toString());
      }
    }
  }

  public void setConnectionTimeout(long timeout) {
    // Changes the client passed to the constructor, so the timeout applies to every later call
    // made with that client.
    okHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
  }

  public void send() {
    if (url.startsWith("file:///android_asset/")) {
      createAssetLoader().load(url.replaceFirst("file:///android_asset/", ""));
    } else {
      executeHttpRequest(requestBuilder.url(url).build());
    }
  }

  @VisibleForTesting
  public void executeHttpRequest(Request request) {
    // Kept so cancel can reach it; enqueue returns at once and the callback runs later on another
    // thread.
    call = okHttpClient.newCall(request);
    call.enqueue(new HttpRequestCallback(this, PROGRESS_INTERVAL));
  }

  AssetLoader createAssetLoader() {
    return new AssetLoader(activity, this);
  }

  public void notifyStateChange(String state) {
    HashMap<String, Object> properties = new HashMap<String, Object>();
    properties.put("state", state);

    notifyEvent("StateChange", properties);
  }

  public void notifyEvent(String name, Map<String, Object> properties) {
    // Events are dropped when the activity has no remote object for this request.
    RemoteObject remoteObject = activity.getRemoteObject(this);
    if (remoteObject != null) {
      remoteObject.notify(name, properties);
    }
  }

  public void cancel() {
    if (call != null) {
      call.cancel();
    }
  }

  public Request.Builder getRequestBuilder() {
    return requestBuilder;
  }

  public OkHttpClient getOkHttpClient() {
    return okHttpClient;
  }

  /**
   * Request body with no content type that streams the bytes of a ByteBuffer.
   */
  private static class ByteBufferRequestBody extends RequestBody {

    private final ByteBuffer byteBuffer;

    ByteBufferRequestBody(ByteBuffer byteBuffer) {
      this.byteBuffer = byteBuffer;
    }

    @Override
    public MediaType contentType() {
      return null;
    }

    @Override
    public long contentLength() {
      return byteBuffer.capacity();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      // Length and writing both use capacity and absolute get, so bytes from index 0 up to
      // capacity are sent and the buffer's position is left unchanged.
      for (int i = 0; i < byteBuffer.capacity(); i++) {
        sink.writeByte(byteBuffer.get(i));
      }
    }

  }

}
