// Stand-in for Google Fit's DataType (see README).
package com.google.android.gms.fitness.data;

import com.google.android.gms.common.Scopes;

import java.util.List;

public final class DataType {
  public static final DataType TYPE_STEP_COUNT_DELTA =
    new DataType("com.google.step_count.delta", Scopes.FITNESS_ACTIVITY_READ, Field.FIELD_STEPS);
  /**
   * Same name, distinct object: identity equality here never matches TYPE_STEP_COUNT_DELTA, unlike
   * Google Fit's name-based equals.
   */
  public static final DataType AGGREGATE_STEP_COUNT_DELTA =
    new DataType("com.google.step_count.delta", Scopes.FITNESS_ACTIVITY_READ, Field.FIELD_STEPS);
  public static final DataType TYPE_DISTANCE_DELTA =
    new DataType("com.google.distance.delta", Scopes.FITNESS_LOCATION_READ, Field.FIELD_DISTANCE);

  private final String name;
  private final String readScope;
  private final List<Field> fields;

  private DataType(String name, String readScope, Field... fields) {
    this.name = name;
    this.readScope = readScope;
    this.fields = List.of(fields);
  }

  public String getName() {
    return name;
  }

  /** The stand-in's own: the OAuth scope that reading this type needs. */
  public String getReadScope() {
    return readScope;
  }

  public List<Field> getFields() {
    return fields;
  }
}
