package com.intellij.ide.z.u;

/** A name a licensed component is checked for. */
public class oh {
  final String name;

  public oh(String name) {
    // Stored as given, and null is not rejected.
    this.name = name;
  }
}
