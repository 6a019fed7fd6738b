/*
 * Describes one build as a serializable record of its name, version, download and integrity
 * fields, required capabilities and optional extras.
 */
package com.jetbrains.codeWithMe.config

import kotlinx.serialization.Serializable

/**
 * Code that reads url or signature fails to compile at the error deprecation level, and extras,
 * comment and description default to null.
 */
@Serializable
data class BuildDescriptor(val name: String,
                           val version: String,
                           @Deprecated("Do not use, only compatibleClientUrl defines a unique ID for client", level = DeprecationLevel.ERROR)
                           val url: String,
                           val checksum: String?,
                           @Deprecated("Do not use, only compatibleJreUrl defines a unique ID for jre", level = DeprecationLevel.ERROR)
                           val signature: String?,
                           val dependencies: Set<Capability>,
                           val extras: List<Extra>? = null,
                           val comment: String? = null,
                           val description: String? = null)
