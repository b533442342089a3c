// Stand-in for Google Play services' GoogleSignInClient (see README).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {
  private final Context context;
  private final GoogleSignInOptions options;

  GoogleSignInClient(Context context, GoogleSignInOptions options) {
    this.context = context;
    this.options = options;
  }

  public Intent getSignInIntent() {
    return new Intent(GoogleSignIn.ACTION).putExtra(GoogleSignIn.CLIENT_ID, options.serverClientId)
      .putStringArrayListExtra(GoogleSignIn.SCOPES, new ArrayList<>(options.scopes));
  }

  /** Forgets the account and every scope it granted. */
  public Task<Void> signOut() {
    // Only clears a local preferences file and returns an already completed task, where the
    // library signs out through Play services.
    context.getSharedPreferences(GoogleSignIn.STATE, Context.MODE_PRIVATE).edit().clear().apply();
    return Tasks.forResult(null);
  }
}
