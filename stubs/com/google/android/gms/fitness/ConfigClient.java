// Stand-in for Google Fit's ConfigClient (see README).
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class ConfigClient {
  private final Context context;

  ConfigClient(Context context) {
    this.context = context;
  }

  /** Takes back every Fit scope that the account granted to the app. */
  public Task<Void> disableFit() {
    SharedPreferences state = context.getSharedPreferences(GoogleSignIn.STATE, Context.MODE_PRIVATE);
    Set<String> scopes = new HashSet<>(state.getStringSet(GoogleSignIn.SCOPES, Set.of()));
    scopes.removeIf(scope -> scope.startsWith("https://www.googleapis.com/auth/fitness."));
    state.edit().putStringSet(GoogleSignIn.SCOPES, scopes).apply();
    return Tasks.forResult(null);
  }
}
