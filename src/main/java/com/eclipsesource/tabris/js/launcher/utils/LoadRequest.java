/*
 * Holds a URL to load from, whether to use the caching HTTP client, request headers and local
 * resource root URIs, and lets this bundle pass between Android components as a Parcelable.
 * Headers are kept as two parallel lists, and getHeaders pairs them back up by index. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them: url, keys, values,
 * URIs, then the cache flag.
 */
package com.eclipsesource.tabris.js.launcher.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds all the information required to load files
 */
public class LoadRequest implements Parcelable {

  private String url;
  private boolean useRequestCache;
  /**
   * Parallel to headerValues: index i of each list forms one header, so both lists must always
   * grow together.
   */
  private List<String> headerKeys;
  private List<String> headerValues;
  private List<Uri> localResourceRootUris;

  public LoadRequest(String url) {
    this.url = url;
    headerKeys = new ArrayList<>();
    headerValues = new ArrayList<>();
    localResourceRootUris = new ArrayList<>();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(url);
    dest.writeList(headerKeys);
    dest.writeList(headerValues);
    dest.writeList(localResourceRootUris);
    // The flag is written as a single byte, 1 for true and 0 for false.
    dest.writeByte(useRequestCache ? (byte) 1 : (byte) 0);
  }

  private LoadRequest(Parcel in) {
    url = in.readString();
    headerKeys = new ArrayList<>();
    in.readList(headerKeys, List.class.getClassLoader());
    headerValues = new ArrayList<>();
    in.readList(headerValues, List.class.getClassLoader());
    localResourceRootUris = new ArrayList<>();
    in.readList(localResourceRootUris, List.class.getClassLoader());
    // Any nonzero byte reads back as true.
    useRequestCache = in.readByte() != 0;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public boolean isUseRequestCache() {
    return useRequestCache;
  }

  public void setUseRequestCache(boolean useRequestCache) {
    this.useRequestCache = useRequestCache;
  }

  /**
   * Duplicate keys are kept here; getHeaders decides which value wins.
   */
  public void addHeader(String key, String value) {
    headerKeys.add(key);
    headerValues.add(value);
  }

  public void addHeaders(Map<String, String> headers) {
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      headerKeys.add(entry.getKey());
      headerValues.add(entry.getValue());
    }
  }

  /**
   * A LinkedHashMap keeps the order in which headers were added. For a repeated key the later
   * value wins, but the key keeps its first position. For example, adding A=1, B=2, A=3 yields
   * {A=3, B=2}.
   */
  public Map<String, String> getHeaders() {
    HashMap<String, String> headers = new LinkedHashMap<>();
    for (int i = 0; i < headerKeys.size(); i++) {
      headers.put(headerKeys.get(i), headerValues.get(i));
    }
    return headers;
  }

  public List<Uri> getLocalResourceRootUris() {
    // Returns the live list, so changes made by the caller alter this request.
    return localResourceRootUris;
  }

  public void setLocalResourceRootUris(List<Uri> localResourceRootUris) {
    this.localResourceRootUris = localResourceRootUris;
  }

  public static final Parcelable.Creator<LoadRequest> CREATOR = new Parcelable.Creator<LoadRequest>() {
    @Override
    public LoadRequest createFromParcel(Parcel source) {
      return new LoadRequest(source);
    }

    @Override
    public LoadRequest[] newArray(int size) {
      return new LoadRequest[size];
    }
  };

}
