/*
 * Gives JavaScript the Firebase Installation ID, settling its promise later in the completion
 * callback of FirebaseInstallations.getId() rather than in the calling method.
 */
package com.ralnevia.nativemodules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;

public class MWGenericNativeModule extends ReactContextBaseJavaModule {
  public MWGenericNativeModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void getFirebaseInstallationId(Promise promise) {
    FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
      @Override
      public void onComplete(@NonNull Task<String> task) {
        // Each completion settles the promise once. It resolves with the ID on success, rejects
        // with the task's exception when there is one, and otherwise rejects with the
        // firebase_error code and a fixed message.
        if (task.isSuccessful()) {
          promise.resolve(task.getResult());
        } else {
          if (task.getException() != null) {
            promise.reject(task.getException());
          } else {
            promise.reject("firebase_error", "Failed to get Firebase Installation ID");
          }
        }
      }});
  }

  @NonNull
  @Override
  public String getName() {
    return "MWGenericNativeModule";
  }
}
