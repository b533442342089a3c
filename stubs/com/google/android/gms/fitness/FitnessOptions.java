// Stand-in for Google Fit's FitnessOptions (see README): the scopes that reading the given data types needs.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.HashSet;
import java.util.Set;

public class FitnessOptions {
  public static final int ACCESS_READ = 0;

  private final Set<String> scopes;

  private FitnessOptions(Set<String> scopes) {
    this.scopes = scopes;
  }

  public static Builder builder() {
    return new Builder();
  }

  public Set<String> getImpliedScopes() {
    return scopes;
  }

  public static final class Builder {
    private final Set<String> scopes = new HashSet<>();

    public Builder addDataType(DataType dataType, int access) {
      // Ignores access and always adds the read scope, where Google Fit gives write scopes for
      // ACCESS_WRITE.
      scopes.add(dataType.getReadScope());
      return this;
    }

    public FitnessOptions build() {
      return new FitnessOptions(scopes);
    }
  }
}
