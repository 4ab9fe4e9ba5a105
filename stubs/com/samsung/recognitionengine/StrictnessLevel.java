// Stands in for Samsung's recognition engine: the verifier's strictness levels, each with the
// stand-in's mean-distance tolerance (in units of the bounding box's longer side).
package com.samsung.recognitionengine;

public enum StrictnessLevel {
  LOW(0, 0.15),
  MEDIUM(1, 0.10),
  HIGH(2, 0.05);

  private final int value;
  private final double tolerance;

  StrictnessLevel(int value, double tolerance) {
    this.value = value;
    this.tolerance = tolerance;
  }

  public int swigValue() {
    return value;
  }

  double tolerance() {
    return tolerance;
  }

  public static StrictnessLevel swigToEnum(int value) {
    for (StrictnessLevel l : values()) {
      if (l.value == value) return l;
    }
    throw new IllegalArgumentException("No enum " + StrictnessLevel.class + " with value " + value);
  }
}
