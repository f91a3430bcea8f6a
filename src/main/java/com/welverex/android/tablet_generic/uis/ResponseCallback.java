/*
 * Single-method callback that passes a response string to its implementer.
 */
package com.welverex.android.tablet_generic.uis;

public abstract interface ResponseCallback {

 public abstract void callback(String data);
}
