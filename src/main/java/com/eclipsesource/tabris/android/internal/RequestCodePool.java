package com.eclipsesource.tabris.android.internal;

/**
 * Pool of request codes for activity and permission requests; the toolkit holds one per activity.
 * Nothing takes codes from it yet.
 */
public class RequestCodePool {
}
