// Stand-in for Firebase Installations (see README): an installation id in Firebase's format, generated once.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstallations {
  private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

  private final String id;

  private FirebaseInstallations() {
    byte[] bytes = new byte[17];
    new SecureRandom().nextBytes(bytes);
    // An id's first four bits are 0111.
    bytes[0] = (byte) (0x70 | bytes[0] & 0x0F);
    id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes).substring(0, 22);
  }

  public static FirebaseInstallations getInstance() {
    return INSTANCE;
  }

  public Task<String> getId() {
    return Tasks.forResult(id);
  }
}
