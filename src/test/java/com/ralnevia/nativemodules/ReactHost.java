package com.ralnevia.nativemodules;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * React Native's part and the user's, under Robolectric: the host activity and context, the modules of
 * MWNativeModulesPackage, calls as the JS bridge makes them, and answers to the screens and requests they start.
 */
class ReactHost {
  final ReactActivity activity = Robolectric.buildActivity(ReactActivity.class).setup().get();
  final ReactApplicationContext context = new ReactApplicationContext(activity);
  final Map<String, NativeModule> modules = new HashMap<>();
  final List<String> events = new ArrayList<>();

  ReactHost() {
    context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
      (eventName, data) -> events.add(eventName + " " + data));
    context.onHostResume(activity);
    for (NativeModule module : new MWNativeModulesPackage().createNativeModules(context)) {
      modules.put(module.getName(), module);
    }
  }

  /** Calls a @ReactMethod as the bridge does: JS arguments, then a promise where the method takes one. */
  JsPromise call(String moduleName, String methodName, Object... args) throws Exception {
    JsPromise promise = new JsPromise();
    NativeModule module = modules.get(moduleName);
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
        Object[] jsArgs = Arrays.copyOf(args, method.getParameterCount());
        if (jsArgs.length > args.length) {
          jsArgs[args.length] = promise;
        }
        method.invoke(module, jsArgs);
        idle();
        return promise;
      }
    }
    throw new NoSuchMethodException(moduleName + "." + methodName + " is not a @ReactMethod");
  }

  /** The user answers the Play services screen started last: picks an account, or cancels with null. */
  void answerScreen(String email) {
    ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
    Intent data = GoogleSignIn.answer(context, screen.intent, email);
    int resultCode = email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    context.onActivityResult(activity, screen.requestCode, resultCode, data);
    idle();
  }

  /** The user answers the runtime permission request made last. */
  void answerPermission(boolean grant) {
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    if (grant) {
      shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
    }
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
      new int[] {grant ? PERMISSION_GRANTED : PERMISSION_DENIED});
  }

  void install(String packageName) {
    PackageInfo packageInfo = new PackageInfo();
    packageInfo.packageName = packageName;
    shadowOf(context.getPackageManager()).installPackage(packageInfo);
  }

  /** A device or app of the user's records one ten-minute data point in Fit. */
  void record(DataType dataType, String streamName, long start, float value) {
    DataSource dataSource = new DataSource.Builder().setDataType(dataType).setType(DataSource.TYPE_RAW)
      .setAppPackageName("com.google.android.apps.fitness").setStreamName(streamName).build();
    DataPoint.Builder dataPoint = DataPoint.builder(dataSource).setTimeInterval(start, start + 600_000, MILLISECONDS);
    if (dataType == DataType.TYPE_DISTANCE_DELTA) {
      dataPoint.setField(Field.FIELD_DISTANCE, value);
    } else {
      dataPoint.setField(Field.FIELD_STEPS, (int) value);
    }
    Fitness.getHistoryClient(context, null).insertData(DataSet.builder(dataSource).add(dataPoint.build()).build());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A rejection as JS receives it. */
  record Rejected(String code, String message) {
  }

  /** The JS side of a promise: it settles once, and a second settle fails as the bridge's callback does. */
  static final class JsPromise implements Promise {
    boolean settled;
    Object value;

    @Override
    public void resolve(Object value) {
      settle(value);
    }

    @Override
    public void reject(Throwable throwable) {
      settle(new Rejected("EUNSPECIFIED", throwable.getMessage()));
    }

    @Override
    public void reject(String code, String message) {
      settle(new Rejected(code, message));
    }

    private void settle(Object value) {
      if (settled) {
        throw new IllegalStateException("promise settled twice");
      }
      settled = true;
      this.value = value;
    }
  }
}
