// Stand-in for React Native's ReadableMap (the host; see README): a JS object handed to Java.
package com.facebook.react.bridge;

public interface ReadableMap {
  double getDouble(String name);
}
