package com.intellij.ide.z.u;

/** A licence refused, with the reason. */
public class zY extends RuntimeException {
  /**
   * The message carries the reason the licence was refused.
   */
  public zY(String message) {
    super(message);
  }
}
