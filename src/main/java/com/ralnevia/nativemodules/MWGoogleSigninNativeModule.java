/*
 * Runs Google Sign-In for JavaScript and returns the account's ID token. The constructor builds
 * one client asking for email, profile, fitness-activity read scope and an ID token, and registers
 * an activity-result listener. login launches the sign-in intent and parks its promise in
 * mSignInPromise. The listener settles that promise when a result with RC_SIGN_IN arrives. logout
 * signs the client out, and hasPlayServices reports whether Play services are usable from the
 * current activity.
 */
package com.ralnevia.nativemodules;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

public class MWGoogleSigninNativeModule extends ReactContextBaseJavaModule {
  private static final String TAG = "MWGoogleSignin";
  private final GoogleSignInClient mGoogleSignInClient;

  private final static int RC_SIGN_IN = 123;
  /**
   * Holds at most one pending login. It is set by login and cleared after any RC_SIGN_IN result,
   * so a late result with nothing pending is ignored.
   */
  private Promise mSignInPromise;

  private ReactApplicationContext reactContext;

  private final ActivityEventListener activityEventListener = new ActivityEventListener() {
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Results with other request codes pass through untouched, leaving any pending login in
        // place.
        if (requestCode == RC_SIGN_IN) {
            if (mSignInPromise != null) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                  // getResult(ApiException.class) rethrows a failed sign-in as ApiException,
                  // sending it to the reject branch below.
                  GoogleSignInAccount account = task.getResult(ApiException.class);
                  mSignInPromise.resolve(account.getIdToken());
                } catch (ApiException e) {
                  // The ApiException status code indicates the detailed failure reason.
                  // Please refer to the GoogleSignInStatusCodes class reference for more information.
                  Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                  mSignInPromise.reject(e);
                }
            }
            // Cleared whether or not a promise was pending, so each login promise is settled at
            // most once.
            mSignInPromise = null;
        }
    }
  };

  public MWGoogleSigninNativeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestEmail()
      .requestProfile()
      .requestScopes(new Scope(Scopes.FITNESS_ACTIVITY_READ))
      .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
      .build();

    mGoogleSignInClient = GoogleSignIn.getClient(this.reactContext, gso);

    this.reactContext.addActivityEventListener(this.activityEventListener);
  }

  @ReactMethod
  public void login(final Promise promise) {
    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
    // A login still pending is settled before a new one takes its place.
    if (this.mSignInPromise != null) {
      this.mSignInPromise.reject("SIGN_IN_REPLACED", "a newer login replaced this one");
    }
    this.mSignInPromise = promise;
    // The promise is stored before launching, so it is in place whenever the RC_SIGN_IN result
    // reaches the listener registered in the constructor.
    this.reactContext.startActivityForResult(signInIntent, RC_SIGN_IN, null);
  }

  @ReactMethod
  public void logout() {
    // The task signOut returns is not awaited, and this method gives JavaScript no promise, so
    // callers cannot tell when sign-out finishes.
    mGoogleSignInClient.signOut();
  }

  @ReactMethod
  public void hasPlayServices(final Promise promise) {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      Log.w(TAG, "could not determine playServicesAvailable, activity is null");
      promise.resolve(false);
      return;
    }
    
    int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
    // Any status other than SUCCESS yields false, including ones the user could resolve by
    // updating Play services.
    if (statusCode != ConnectionResult.SUCCESS) {
      promise.resolve(false);
    } else {
      promise.resolve(true);
    }
  }

  @Override
  public String getName() {
    return "MWGoogleSigninNativeModule";
  }
}
