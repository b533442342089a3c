// Stand-in for Google Fit's DataSource (see README): where a stream of data points comes from.
package com.google.android.gms.fitness.data;

public class DataSource {
  public static final int TYPE_RAW = 0;

  private final DataType dataType;
  private final int type;
  private final String appPackageName;
  private final String streamName;
  private final Device device;

  private DataSource(Builder builder) {
    dataType = builder.dataType;
    type = builder.type;
    appPackageName = builder.appPackageName;
    streamName = builder.streamName;
    device = builder.device;
  }

  public DataType getDataType() {
    return dataType;
  }

  public int getType() {
    return type;
  }

  public String getAppPackageName() {
    return appPackageName;
  }

  public String getStreamName() {
    return streamName;
  }

  public String getStreamIdentifier() {
    return (type == TYPE_RAW ? "raw" : "derived") + ":" + dataType.getName() + ":" + appPackageName + ":" + streamName;
  }

  public Device getDevice() {
    return device;
  }

  public static final class Builder {
    private DataType dataType;
    private int type;
    private String appPackageName;
    private String streamName = "";
    private Device device;

    public Builder setDataType(DataType dataType) {
      this.dataType = dataType;
      return this;
    }

    public Builder setType(int type) {
      this.type = type;
      return this;
    }

    public Builder setAppPackageName(String appPackageName) {
      this.appPackageName = appPackageName;
      return this;
    }

    public Builder setStreamName(String streamName) {
      this.streamName = streamName;
      return this;
    }

    public Builder setDevice(Device device) {
      this.device = device;
      return this;
    }

    /**
     * Builds with no checks: an unset data type stays null and an unset type counts as TYPE_RAW,
     * where Google Fit's builder throws for both.
     */
    public DataSource build() {
      return new DataSource(this);
    }
  }
}
