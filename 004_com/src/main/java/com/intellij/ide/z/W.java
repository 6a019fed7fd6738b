package com.intellij.ide.z;

/** Validates a licence subject: true when it holds, else it throws why it does not. */
@FunctionalInterface
public interface W {
  /**
   * A single abstract method, so a lambda can serve as a W.
   */
  boolean o(Object subject);
}
