package com.intellij.ide.z.u;

/** A value under check, with the key of its kind. */
public class zN {
  final Object value;
  final long kind;

  /**
   * Both values are stored as given; kind is not checked here.
   */
  public zN(Object value, long kind) {
    this.value = value;
    this.kind = kind;
  }
}
