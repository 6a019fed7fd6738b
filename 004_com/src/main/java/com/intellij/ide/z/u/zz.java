package com.intellij.ide.z.u;

/** A licence refused, with the reason. */
public class zz extends RuntimeException {
  /**
   * The message carries the reason the licence was refused.
   */
  public zz(String message) {
    super(message);
  }
}
