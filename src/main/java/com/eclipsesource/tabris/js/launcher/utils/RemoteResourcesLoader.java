/*
 * Fetches a JavaScript app's entry file over HTTP for a LoadRequest. load requests the
 * package.json derived from the request URL, reads its "tabris" entry, downloads that file, and
 * returns its text under "tabris.js". If that second step fails, the result instead holds a
 * bundled script under "boot.js". Each request carries the given User-Agent plus the request's own
 * headers. The HTTP client comes from LauncherApp, with or without a cache depending on the
 * request. Calls use the synchronous execute, so load blocks its thread until both responses
 * arrive.
 */
package com.eclipsesource.tabris.js.launcher.utils;

import android.net.Uri;

import com.eclipsesource.tabris.js.launcher.utils.util.BaseUriCreator;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteResourcesLoader {

  private final LoadRequest loadRequest;
  private final String userAgent;
  private final OkHttpClient httpClient;
  /**
   * Directory that relative paths from package.json are resolved against, derived from the request
   * URL.
   */
  private final Uri baseUri;

  public RemoteResourcesLoader(LoadRequest loadRequest, String userAgent) {
    this.loadRequest = loadRequest;
    this.userAgent = userAgent;
    this.baseUri = BaseUriCreator.createBaseUri(loadRequest.getUrl(), PackageJson.PACKAGE_JSON);
    // The flag picks one of two clients supplied by LauncherApp, so caching is fixed for the life
    // of this loader.
    if (loadRequest.isUseRequestCache()) {
      this.httpClient = LauncherApp.getOkHttpClientWithCache();
    } else {
      this.httpClient = LauncherApp.getOkHttpClient();
    }
  }

  public Map<String, String> load() throws IOException {
    // Request headers are added after User-Agent, and Request.Builder.header replaces earlier
    // values, so a "User-Agent" entry in the LoadRequest overrides the given one.
    Request.Builder requestBuilder = new Request.Builder().url(createPackageJsonUrl()).header("User-Agent", userAgent);
    appendHeader(requestBuilder);
    Response response = httpClient.newCall(requestBuilder.build()).execute();
    try {
      if (!response.isSuccessful()) {
        // Failures to fetch package.json are not caught and reach the caller, unlike failures of
        // the tabris file.
        throw createLoadErrorException(PackageJson.PACKAGE_JSON, response);
      }
      return loadFiles(response.body().charStream());
    } finally {
      // Closing in finally releases the response on both the error and the success path.
      response.body().close();
    }
  }

  private String createPackageJsonUrl() {
    Uri url = Uri.parse(loadRequest.getUrl());
    String lastPathSegment = url.getLastPathSegment();
    // Appends the file name unless the URL already ends with it. For example, ".../app" becomes
    // ".../app/package.json", while ".../app/package.json" stays as it is. A URL with no path
    // segments also gets it appended.
    if (lastPathSegment == null || !lastPathSegment.equals(PackageJson.PACKAGE_JSON)) {
      url = Uri.withAppendedPath(url, PackageJson.PACKAGE_JSON);
    }
    return url.toString();
  }

  private Map<String, String> loadFiles(Reader reader) {
    Map<String, Object> map = LauncherApp.getGson().fromJson(reader, Map.class);
    Map<String, String> files = new LinkedHashMap<>();
    try {
      // Any exception here, including an HTTP error from loadFile or a non-string "tabris" entry,
      // is replaced by the fallback, so the map holds exactly one entry.
      files.put(PackageJson.PACKAGE_JSON_TABRIS_JS, loadFile((String) map.get(PackageJson.PACKAGE_JSON_TABRIS)));
    } catch (Exception e) {
      // Fall back to the bundled boot script when the tabris module can't be loaded
      files.put("boot.js",
          "!function(){!function(){function a(a){var b=h(g(this.id)+\"/\"+a),d=c.call(this,b,f(a));if(!d)throw new Error(\"Cannot find module '\"+a+\"'\");return d}function b(a){var b,d=g(this.id),e=f(a),i=\"/node_modules\",j=i+\"/\"+a;do b=c.call(this,h(d+j),e),d=h(d+\"/..\"),d&&d.slice(-1*i.length)===i&&(d=h(d+\"/..\"));while(!b&&d);if(!b)throw new Error(\"Cannot find module '\"+a+\"'\");return b}function c(a,b){if(a)for(var f=0;f<b.length;f++){var g=e.call(this,a+b[f]);if(\"/package.json\"===b[f])if(d(g)){var i=h(a+\"/\"+d(g));g=c.call(this,i,l)}else g=null;if(g)return g}}function d(a){return a&&a.exports&&a.exports.main}function e(a){if(a in this._cache)return this._cache[a];if(\".json\"===a.slice(-5)){var b=i.readJSON(a);if(b)return new i(a,this,b)}else{var c=i.createLoader(a);if(c)return new i(a,this,c)}this._cache[a]=!1}function f(a){return\"/\"===a.slice(-1)?m:l}function g(a){return a&&\".\"===a.slice(0,1)?a.slice(0,a.lastIndexOf(\"/\")):\"./\"}function h(a){for(var b=[],c=a.split(\"/\"),d=0;d<c.length;d++){var e=c[d];if(\"..\"===e){var f=b.pop();if(!f||\".\"===f)return null}else(\".\"===e?0===b.length:\"\"!==e)&&b.push(e)}return b.join(\"/\")}window.tabris={};var i=tabris.Module=function(a,b,c){this.id=a||null,this.parent=b||null;var d={},e=!1,f=this.require.bind(this);this._cache=this.parent?this.parent._cache:{},a&&(this._cache[a]=this),Object.defineProperty(this,\"exports\",{set:function(a){d=a},get:function(){return e||(e=!0,\"function\"==typeof c?c(this,d,f,a.slice(1),g(a).slice(1)):c instanceof Object&&(d=c)),d}})};i.prototype={require:function(c){return\".\"!==c.slice(0,1)?this._cache[c]?this._cache[c].exports:b.call(this,c).exports:a.call(this,c).exports}},i.createLoader=function(a){var b;try{b=tabris._client.loadAndExecute(a,j,k)}catch(c){throw new Error(\"Could not parse \"+a+\":\"+c)}return b.loadError?null:b.executeResult},i.readJSON=function(a){var b=tabris._client.load(a);if(b)try{return JSON.parse(b)}catch(c){throw new Error(\"Could not parse \"+a)}};var j=\"(function (module, exports, require, __filename, __dirname) { \",k=\"\\n});\",l=[\"\",\".js\",\".json\",\"/package.json\",\"/index.js\",\"/index.json\"],m=[\"/package.json\",\"/index.js\",\"/index.json\"]}(),function(){function a(){var a=tabris._client.get(\"tabris.App\",\"tabrisJsVersion\").split(\".\"),c=tabris.version.split(\".\");c[0]!==a[0]?console.error(b(a,c,\"incompatible with\")):c[1]>a[1]&&console.warn(b(a,c,\"newer than\"))}function b(a,b,c){var d=a[0]+\".0\",e=a[0]+\".\"+a[1];return'Version mismatch: JavaScript module \"tabris\" (version '+b.join(\".\")+\") is \"+c+\" the native tabris platform. Supported module versions: \"+d+\" to \"+e+\".\"}tabris._start=function(b){try{window.global=window.self=window,tabris._client=b;var c=tabris.Module,d=new c;try{d.require(\"tabris\"),tabris._client=b,a()}catch(e){return console.error(\"Could not load tabris module: \"+e),void console.log(e.stack)}tabris._defineModule=function(a,b){return new c(a,d,b)};var f=document.createElement(\"script\");f.src=\"./cordova.js\",document.head.appendChild(f),tabris._init&&tabris._init(b);var g=function(){try{d.require(\"./\"),tabris.trigger(\"flush\")}catch(a){console.error(\"Could not load main module: \"+a),console.log(a.stack)}};tabris._entryPoint?(tabris._entryPoint(g),delete tabris._entryPoint):g(),tabris.trigger(\"flush\")}catch(h){console.error(h),console.log(h.stack)}},tabris._notify=function(){return tabris._notify.apply(this,arguments)}}()}();");
    }
    return files;
  }

  private String loadFile(String path) throws IOException {
    Request.Builder requestBuilder = new Request.Builder().url(getFileUrl(path)).header("User-Agent", userAgent);
    appendHeader(requestBuilder);
    Response response = httpClient.newCall(requestBuilder.build()).execute();
    if (!response.isSuccessful()) {
      // Closed before throwing, since the body is never read on this path.
      response.body().close();
      throw createLoadErrorException(path, response);
    }
    // string() reads the whole body into memory as text.
    return response.body().string();
  }

  private void appendHeader(Request.Builder requestBuilder) {
    Map<String, String> headers = loadRequest.getHeaders();
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      requestBuilder.header(entry.getKey(), entry.getValue());
    }
  }

  private String getFileUrl(String path) {
    // Absolute URLs from package.json are fetched as given. Relative ones are appended to baseUri
    // as extra path segments.
    if (!Uri.parse(path).isAbsolute()) {
      path = Uri.withAppendedPath(baseUri, path).toString();
    }
    return path;
  }

  private IOException createLoadErrorException(String path, Response response) {
    // The message puts the response's string form after a blank line, so the error shows the
    // response's status details.
    return new IOException("Could not load file " + path + ".\n\n" + response);
  }

  public Uri getBaseUri() {
    return baseUri;
  }

}
