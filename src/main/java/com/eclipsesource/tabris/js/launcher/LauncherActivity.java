package com.eclipsesource.tabris.js.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.eclipsesource.tabris.android.HttpUtil;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.js.launcher.utils.LoadRequest;
import com.eclipsesource.tabris.js.launcher.utils.LoadingIndicator;
import com.eclipsesource.tabris.js.launcher.utils.LocalResourcesLoader;
import com.eclipsesource.tabris.js.launcher.utils.PackageJson;
import com.eclipsesource.tabris.js.launcher.utils.Preferences;
import com.eclipsesource.tabris.js.launcher.utils.RemoteLauncher;
import com.eclipsesource.tabris.js.launcher.utils.RemoteResourcesLoader;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the app that its intent names: the data URL, or a "loadRequest" extra. A URL under
 * file:///android_asset/ is loaded from the APK assets, any other from the network. The result
 * reaches the LoadingIndicator as a broadcast, which then starts the app or shows the error.
 */
public class LauncherActivity extends Activity implements RemoteLauncher {

  public static final String EXTRA_LOAD_REQUEST = "loadRequest";
  static final String ACTION_RESOURCE_LOADING = "com.eclipsesource.tabris.js.RESOURCE_LOADING";
  static final String ASSET_URL_PREFIX = "file:///android_asset/";
  /**
   * The result code of an app that asks to be reloaded, with its "url". The reload keeps the
   * headers and cache setting of the request that launched the app.
   */
  static final int RESULT_RESTART = 3;

  /**
   * Static and single-threaded: loads from every instance run one at a time in request order, and
   * the thread outlives the activity.
   */
  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
  private SharedPreferences preferences;
  private LoadingIndicator loadingIndicator;
  private LoadRequest pendingRequest;
  private LoadRequest launchedRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.launcher_activity);
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    loadingIndicator = new LoadingIndicator(this, preferences.getBoolean(Preferences.PREF_AUTO_START, Preferences.PREF_AUTO_START_DEFAULT));
    // Only on first creation. pendingRequest is not saved, so a recreated activity does not launch
    // the intent's app again.
    if (savedInstanceState == null) {
      pendingRequest = getIntent().getParcelableExtra(EXTRA_LOAD_REQUEST);
      // The extra takes precedence over the data URL.
      if (pendingRequest == null && getIntent().getDataString() != null) {
        pendingRequest = createLoadRequest(getIntent().getDataString());
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadingIndicator.onResume();
    // onActivityResult runs before onResume, so a restart request set there is launched here.
    // Clearing it keeps a later resume from launching twice.
    if (pendingRequest != null) {
      launch(pendingRequest);
      pendingRequest = null;
    }
  }

  @Override
  protected void onPause() {
    loadingIndicator.onPause();
    super.onPause();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_RESTART && data != null) {
      String url = data.getStringExtra("url");
      // Reuses the launched request, so its headers and cache setting carry over and only the URL
      // changes.
      pendingRequest = launchedRequest == null ? createLoadRequest(url) : launchedRequest;
      pendingRequest.setUrl(url);
    }
  }

  private LoadRequest createLoadRequest(String url) {
    LoadRequest loadRequest = new LoadRequest(url);
    // The cache preference is read when the request is created and is not re-read at load time.
    loadRequest.setUseRequestCache(preferences.getBoolean(Preferences.PREF_HTTP_CACHE, Preferences.PREF_HTTP_CACHE_DEFAULT));
    return loadRequest;
  }

  private void launch(LoadRequest loadRequest) {
    launchedRequest = loadRequest;
    String url = loadRequest.getUrl();
    if (url.startsWith(ASSET_URL_PREFIX)) {
      startTabrisFromLocalResources(loadRequest, url.substring(ASSET_URL_PREFIX.length()));
    } else {
      startTabrisFromRemoteResources(loadRequest);
    }
  }

  @Override
  public void startTabrisFromRemoteResources(final LoadRequest loadRequest) {
    // Read on the calling thread, before the loader runs on the executor.
    final String userAgent = HttpUtil.getUserAgent(this);
    load(loadRequest, new Callable<JavaScriptApp>() {
      @Override
      public JavaScriptApp call() throws Exception {
        RemoteResourcesLoader loader = new RemoteResourcesLoader(loadRequest, userAgent);
        return createApp(loader.getBaseUri().toString(), loader.load(), loadRequest);
      }
    });
  }

  private void startTabrisFromLocalResources(final LoadRequest loadRequest, String path) {
    // "app" becomes "app/package.json"; "app/package.json" stays as it is.
    final String packageJsonPath = path.endsWith(PackageJson.PACKAGE_JSON) ? path : path + "/" + PackageJson.PACKAGE_JSON;
    load(loadRequest, new Callable<JavaScriptApp>() {
      @Override
      public JavaScriptApp call() throws Exception {
        LocalResourcesLoader loader = new LocalResourcesLoader(getAssets(), packageJsonPath);
        return createApp(loader.getBaseUri(), loader.load(), loadRequest);
      }
    });
  }

  private static JavaScriptApp createApp(String baseUri, Map<String, String> files, LoadRequest loadRequest) {
    JavaScriptApp javaScriptApp = new JavaScriptApp(baseUri);
    javaScriptApp.addFiles(files);
    javaScriptApp.setLocalResourceRootUris(loadRequest.getLocalResourceRootUris());
    return javaScriptApp;
  }

  /**
   * Loads off the main thread; the outcome is broadcast to the LoadingIndicator.
   */
  private void load(LoadRequest loadRequest, final Callable<JavaScriptApp> appLoader) {
    loadingIndicator.scheduleShowLoading(loadRequest.getUrl());
    EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(ACTION_RESOURCE_LOADING);
        try {
          intent.putExtra(JavaScriptApp.EXTRA_JAVA_SCRIPT_APP, appLoader.call());
        } catch (Exception e) {
          // Falls back to toString when there is no message, e.g. for a NullPointerException, so
          // the indicator always gets some text.
          intent.putExtra("message", e.getMessage() != null ? e.getMessage() : e.toString());
        }
        // Every Exception ends in exactly one broadcast, carrying either the app or a message.
        LocalBroadcastManager.getInstance(LauncherActivity.this).sendBroadcast(intent);
      }
    });
  }

}
