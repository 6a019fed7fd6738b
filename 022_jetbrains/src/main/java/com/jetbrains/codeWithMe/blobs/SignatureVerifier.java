package com.jetbrains.codeWithMe.blobs;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

/** Verifies a SHA-256 signature (RSA, or ECDSA for elliptic-curve keys) of the bytes it is given. */
public class SignatureVerifier {
  /**
   * Null until initVerify; update or verify before it throws NullPointerException.
   */
  private Signature signature;

  public void initVerify(PublicKey key) throws GeneralSecurityException {
    // Key algorithm "EC" maps to "SHA256withECDSA"; any other, for example "RSA", gives
    // "SHA256withRSA".
    signature = Signature.getInstance("EC".equals(key.getAlgorithm()) ? "SHA256withECDSA" : "SHA256with" + key.getAlgorithm());
    signature.initVerify(key);
  }

  public void update(byte[] data, int offset, int length) throws GeneralSecurityException {
    signature.update(data, offset, length);
  }

  public boolean verify(byte[] signed) throws GeneralSecurityException {
    return signature.verify(signed);
  }
}
