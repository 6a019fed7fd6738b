/*
 * Reads a CA certificate from the test resources, then checks what CertPathResult reports about
 * it, that the default CertPathBuilder rejects it, and that ConnectionConfig2 keeps its fields
 * through a JSON round trip and needs its URIs.
 */
package com.jetbrains.rd.platform.codeWithMe

import com.jetbrains.codeWithMe.blobs.CertPathBuilder
import com.jetbrains.codeWithMe.blobs.CertPathResult
import com.jetbrains.codeWithMe.config.ConnectionConfig2
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LicenceAndConfigTest {
  /**
   * The !! fails every test of the class when /licensing-ca.pem is not on the classpath.
   */
  private val ca = javaClass.getResourceAsStream("/licensing-ca.pem")!!.use { CertificateFactory.getInstance("X.509").generateCertificate(it) } as X509Certificate

  @Test
  fun `a CA certificate's validity and organisational units`() {
    val result = CertPathResult(ca, CertificateFactory.getInstance("X.509").generateCertPath(listOf(ca)))
    assertTrue(result.isNotExpired)
    assertTrue(result.hasOrgUnit("Licensing"))
    // Org-unit matching is case-sensitive: "Licensing" matches and "licensing" doesn't.
    assertFalse(result.hasOrgUnit("licensing"))
  }

  @Test
  fun `the licence chain check refuses, with no trusted root and an emptied string table`() {
    // Any Exception passes, so the test does not pin down which step rejects the certificate.
    assertThrows<Exception> { CertPathBuilder.createDefault().validate(ca.encoded, emptySet(), false) }
  }

  @Test
  fun `a connection config survives a JSON round trip and needs its URIs`() {
    val text = """{"name":"office","primaryUri":"tcp://127.0.0.1:5990","secondaryUri":"tcp://127.0.0.1:5991","capabilities":[{"name":"relay"}],"peers":[{"name":"a","value":"b"}],"extra":{"host":"127.0.0.1","port":3128}}"""
    val config = Json.decodeFromString(ConnectionConfig2.serializer(), text)
    // The round trip compares decoded configs with equals, so it needs ConnectionConfig2 to
    // compare by content.
    assertEquals(config, Json.decodeFromString(ConnectionConfig2.serializer(), Json.encodeToString(ConnectionConfig2.serializer(), config)))
    // This input has name, capabilities and peers but neither primaryUri nor secondaryUri, so
    // decoding must fail.
    assertThrows<SerializationException> { Json.decodeFromString(ConnectionConfig2.serializer(), """{"name":"x","capabilities":[],"peers":[]}""") }
  }
}
