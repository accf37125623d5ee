/*
 * Resolves a relative path to an absolute Uri by trying, in order, each app data root on disk,
 * then each asset root inside the APK, and finally concatenation with the base Uri. build calls
 * getUriFromFile, then getUriFromAsset, and uses the base Uri only when both return null. Every
 * candidate is normalized with java.net.URI, so "." and ".." segments collapse before the
 * existence checks. Within a root list, the first root in list order whose resolved path exists
 * wins.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.content.res.AssetManager;
import android.net.Uri;

import com.eclipsesource.tabris.android.internal.toolkit.IAbsoluteUriBuilder;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

public class ConcatenationAbsoluteUriBuilder implements IAbsoluteUriBuilder {

  /**
   * Used both to build returned asset Uris and to split them apart in normalizeFromBaseUri.
   */
  private static final String FILE_ANDROID_ASSET = "file:///android_asset/";
  private static final Uri FILE_ANDROID_ASSET_URI = Uri.parse(FILE_ANDROID_ASSET);

  private final AssetManager assetManager;
  private final Uri baseUri;
  private final List<Uri> assetRootUris;
  private final List<Uri> appDataRootUris;

  public ConcatenationAbsoluteUriBuilder( AssetManager assetManager, Uri baseUri, List<Uri> assetRootUris, List<Uri> appDataRootUris ) {
    this.assetManager = ParamCheck.notNull(assetManager, AssetManager.class);
    this.baseUri = ParamCheck.notNull(baseUri, Uri.class);
    // Either root list may be null; the matching lookup step is then skipped and returns null.
    this.assetRootUris = assetRootUris;
    this.appDataRootUris = appDataRootUris;
  }

  @Override
  public Uri build( String pathSegment ) {
    Uri uri = getUriFromFile(pathSegment);
    if (uri == null) {
      uri = getUriFromAsset(pathSegment);
      if (uri == null) {
        uri = baseUri.buildUpon().appendEncodedPath(pathSegment).build();
        uri = Uri.parse(normalizeFromBaseUri(uri));
      }
    }
    return uri;
  }

  private Uri getUriFromAsset( String pathSegment ) {
    if (assetRootUris != null) {
      for (int i = 0; i < assetRootUris.size(); i++) {
        Uri localUri = assetRootUris.get(i).buildUpon().appendEncodedPath(pathSegment).build();
        // The normalized string goes straight to AssetManager.open, so the lookup only succeeds
        // when root plus segment forms a path relative to the asset folder.
        String normalizedUri = normalizeUri(localUri.toString()).toString();
        if (appAssetExists(normalizedUri)) {
          return FILE_ANDROID_ASSET_URI.buildUpon().appendEncodedPath(normalizedUri).build();
        }
      }
    }
    return null;
  }

  private Uri getUriFromFile( String pathSegment ) {
    if (appDataRootUris != null) {
      for (int i = 0; i < appDataRootUris.size(); i++) {
        Uri localUri = appDataRootUris.get(i).buildUpon().appendEncodedPath(pathSegment).build();
        URI uri = normalizeUri(localUri.toString());
        if (fileExists(uri)) {
          return Uri.parse(uri.toString());
        }
      }
    }
    return null;
  }

  boolean appAssetExists( String path ) {
    boolean exists = false;
    try {
      // Opening and closing a stream is the existence probe; any IOException counts as not found.
      assetManager.open(path).close();
      exists = true;
    } catch (IOException ignore) {}
    return exists;
  }

  boolean fileExists( URI uri ) {
    // File(URI) accepts only absolute hierarchical file: URIs and throws IllegalArgumentException
    // otherwise; that exception leaves build uncaught.
    return new File(uri).exists();
  }

  private URI normalizeUri( String uriString ) {
    return URI.create(uriString).normalize();
  }

  private String normalizeFromBaseUri( Uri uri ) {
    String uriString = uri.toString();
    String result;
    if (uriString.startsWith(FILE_ANDROID_ASSET)) {
      uriString = uriString.substring(FILE_ANDROID_ASSET.length(), uriString.length());
      result = FILE_ANDROID_ASSET + normalizeUri(uriString);
    } else {
      result = normalizeUri(uriString).toString();
    }
    return result;
  }
}
