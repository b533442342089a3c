// Stand-in for Google Fit's Device (see README): the device that recorded a data source.
package com.google.android.gms.fitness.data;

public final class Device {
  private final String manufacturer;
  private final String model;
  private final int type;

  public Device(String manufacturer, String model, int type) {
    this.manufacturer = manufacturer;
    this.model = model;
    this.type = type;
  }

  public String getManufacturer() {
    return manufacturer;
  }

  public String getModel() {
    return model;
  }

  public int getType() {
    return type;
  }
}
