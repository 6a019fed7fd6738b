package com.jetbrains.rd.platform.codeWithMe.blockmap

import java.io.File
import java.security.MessageDigest
import kotlinx.serialization.Serializable

private const val BLOCK_SIZE = 64 * 1024

/** The blocks of each file of a folder: its path relative to the folder, and the SHA-256 of each block. */
@Serializable
data class DirBlockMap(val files: Map<String, List<String>>)

/**
 * Reads each whole file into memory. An empty file maps to an empty list, and keys use `/` on
 * every platform.
 */
fun createDirBlockMap(dir: String): DirBlockMap {
  val root = File(dir)
  /**
   * A 150,000-byte file gives three hashes, for blocks of 65,536, 65,536 and 18,928 bytes.
   */
  return DirBlockMap(root.walkTopDown().filter { it.isFile }.associate { file ->
    file.relativeTo(root).invariantSeparatorsPath to file.readBytes().asList().chunked(BLOCK_SIZE).map { sha256(it.toByteArray()) }
  })
}

/** A name for the folder's index, the same for the same path. */
fun getPathHash(dir: String): String = sha256(File(dir).absolutePath.toByteArray())

/**
 * Lowercase hex with two digits per byte, so always 64 characters.
 */
private fun sha256(bytes: ByteArray): String =
  MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
