/*
 * Bridges the FairBid offer wall to JavaScript. start gives OfferWall one listener whose show,
 * close and show-failure callbacks become the didShow, didDismiss and didFailToShow device events.
 * Each event carries placementId when the SDK supplies one. setUserId and show pass straight
 * through to OfferWall. addListener and removeListeners only adjust a counter.
 */
package com.ralnevia.nativemodules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fyber.fairbid.ads.OfferWall;
import com.fyber.fairbid.ads.offerwall.OfferWallError;
import com.fyber.fairbid.ads.offerwall.OfferWallListener;

public class MWDigitalTurbineNativeModule extends ReactContextBaseJavaModule {
  private ReactApplicationContext reactContext;
  private int listenerCount = 0;

  public MWDigitalTurbineNativeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @ReactMethod
  public void setUserId(String userId) {
    OfferWall.setUserId(userId);
  }

  @ReactMethod
  public void start(String appId, Promise promise) {
    // The listener's callbacks emit through the reactContext field, so events go out through the
    // context this module was built with rather than one captured per call.
    OfferWall.start(getCurrentActivity(), appId, new OfferWallListener() {
      @Override
      public void onShowError(String placementId, OfferWallError error) {
        WritableMap params = Arguments.createMap();

        if( placementId != null ) {
          params.putString("placementId", placementId);
        }

        // The error key is always present and holds only error.toString(), while placementId may
        // be missing from any of the three events.
        params.putString("error", error.toString());

        sendEvent(reactContext, "didFailToShow", params);
      }

      @Override
      public void onShow(String placementId) {
        WritableMap params = Arguments.createMap();

        if( placementId != null ) {
          params.putString("placementId", placementId);
        }

        sendEvent(reactContext, "didShow", params);
      }

      @Override
      public void onClose(String placementId) {
        WritableMap params = Arguments.createMap();

        if( placementId != null ) {
          params.putString("placementId", placementId);
        }

        sendEvent(reactContext, "didDismiss", params);
      }
    });

    // Resolves as soon as OfferWall.start returns, without waiting for any listener callback, so
    // this promise tells JavaScript nothing about whether start succeeded.
    promise.resolve(null);
  }

  @ReactMethod
  public void show() {
    OfferWall.show();
  }

  /**
   * Events go out through RCTDeviceEventEmitter by name, and listenerCount is not checked before
   * emitting.
   */
  private void sendEvent(ReactContext reactContext,
                         String eventName,
                         WritableMap params) {
    reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
  }

  @ReactMethod
  public void removeListeners(Integer count) {
    this.listenerCount -= count;
  }

  @ReactMethod
  public void addListener(String eventName) {
    this.listenerCount += 1;
  }

  @NonNull
  @Override
  public String getName() {
    return "MWDigitalTurbineNativeModule";
  }
}
