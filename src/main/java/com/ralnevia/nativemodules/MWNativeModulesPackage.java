/*
 * Builds the list of native modules an app exposes to JavaScript. createNativeModules constructs
 * one instance of each of the four module classes, all on the same context passed in, and returns
 * them in a new list, so every call yields fresh instances rather than reusing earlier ones.
 */
package com.ralnevia.nativemodules;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The package an app lists: React Native calls it to create the four modules.
 */
public class MWNativeModulesPackage implements ReactPackage {
  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new MWGenericNativeModule(reactContext));
    modules.add(new MWGoogleSigninNativeModule(reactContext));
    modules.add(new MWGoogleFitNativeModule(reactContext));
    modules.add(new MWDigitalTurbineNativeModule(reactContext));
    return modules;
  }
}
