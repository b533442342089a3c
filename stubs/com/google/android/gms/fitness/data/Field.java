// Stand-in for Google Fit's Field (see README).
package com.google.android.gms.fitness.data;

/**
 * Keeps only a name, unlike Fit's Field, which also has a format.
 */
public final class Field {
  public static final Field FIELD_STEPS = new Field("steps");
  public static final Field FIELD_DISTANCE = new Field("distance");

  private final String name;

  private Field(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
