package com.jetbrains.codeWithMe.blobs;

/** A licence key or its certificate chain is not valid. */
public class CertPathException extends Exception {
  /**
   * Checked, so every caller must handle an invalid licence key explicitly.
   */
  public CertPathException(String message) {
    super(message);
  }
}
