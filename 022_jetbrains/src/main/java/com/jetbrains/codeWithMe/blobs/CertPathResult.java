/*
 * Wraps an X.509 certificate together with the certification path it belongs to, and answers two
 * questions: whether the certificate is currently within its validity window, and whether any CA
 * certificate in the path has a given organizational unit in its subject. Unit lookups scan the
 * path once per name and cache the answer in a concurrent map, so repeated checks with the same
 * name are cheap. A static array of activity counters is kept alongside and is created with four
 * empty slots when the class loads.
 */
package com.jetbrains.codeWithMe.blobs;

import com.jetbrains.rd.platform.codeWithMe.events.ActivityCounter;

import java.io.IOException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class CertPathResult {
  public CertPathResult(final X509Certificate c, final CertPath cp) {
    certificate = c;
    certPath = cp;
  }

  public X509Certificate getCertificate() {
    return certificate;
  }

  public boolean isNotExpired() {
    long now = System.currentTimeMillis();

    // Both bounds are inclusive, and the comparison uses epoch milliseconds from the local clock.
    return now >= certificate.getNotBefore().getTime() && now <= certificate.getNotAfter().getTime();
  }

  public boolean hasOrgUnit(final String name) {
    // computeIfAbsent stores both true and false results per name for the lifetime of this object.
    return cache.computeIfAbsent(name, k -> {
      List<? extends Certificate> certs = certPath.getCertificates();

      for (Certificate cert : certs) {
        if (cert instanceof X509Certificate) {
          X509Certificate x509 = (X509Certificate)cert;
          boolean[] usage = x509.getKeyUsage();
          boolean hasDs =  usage != null && usage[5]; // keyCertSign
          int constraint = x509.getBasicConstraints();

          // Only certificates that may sign other certificates and are marked as CAs are searched;
          // getBasicConstraints returns -1 for a non-CA certificate.
          if (hasDs && constraint >= 0) {
            try {
              // The encoded subject is parsed with Bouncy Castle so that OU attributes can be
              // selected by OID.
              X500Name x500Name = X500Name.getInstance(ASN1Primitive.fromByteArray(x509.getSubjectX500Principal().getEncoded()));

              for (RDN rdn: x500Name.getRDNs(BCStyle.OU)) {
                for (AttributeTypeAndValue value : rdn.getTypesAndValues()) {
                  ASN1Encodable enc = value.getValue();

                  if (enc instanceof ASN1String) {
                    ASN1String s = (ASN1String)enc;

                    // The match is exact and case-sensitive.
                    if (name.equals(s.getString())) {
                      return true;
                    }
                  }
                }
              }
            }
            catch (IOException ex) {
              // An unparsable subject aborts the whole lookup, and nothing is cached for that
              // name.
              throw new RuntimeException(ex);
            }
          }
        }
      }

      return false;
    });
  }

  public static void setGuard(final ActivityCounter[] counters) {
    guard = counters;
  }

  public static ActivityCounter[] getGuard() {
    return guard;
  }

  private final X509Certificate certificate;
  private final CertPath certPath;
  private final Map<String, Boolean> cache = new ConcurrentHashMap<>();
  private static ActivityCounter[] guard;

  static { if (getGuard() == null) setGuard(new ActivityCounter[4]); }
}
