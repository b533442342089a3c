// Stand-in for React Native's WritableArray (the host; see README): a JS array built in Java.
package com.facebook.react.bridge;

public interface WritableArray {
  int size();

  void pushMap(ReadableMap map);
}
