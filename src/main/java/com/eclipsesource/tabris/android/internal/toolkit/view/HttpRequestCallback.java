/*
 * Receives OkHttp's result, reads the body into a string and reports each stage as StateChange or
 * DownloadProgress events on the owning HttpRequest. All events are posted through a Handler made
 * in the constructor, so listeners run on the thread that built this callback. They arrive in post
 * order: headers, loading, periodic progress, a final progress, then finished, or error if the
 * read fails. A failure before any response posts timeout or error instead.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.os.Handler;

import com.google.common.io.ByteProcessor;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

class HttpRequestCallback implements Callback {

  private static final String ENCODING_GZIP = "gzip";
  /**
   * Byte order mark that stripBOM removes from the front of the decoded text.
   */
  private static final String UTF8_BOM = "\uFEFF";
  /**
   * Bytes kept by mark so the stream can be rewound after GZIPInputStream has read a header that
   * isn't gzip.
   */
  private static final int GZIP_HEADER_READ_LIMIT = 1024;
  private final HttpRequest httpRequest;
  private final long progressInterval;
  private final Handler handler;

  public HttpRequestCallback(HttpRequest httpRequest, long progressInterval) {
    this.httpRequest = httpRequest;
    this.progressInterval = progressInterval;
    // new Handler() binds to the Looper of the constructing thread and throws if that thread has
    // none.
    this.handler = new Handler();
  }

  @Override
  public void onResponse(Response response) throws IOException {
    notifyStateChangeAsync("headers", createHeadersParams(response));
    notifyStateChangeAsync("loading");
    // The body is read here, before finished is posted; on a read error "error" is posted instead.
    HashMap<String, Object> finishedParams = createFinishedParams(response);
    // bodyToString returns null only from its catch branch.
    if (finishedParams.get("response") != null) {
      notifyStateChangeAsync("finished", finishedParams);
    }
  }

  private HashMap<String, Object> createHeadersParams(Response response) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("code", response.code());
    params.put("message", response.message());
    params.put("headers", headersToMap(response.headers()));
    return params;
  }

  private Map<String, String> headersToMap(Headers headers) {
    Map<String, String> headersMap = new HashMap<String, String>();
    for (int i = 0; i < headers.size(); i++) {
      // With repeated header names, put keeps only the last value, so two Set-Cookie lines leave
      // just the second.
      headersMap.put(headers.name(i), headers.value(i));
    }
    return headersMap;
  }

  private HashMap<String, Object> createFinishedParams(Response response) {
    HashMap<String, Object> params = new HashMap<String, Object>();

    params.put("response", stripBOM(bodyToString(response)));

    return params;
  }

  private String stripBOM(String body) {
    // A leading U+FEFF character is cut off, so the text that follows is returned; null passes
    // through unchanged.
    return body != null && body.startsWith(UTF8_BOM) ? body.substring(1) : body;
  }

  private String bodyToString(Response response) {
    InputStream input = null;
    ResponseBodyProcessor processor = new ResponseBodyProcessor(response.body());

    try {
      input = getInputStream(response);
      // readBytes feeds each chunk to the processor and returns processor.getResult(). The extra
      // notifyProgress reports the final count even when the last chunk arrived before the
      // interval elapsed.
      String bodyAsString = ByteStreams.readBytes(input, processor);
      processor.notifyProgress();
      return bodyAsString;
    } catch (Exception ex) {
      notifyStateChangeAsync("error");

      return null;
    } finally {
      Closeables.closeQuietly(input);
    }

  }

  private InputStream getInputStream(Response response) throws IOException {
    InputStream input = new BufferedInputStream(response.body().byteStream());

    // Gzip wrapping is tried for a gzip encoded response; a stream that is not gzip is reset to the
    // bytes read for the gzip header and kept as is.
    String contentEncoding = response.header("Content-Encoding");
    if (contentEncoding != null && contentEncoding.equals(ENCODING_GZIP)) {
      input.mark(GZIP_HEADER_READ_LIMIT);
      try {
        // If this constructor throws, the assignment never happens and input is still the buffered
        // stream, so reset can rewind it to the mark.
        input = new GZIPInputStream(input);
      } catch (IOException ex) {
        // Not gzipped
        input.reset();
      }
    }

    return input;
  }

  @Override
  public void onFailure(Request request, IOException exception) {
    // Socket timeouts are reported as timeout; every other failure is reported as error.
    if (exception instanceof SocketTimeoutException) {
      notifyStateChangeAsync("timeout");
    } else {
      notifyStateChangeAsync("error");
    }
  }

  private void notifyStateChangeAsync(String state) {
    notifyStateChangeAsync(state, new HashMap<String, Object>());
  }

  private void notifyStateChangeAsync(String state, final Map<String, Object> params) {
    // The caller's map gains the state entry and is then read later by the posted runnable, so it
    // must not change after this call.
    params.put("state", state);
    handler.post(new Runnable() {
      @Override
      public void run() {
        httpRequest.notifyEvent("StateChange", params);
      }
    });
  }

  /**
   * Buffers the body and counts bytes for progress events; total and lengthComputable are fixed at
   * construction.
   */
  private class ResponseBodyProcessor implements ByteProcessor<String> {

    private final ByteArrayOutputStream outputStream;
    /**
     * Time of the last progress event; it starts at construction.
     */
    private long notifyTime;
    private Long contentLength;
    /**
     * Counts bytes after any gzip decoding, because it sees the stream returned by getInputStream.
     */
    private long loaded;
    private Charset charSet;
    private Boolean lengthComputable;

    public ResponseBodyProcessor(ResponseBody responseBody) {
      outputStream = new ByteArrayOutputStream();
      notifyTime = System.currentTimeMillis();
      initLength(responseBody);
      initCharSet(responseBody);
    }

    private void initLength(ResponseBody responseBody) {
      // -1 means the length is unknown; a failure to read it is treated the same way and gives
      // total 0 and lengthComputable false.
      long length = -1;
      try {
        length =  responseBody.contentLength();
      } catch (IOException e) {
      }

      if (length != -1) {
        contentLength = length;
        lengthComputable = true;
      } else {
        contentLength = 0L;
        lengthComputable = false;
      }
    }

    private void initCharSet(ResponseBody body) {
      MediaType contentType = body.contentType();
      if (contentType != null && contentType.charset() != null) {
        charSet = contentType.charset();
      } else {
        // Without a charset in Content-Type the text is decoded as UTF-8.
        charSet = Charset.forName("UTF-8");
      }
    }

    @Override
    public boolean processBytes(byte[] bytes, int start, int length) throws IOException {
      outputStream.write(bytes, start, length);
      loaded += length;

      long currentTime = System.currentTimeMillis();
      // With an interval of 500, chunks arriving 200, 450 and 520 ms after the last event produce
      // one event at 520, and the next event needs 1020 or later.
      if (currentTime - notifyTime >= progressInterval) {
        notifyTime = currentTime;
        notifyProgress();
      }

      // Returning true tells readBytes to keep reading.
      return true;
    }

    private void notifyProgress() {

      // A new map for each event, since the runnable reads it later on the handler's thread.
      final Map<String, Object> params = new HashMap<String, Object>();
      params.put("loaded", loaded);
      params.put("total", contentLength);
      params.put("lengthComputable", lengthComputable);

      handler.post(new Runnable() {
        @Override
        public void run() {
          httpRequest.notifyEvent("DownloadProgress", params);
        }
      });
   }


    @Override
    public String getResult() {
      // The whole body is decoded at once, so a multi-byte character split across two chunks still
      // decodes correctly.
      return new String(outputStream.toByteArray(), charSet);
    }

  };

}
