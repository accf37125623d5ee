/*
 * Carries a JavaScript app as a Parcelable so it can travel in an Intent extra under
 * EXTRA_JAVA_SCRIPT_APP: a base URI, named scripts and local resource root Uris. Script names and
 * contents sit in two parallel lists that addFiles appends together and getFiles zips back into a
 * map in insertion order. writeToParcel and the Parcel constructor must use the same field order:
 * base URI, names, contents, roots.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JavaScriptApp implements Parcelable {

  public static final String EXTRA_JAVA_SCRIPT_APP = "javaScriptApp";

  private String baseUri;
  /**
   * Index i here pairs with index i of fileContent; only addFiles changes them, always together.
   */
  private List<String> fileNames;
  private List<String> fileContent;
  private List<Uri> localResourceRootUris;

  public static final Creator<JavaScriptApp> CREATOR = new Creator<JavaScriptApp>() {

    @Override
    public JavaScriptApp createFromParcel( Parcel source ) {
      return new JavaScriptApp(source);
    }

    @Override
    public JavaScriptApp[] newArray( int size ) {
      return new JavaScriptApp[size];
    }
  };

  public JavaScriptApp( String baseUri ) {
    ParamCheck.notNull(baseUri, "base uri");
    this.baseUri = baseUri;
    this.fileNames = new ArrayList<>();
    this.fileContent = new ArrayList<>();
    this.localResourceRootUris = new ArrayList<>();
  }

  private JavaScriptApp( Parcel in ) {
    // The delegated constructor creates the empty lists that readList then fills, and reads the
    // base URI first to match writeToParcel.
    this(in.readString());
    in.readList(fileNames, List.class.getClassLoader());
    in.readList(fileContent, List.class.getClassLoader());
    in.readList(localResourceRootUris, List.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel( Parcel dest, int flags ) {
    dest.writeString(baseUri);
    dest.writeList(fileNames);
    dest.writeList(fileContent);
    dest.writeList(localResourceRootUris);
  }

  public void addFiles( Map<String, String> files ) {
    ParamCheck.notNull(files, Map.class);
    for (Map.Entry<String, String> entry : files.entrySet()) {
      fileNames.add(entry.getKey());
      fileContent.add(entry.getValue());
    }
  }

  /**
   * A repeated name keeps its first position but takes the last content, e.g. names [a, b, a] with
   * contents [1, 2, 3] give {a=3, b=2}.
   */
  public Map<String, String> getFiles() {
    LinkedHashMap<String, String> map = new LinkedHashMap<>();
    for (int i = 0; i < fileNames.size(); i++) {
      map.put(fileNames.get(i), fileContent.get(i));
    }
    return map;
  }

  public String getBaseUri() {
    return baseUri;
  }

  public List<Uri> getLocalResourceRootUris() {
    return localResourceRootUris;
  }

  /**
   * Replaces the list reference without a null check; the list passed in is what writeToParcel
   * later writes.
   */
  public void setLocalResourceRootUris( List<Uri> localResourceRootUris ) {
    this.localResourceRootUris = localResourceRootUris;
  }
}
