/*
 * Holds one image's repository, tag, ID and sizes as plain strings.
 */
package com.intellij.docker.image

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class Image(
  val Repository: String,
  val Tag: String,
  val ID: String,
  val Size: String,
  val VirtualSize: String,
)
