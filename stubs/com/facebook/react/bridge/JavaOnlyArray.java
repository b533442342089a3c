// Stand-in for React Native's JavaOnlyArray (the host; see README): a bridge array held in an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class JavaOnlyArray extends ArrayList<Object> implements WritableArray {
  @Override
  public void pushMap(ReadableMap map) {
    add(map);
  }
}
