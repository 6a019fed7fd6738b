package com.intellij.ide.z.u;

/** A licensed version under check. */
public class z3 {
  final String version;

  /**
   * The version string is stored as given; null is not refused here.
   */
  public z3(String version) {
    this.version = version;
  }
}
