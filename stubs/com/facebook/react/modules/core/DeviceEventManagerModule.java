// Stand-in for React Native's DeviceEventManagerModule (the host; see README): the JS side of device events.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
