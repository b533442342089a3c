// Stand-in for Google Play services' GoogleSignInOptions (see README): the scopes and ID token a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
  /**
   * Holds only the openid scope, unlike the library's default, which also requests the basic
   * profile.
   */
  public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(Set.of(Scopes.OPEN_ID), null);

  final Set<String> scopes;
  final String serverClientId;

  private GoogleSignInOptions(Set<String> scopes, String serverClientId) {
    this.scopes = scopes;
    this.serverClientId = serverClientId;
  }

  public static final class Builder {
    private final Set<String> scopes;
    private String serverClientId;

    public Builder(GoogleSignInOptions options) {
      scopes = new LinkedHashSet<>(options.scopes);
      serverClientId = options.serverClientId;
    }

    public Builder requestEmail() {
      scopes.add(Scopes.EMAIL);
      return this;
    }

    public Builder requestProfile() {
      scopes.add(Scopes.PROFILE);
      return this;
    }

    public Builder requestScopes(Scope scope, Scope... scopes) {
      this.scopes.add(scope.getScopeUri());
      for (Scope more : scopes) {
        this.scopes.add(more.getScopeUri());
      }
      return this;
    }

    public Builder requestIdToken(String serverClientId) {
      this.serverClientId = serverClientId;
      return this;
    }

    public GoogleSignInOptions build() {
      return new GoogleSignInOptions(scopes, serverClientId);
    }
  }
}
