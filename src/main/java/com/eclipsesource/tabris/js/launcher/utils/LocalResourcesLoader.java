/*
 * Loads a JavaScript app's entry file from the APK assets. The constructor derives an
 * asset-relative base path from the package.json location. load reads package.json, takes its
 * "tabris" entry as a path relative to that base, and returns the file's text under "tabris.js".
 * If that step throws, the map instead holds a bundled script under "boot.js", so the result has
 * exactly one entry. getBaseUri exposes the same base as an asset URL.
 */
package com.eclipsesource.tabris.js.launcher.utils;

import android.content.res.AssetManager;

import com.eclipsesource.tabris.client.core.util.StringUtil;
import com.eclipsesource.tabris.js.launcher.utils.util.BaseUriCreator;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalResourcesLoader {

  private final AssetManager assetManager;
  private final String url;
  /**
   * Asset-relative base directory, used both for resolving the tabris path and by getBaseUri.
   */
  private final String baseUri;

  public LocalResourcesLoader(AssetManager assetManager, String url) {
    this.assetManager = assetManager;
    this.url = url;
    baseUri = createBaseUri(url);
  }

  private String createBaseUri(String url) {
    String baseUri = BaseUriCreator.createBaseUri(url, PackageJson.PACKAGE_JSON).toString();
    // Drop the leading character so the path is relative to the assets
    return baseUri.substring(1, baseUri.length());
  }

  public Map<String, String> load() throws Exception {
    // url is opened as an asset path, so it must be relative to the assets root.
    InputStreamReader streamReader = new InputStreamReader(assetManager.open(url));
    Map<String, Object> map;
    try {
      // Gson decodes the JSON object into a Map of loosely typed values, so the "tabris" entry is
      // cast to String below.
      map = LauncherApp.getGson().fromJson(streamReader, Map.class);
    } finally {
      // Closed in finally so the asset stream is released even when parsing throws.
      streamReader.close();
    }
    Map<String, String> files = new LinkedHashMap<>();
    try {
      // A non-string "tabris" entry, an illegal path or an unreadable asset all throw here and end
      // in the fallback below, so no error from this step reaches the caller.
      files.put(PackageJson.PACKAGE_JSON_TABRIS_JS, loadFile((String) map.get(PackageJson.PACKAGE_JSON_TABRIS)));
    } catch (Exception e) {
      // Fall back to the bundled boot script when the tabris module can't be loaded
      files.put("boot.js",
          "!function(){!function(){function a(a){var b=h(g(this.id)+\"/\"+a),d=c.call(this,b,f(a));if(!d)throw new Error(\"Cannot find module '\"+a+\"'\");return d}function b(a){var b,d=g(this.id),e=f(a),i=\"/node_modules\",j=i+\"/\"+a;do b=c.call(this,h(d+j),e),d=h(d+\"/..\"),d&&d.slice(-1*i.length)===i&&(d=h(d+\"/..\"));while(!b&&d);if(!b)throw new Error(\"Cannot find module '\"+a+\"'\");return b}function c(a,b){if(a)for(var f=0;f<b.length;f++){var g=e.call(this,a+b[f]);if(\"/package.json\"===b[f])if(d(g)){var i=h(a+\"/\"+d(g));g=c.call(this,i,l)}else g=null;if(g)return g}}function d(a){return a&&a.exports&&a.exports.main}function e(a){if(a in this._cache)return this._cache[a];if(\".json\"===a.slice(-5)){var b=i.readJSON(a);if(b)return new i(a,this,b)}else{var c=i.createLoader(a);if(c)return new i(a,this,c)}this._cache[a]=!1}function f(a){return\"/\"===a.slice(-1)?m:l}function g(a){return a&&\".\"===a.slice(0,1)?a.slice(0,a.lastIndexOf(\"/\")):\"./\"}function h(a){for(var b=[],c=a.split(\"/\"),d=0;d<c.length;d++){var e=c[d];if(\"..\"===e){var f=b.pop();if(!f||\".\"===f)return null}else(\".\"===e?0===b.length:\"\"!==e)&&b.push(e)}return b.join(\"/\")}window.tabris={};var i=tabris.Module=function(a,b,c){this.id=a||null,this.parent=b||null;var d={},e=!1,f=this.require.bind(this);this._cache=this.parent?this.parent._cache:{},a&&(this._cache[a]=this),Object.defineProperty(this,\"exports\",{set:function(a){d=a},get:function(){return e||(e=!0,\"function\"==typeof c?c(this,d,f,a.slice(1),g(a).slice(1)):c instanceof Object&&(d=c)),d}})};i.prototype={require:function(c){return\".\"!==c.slice(0,1)?this._cache[c]?this._cache[c].exports:b.call(this,c).exports:a.call(this,c).exports}},i.createLoader=function(a){var b;try{b=tabris._client.loadAndExecute(a,j,k)}catch(c){throw new Error(\"Could not parse \"+a+\":\"+c)}return b.loadError?null:b.executeResult},i.readJSON=function(a){var b=tabris._client.load(a);if(b)try{return JSON.parse(b)}catch(c){throw new Error(\"Could not parse \"+a)}};var j=\"(function (module, exports, require, __filename, __dirname) { \",k=\"\\n});\",l=[\"\",\".js\",\".json\",\"/package.json\",\"/index.js\",\"/index.json\"],m=[\"/package.json\",\"/index.js\",\"/index.json\"]}(),function(){function a(){var a=tabris._client.get(\"tabris.App\",\"tabrisJsVersion\").split(\".\"),c=tabris.version.split(\".\");c[0]!==a[0]?console.error(b(a,c,\"incompatible with\")):c[1]>a[1]&&console.warn(b(a,c,\"newer than\"))}function b(a,b,c){var d=a[0]+\".0\",e=a[0]+\".\"+a[1];return'Version mismatch: JavaScript module \"tabris\" (version '+b.join(\".\")+\") is \"+c+\" the native tabris platform. Supported module versions: \"+d+\" to \"+e+\".\"}tabris._start=function(b){try{window.global=window.self=window,tabris._client=b;var c=tabris.Module,d=new c;try{d.require(\"tabris\"),tabris._client=b,a()}catch(e){return console.error(\"Could not load tabris module: \"+e),void console.log(e.stack)}tabris._defineModule=function(a,b){return new c(a,d,b)};var f=document.createElement(\"script\");f.src=\"./cordova.js\",document.head.appendChild(f),tabris._init&&tabris._init(b);var g=function(){try{d.require(\"./\"),tabris.trigger(\"flush\")}catch(a){console.error(\"Could not load main module: \"+a),console.log(a.stack)}};tabris._entryPoint?(tabris._entryPoint(g),delete tabris._entryPoint):g(),tabris.trigger(\"flush\")}catch(h){console.error(h),console.log(h.stack)}},tabris._notify=function(){return tabris._notify.apply(this,arguments)}}()}();");
    }
    return files;
  }

  private String loadFile(String path) throws IOException, URISyntaxException {
    // Normalizing resolves "." and ".." segments. For example, base "app" and path
    // "./lib/../tabris.js" become "app/tabris.js". Characters that are illegal in a URI raise
    // URISyntaxException.
    String normalizedPath = new URI(baseUri + "/" + path).normalize().toString();
    return StringUtil.toString(assetManager.open(normalizedPath));
  }

  public String getBaseUri() {
    // Prefixes Android's asset URL scheme so the base can serve as a URL for files inside the APK
    // assets.
    return "file:///android_asset/" + baseUri;
  }


}
