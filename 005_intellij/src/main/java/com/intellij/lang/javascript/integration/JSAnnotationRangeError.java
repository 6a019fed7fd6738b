package com.intellij.lang.javascript.integration;

/** An error with an end: it covers the text up to a zero-based end line and column. */
public interface JSAnnotationRangeError extends JSAnnotationError {
  /**
   * Zero-based, like getLine and getColumn.
   */
  int getEndLine();

  int getEndColumn();
}
