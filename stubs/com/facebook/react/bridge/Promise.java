// Stand-in for React Native's Promise (the host; see README): the JS promise a @ReactMethod settles.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);

  void reject(String code, String message);
}
