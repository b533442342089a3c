// Stand-in for Google Play services' sign-in on the device (see README). Its account picker and consent screens are
// the host's: a started intent that answer() replies to in the user's place. The scopes that the user granted are kept
// in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
  public static final String STATE = "play-services-sign-in";
  public static final String SCOPES = "scopes";
  static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
  static final String EMAIL = "email";
  static final String CLIENT_ID = "clientId";

  public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
    return new GoogleSignInClient(context, options);
  }

  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    String email = data == null ? null : data.getStringExtra(EMAIL);
    if (email == null) {
      return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "sign-in cancelled")));
    }
    String clientId = data.getStringExtra(CLIENT_ID);
    return Tasks.forResult(new GoogleSignInAccount(clientId == null ? null : idToken(clientId, email),
      new HashSet<>(data.getStringArrayListExtra(SCOPES))));
  }

  public static GoogleSignInAccount getAccountForExtension(Context context, FitnessOptions options) {
    SharedPreferences state = context.getSharedPreferences(STATE, Context.MODE_PRIVATE);
    return new GoogleSignInAccount(null, state.getStringSet(SCOPES, Set.of()));
  }

  public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
    return account != null && account.scopes.containsAll(options.getImpliedScopes());
  }

  public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, FitnessOptions options) {
    activity.startActivityForResult(
      new Intent(ACTION).putStringArrayListExtra(SCOPES, new ArrayList<>(options.getImpliedScopes())), requestCode);
  }

  /**
   * Host side: the user answers a sign-in or consent screen that was started. A chosen account grants what the screen
   * asked for and gives the screen's result data; null cancels and gives none.
   */
  public static Intent answer(Context context, Intent screen, String email) {
    if (email == null) {
      return null;
    }
    SharedPreferences state = context.getSharedPreferences(STATE, Context.MODE_PRIVATE);
    Set<String> scopes = new HashSet<>(state.getStringSet(SCOPES, Set.of()));
    scopes.addAll(screen.getStringArrayListExtra(SCOPES));
    state.edit().putStringSet(SCOPES, scopes).apply();
    return new Intent(screen).putExtra(EMAIL, email);
  }

  /** An unsigned JWT naming the app's web client as audience and the account's email. */
  private static String idToken(String clientId, String email) {
    Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
    return base64.encodeToString("{\"alg\":\"none\"}".getBytes()) + "."
      + base64.encodeToString(("{\"aud\":\"" + clientId + "\",\"email\":\"" + email + "\"}").getBytes()) + ".";
  }
}
