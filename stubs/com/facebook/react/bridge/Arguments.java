// Stand-in for React Native's Arguments (the host; see README): bridge maps and arrays backed by Java collections.
package com.facebook.react.bridge;

public final class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
