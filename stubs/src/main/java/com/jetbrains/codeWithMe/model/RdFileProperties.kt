// Stand-in for the collaboration protocol model's properties of a backend file, as the frontend is sent them.
package com.jetbrains.codeWithMe.model

class RdFileProperties(
  val name: String,
  val path: String,
  val fileType: RdFileType?,
  val content: ByteArray?,
  val length: Long,
  val isWritable: Boolean,
  val isValid: Boolean,
  val isSplitForbidden: Boolean,
) {
  override fun toString() = "RdFileProperties($path, writable=$isWritable, valid=$isValid)"
}
