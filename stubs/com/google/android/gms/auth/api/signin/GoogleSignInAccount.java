// Stand-in for Google Play services' GoogleSignInAccount (see README).
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
  final Set<String> scopes;
  private final String idToken;

  GoogleSignInAccount(String idToken, Set<String> scopes) {
    this.idToken = idToken;
    this.scopes = scopes;
  }

  public String getIdToken() {
    return idToken;
  }
}
