package com.intellij.o;

/** The licence code's kinds of subject. */
public final class H {
  /** A subject whose licence is refused outright. */
  public static class r {
  }
}
