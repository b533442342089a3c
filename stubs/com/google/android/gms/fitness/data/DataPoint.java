// Stand-in for Google Fit's DataPoint (see README): the values of one interval from one data source.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
  private final DataSource dataSource;
  private final long startMillis;
  private final long endMillis;
  private final Map<Field, Value> values;

  private DataPoint(Builder builder) {
    dataSource = builder.dataSource;
    startMillis = builder.startMillis;
    endMillis = builder.endMillis;
    values = builder.values;
  }

  public static Builder builder(DataSource dataSource) {
    return new Builder(dataSource);
  }

  public DataType getDataType() {
    return dataSource.getDataType();
  }

  public DataSource getDataSource() {
    return dataSource;
  }

  /**
   * Returns the same source as getDataSource, where in Google Fit the original source can differ,
   * as for derived or aggregated points.
   */
  public DataSource getOriginalDataSource() {
    return dataSource;
  }

  public long getStartTime(TimeUnit unit) {
    return unit.convert(startMillis, TimeUnit.MILLISECONDS);
  }

  public long getEndTime(TimeUnit unit) {
    return unit.convert(endMillis, TimeUnit.MILLISECONDS);
  }

  public Value getValue(Field field) {
    return values.get(field);
  }

  public static final class Builder {
    private final DataSource dataSource;
    private final Map<Field, Value> values = new HashMap<>();
    private long startMillis;
    private long endMillis;

    private Builder(DataSource dataSource) {
      this.dataSource = dataSource;
    }

    public Builder setTimeInterval(long start, long end, TimeUnit unit) {
      startMillis = unit.toMillis(start);
      endMillis = unit.toMillis(end);
      return this;
    }

    public Builder setField(Field field, int value) {
      values.put(field, new Value(value));
      return this;
    }

    public Builder setField(Field field, float value) {
      values.put(field, new Value(value));
      return this;
    }

    public DataPoint build() {
      return new DataPoint(this);
    }
  }
}
