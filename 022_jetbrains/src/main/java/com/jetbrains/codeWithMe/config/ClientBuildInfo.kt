/*
 * Describes one client build as a kotlinx.serialization record: name, version, client and JRE IDs,
 * optional platform, launcher, JRE and debug artifacts, tags, and hash or checksum values.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

/**
 * Under default decoding, properties without defaults must be present, including nullable jreId
 * and jreUrl. The ERROR-deprecated URLs still round-trip through the generated serializer, though
 * Kotlin code cannot read them.
 */
@Serializable
data class ClientBuildInfo(
  val name: String,
  val version: String,
  val client: ComponentArtifact? = null,
  val jre: ComponentArtifact? = null,

  val clientId: String,

  /**
   * Legacy Client URL.
   */
  @Deprecated("Do not use, only compatibleClientUrl defines a unique ID for client", level = DeprecationLevel.ERROR)
  val clientUrl: String,

  val jreId: String?,

  /**
   * Legacy JRE URL
   */
  @Deprecated("Do not use, only compatibleJreUrl defines a unique ID for jre", level = DeprecationLevel.ERROR)
  val jreUrl: String?,

  val platform: Platform? = null,
  val artifacts: List<ComponentArtifact>,
  val launcher: ComponentArtifact? = null,
  val extras: ExtraSettings? = null,
  val tags: Set<Tag>,
  val hash: String? = null,
  val checksum: String? = null,
  val debugClient: ComponentArtifact? = null,
  )
