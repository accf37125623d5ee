/*
 * Manages downloaded app patches stored under patchDir, grouped by app version code and by the
 * SHA-1 of the launched script app's base URI. downloadPatch enqueues an asynchronous request
 * whose PatchDownloadCallback extracts the archive into a time-named subdirectory. That callback
 * notifies the listeners registered here. getPatchRootUrisForCurrentApp returns the existing patch
 * directories for the current version and app, newest name first. deleteOutdatedPatches removes
 * all version directories other than the current one.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.eclipsesource.tabris.android.HttpUtil;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.OkHttpClientFactory;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PatchManager {

  private final static String APP_PATCH_DIR = ".tabris/app-patch";
  private final static String HTTP_REQUEST_CACHE_DIR = ".tabris/app-patch-request-cache";
  /**
   * 50 * 1024 * 1024 = 52,428,800 bytes of response cache.
   */
  private final static int HTTP_REQUEST_CACHE_SIZE = 50 * 1024 * 1024;

  public interface IPatchInstallListener {
    void patchInstalled(String patchJsonContent);
    void patchInstallFailed(String errorMessage);
  }

  private final TabrisActivity activity;
  private final File patchDir;
  /**
   * Handed by reference to every callback, so a listener added after a download starts still hears
   * its outcome.
   */
  private final List<IPatchInstallListener> listeners;
  private OkHttpClient httpClient;

  public PatchManager(TabrisActivity activity, File patchDir) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.patchDir = ParamCheck.notNull(patchDir, File.class);
    this.listeners = new ArrayList<IPatchInstallListener>();
  }

  public static File getPatchDir(Context context) {
    return new File(context.getFilesDir(), APP_PATCH_DIR);
  }

  public void addPatchInstallListener(IPatchInstallListener listener) {
    this.listeners.add(listener);
  }
  
  /**
   * Returns at once; success or failure arrives later through the listeners.
   */
  public void downloadPatch(String url) {
    Request request = new Request.Builder()
      .url(url)
      .header("User-Agent", HttpUtil.getUserAgent(activity))
      .build();
    PatchDownloadCallback callback = new PatchDownloadCallback(activity, patchDir, listeners);
    // One client, and so one disk cache on the cache directory, serves every download.
    if (httpClient == null) {
      httpClient = createOkHttpClient();
    }
    httpClient.newCall(request).enqueue(callback);
  }

  /**
   * Package-visible, so the client can be replaced; the factory's client gets a disk cache under
   * the app cache directory.
   */
  OkHttpClient createOkHttpClient() {
    OkHttpClient httpClient = OkHttpClientFactory.create(activity);
    httpClient.setCache(createHttpCache());
    return httpClient;
  }

  private Cache createHttpCache() {
    File cacheDir = new File(activity.getCacheDir(), HTTP_REQUEST_CACHE_DIR);
    cacheDir.mkdirs();
    return new Cache(cacheDir, HTTP_REQUEST_CACHE_SIZE);
  }

  public List<Uri> getPatchRootUrisForCurrentApp() {
    List<Uri> result = new ArrayList<Uri>();
    Uri dirUri = Uri.fromFile(patchDir).buildUpon()
        .appendPath(getAppVersionCode(activity))
        .appendPath(getSha1FromJavaScriptRootUri(activity))
        .build();
    File appPatchDir = new File(URI.create(dirUri.toString()));
    // list() returns null when the directory does not exist yet, which leaves the result empty.
    String[] list = appPatchDir.list();
    if (list != null) {
      // Names are sorted as strings and then reversed. For names "100" and "200" the order is 200,
      // 100; with time names of equal length, the newest comes first.
      Arrays.sort(list);
      for (String patchDirName : list) {
        result.add(dirUri.buildUpon().appendPath(patchDirName).build());
      }
    }
    Collections.reverse(result);
    return result;
  }

  static String getSha1FromJavaScriptRootUri(TabrisActivity activity) {
    JavaScriptApp mainJsApp = activity.getIntentOfCreate().getParcelableExtra("javaScriptApp");
    // Hashing the base URI keeps patches for different script sources in separate directories
    // under one version.
    return Hashing.sha1().hashString(mainJsApp.getBaseUri(), Charsets.UTF_8).toString();
  }

  static String getAppVersionCode(TabrisActivity activity) {
    try {
      PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      return String.valueOf(pi.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      // Wrapped unchecked, so a missing package entry fails the caller instead of producing a
      // path.
      throw new RuntimeException(e);
    }
  }

  public void deleteOutdatedPatches() {
    File[] outdatedPatchVersions = patchDir.listFiles();
    if (outdatedPatchVersions != null) {
      String appVersion = getAppVersionCode(activity);
      for (File outdatedPatch : outdatedPatchVersions) {
        // Only top-level version directories are compared; every SHA-1 directory under the current
        // version code is kept.
        if (!outdatedPatch.getName().equals(appVersion)) {
          delete(outdatedPatch);
        }
      }
    }
  }

  static void delete(File file) {
    // Children are removed first because File.delete does not remove a non-empty directory; failed
    // deletions are not reported.
    File[] children = file.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      delete(children[i]);
    }
    file.delete();
  }
}
