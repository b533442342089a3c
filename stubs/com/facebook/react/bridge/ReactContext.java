// Stand-in for React Native's ReactContext (the host; see README). The host registers what JS listens with,
// resumes its activity and passes activity results to every listener.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  private final Map<Class<?>, Object> jsModules = new HashMap<>();
  private final List<ActivityEventListener> activityEventListeners = new ArrayList<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  /** Host side: the JS object that calls to {@code type} reach. */
  public <T> void registerJSModule(Class<T> type, T jsModule) {
    jsModules.put(type, jsModule);
  }

  public <T> T getJSModule(Class<T> type) {
    return type.cast(jsModules.get(type));
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public boolean startActivityForResult(Intent intent, int code, Bundle bundle) {
    currentActivity.startActivityForResult(intent, code, bundle);
    return true;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
