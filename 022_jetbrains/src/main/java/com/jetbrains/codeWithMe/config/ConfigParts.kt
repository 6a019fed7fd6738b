package com.jetbrains.codeWithMe.config

import java.net.URI
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// The parts of the build and connection descriptions (BuildDescriptor, ClientBuildInfo, ConnectionConfig2).

/** Something a build needs, by name and version. */
@Serializable
data class Capability(val name: String, val version: String? = null)

/** A named value added to a description. */
@Serializable
data class Extra(val name: String, val value: String)

/** A downloadable piece of a build: where it is and its checksum. */
@Serializable
data class ComponentArtifact(val url: String, val checksum: String? = null)

/** The operating system a build is for. */
@Serializable
enum class Platform { Windows, Linux, Mac }

/** Further settings of a client build, by name. */
@Serializable
data class ExtraSettings(val values: Map<String, String>)

/** A label of a build or a connection. */
@Serializable
data class Tag(val name: String)

/** The proxy that a connection goes through. */
@Serializable
data class ProxyConfig(val host: String, val port: Int)

/** Further settings of a connection, by name. */
@Serializable
data class Settings(val values: Map<String, String>)

/** A [URI] as its string. */
object UriSerializer : KSerializer<URI> {
  /**
   * Described as a string primitive, so a URI appears as a plain string.
   */
  override val descriptor = PrimitiveSerialDescriptor("java.net.URI", PrimitiveKind.STRING)
  override fun serialize(encoder: Encoder, value: URI) = encoder.encodeString(value.toString())
  /**
   * The URI constructor throws URISyntaxException on a malformed string.
   */
  override fun deserialize(decoder: Decoder): URI = URI(decoder.decodeString())
}
