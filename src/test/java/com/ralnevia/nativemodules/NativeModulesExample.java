/*
 * Walks every method of the four modules in one run and prints each promise's outcome. ReactHost
 * stands in for the bridge and for the user who answers sign-in, consent and permission prompts. A
 * call that opens a screen stays pending until its answer call, so each answer must come after the
 * call and before the print. Fit readings are recorded after authorization and read over one
 * four-hour window, and the later calls show how logout and disconnect take access away.
 */
package com.ralnevia.nativemodules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.fitness.data.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every job once, as an app's JavaScript calls it, with a user answering the screens:
 * mvn -q test -Dtest=NativeModulesExample
 */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesExample {
  private final ReactHost host = new ReactHost();

  private void print(String job, ReactHost.JsPromise promise) {
    System.out.println(job + " -> " + (promise.settled ? promise.value : "(pending)"));
  }

  @Test
  public void run() throws Exception {
    // Replaces the emitter ReactHost registered, since each type maps to one JS module, so
    // offer-wall events print here instead of filling host.events.
    host.context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
      (eventName, data) -> System.out.println("event " + eventName + " " + data));
    System.out.println("modules: " + host.modules.keySet());
    host.install("com.google.android.gms");
    host.install("com.google.android.apps.fitness");

    print("getFirebaseInstallationId", host.call("MWGenericNativeModule", "getFirebaseInstallationId"));
    print("getFirebaseInstallationId again", host.call("MWGenericNativeModule", "getFirebaseInstallationId"));
    print("hasPlayServices", host.call("MWGoogleSigninNativeModule", "hasPlayServices"));
    ReactHost.JsPromise login = host.call("MWGoogleSigninNativeModule", "login");
    host.answerScreen("ann@example.com");
    print("login", login);

    String fit = "MWGoogleFitNativeModule";
    print("checkIfAvailable", host.call(fit, "checkIfAvailable"));
    print("checkAuthorization", host.call(fit, "checkAuthorization"));
    ReactHost.JsPromise authorization = host.call(fit, "requestAuthorization");
    host.answerScreen("ann@example.com");
    host.answerPermission(true);
    print("requestAuthorization", authorization);

    // By the rules NativeModulesTest checks (per start time the larger reading counts, user_input
    // is left out), steps come to 1350 + 800 = 2150 and distance to 812.6 + 1487.9 m, about 2.3
    // km.
    long from = 1_765_000_800_000L;
    long hour = 3_600_000;
    host.record(DataType.TYPE_STEP_COUNT_DELTA, "phone", from + 600_000, 1200);
    host.record(DataType.TYPE_STEP_COUNT_DELTA, "watch", from + 600_000, 1350);
    host.record(DataType.TYPE_STEP_COUNT_DELTA, "user_input", from + hour, 5000);
    host.record(DataType.TYPE_STEP_COUNT_DELTA, "phone", from + 3 * hour, 800);
    host.record(DataType.TYPE_DISTANCE_DELTA, "phone", from + 600_000, 812.6f);
    host.record(DataType.TYPE_DISTANCE_DELTA, "watch", from + 600_000, 790.2f);
    host.record(DataType.TYPE_DISTANCE_DELTA, "phone", from + 3 * hour, 1487.9f);
    host.record(DataType.TYPE_DISTANCE_DELTA, "user_input", from + 3 * hour, 4000f);
    WritableMap day = Arguments.createMap();
    day.putDouble("from", from);
    day.putDouble("to", from + 4 * hour);
    print("getTotalDailySteps", host.call(fit, "getTotalDailySteps", day));
    // Empty hours are skipped, so data in hours 0, 1 and 3 of the window should give three
    // buckets, with hour 1 holding only the manual entry.
    print("getDailySteps", host.call(fit, "getDailySteps", day));
    print("getDailyDistanceWalked", host.call(fit, "getDailyDistanceWalked", day));
    host.call("MWGoogleSigninNativeModule", "logout");
    print("checkAuthorization after logout", host.call(fit, "checkAuthorization"));
    // Only the consent screen is answered here; the permission granted earlier stays granted on
    // the application shadow.
    authorization = host.call(fit, "requestAuthorization");
    host.answerScreen("ann@example.com");
    print("requestAuthorization with Fit consent", authorization);
    print("disconnect", host.call(fit, "disconnect"));
    print("checkAuthorization after disconnect", host.call(fit, "checkAuthorization"));

    String offerWall = "MWDigitalTurbineNativeModule";
    host.call(offerWall, "addListener", "didShow");
    host.call(offerWall, "setUserId", "ann-1");
    print("start", host.call(offerWall, "start", "109845"));
    host.call(offerWall, "show");
    host.call(offerWall, "removeListeners", 1);
  }
}
