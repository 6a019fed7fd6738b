package com.intellij.lang.javascript.service.protocol

import com.intellij.openapi.util.io.FileUtil
import java.nio.file.Path

/** A path on this machine; the protocol's Gson converts it to the path the service sees and back. */
class LocalFilePath private constructor(val path: String) {
  /**
   * Equality is by exact string, so "a/b" and "a\\b" are different paths; nothing here normalizes
   * them.
   */
  override fun equals(other: Any?): Boolean = other is LocalFilePath && other.path == path
  override fun hashCode(): Int = path.hashCode()
  override fun toString(): String = path

  companion object {
    /** Null for a null path. */
    @JvmStatic
    fun create(path: String?): LocalFilePath? = path?.let { LocalFilePath(it) }

    @JvmStatic
    fun createNotNull(path: String): LocalFilePath = LocalFilePath(path)

    /**
     * Same as createNotNull: the string is wrapped unchanged.
     */
    @JvmStatic
    fun asLocalFilePath(path: String): LocalFilePath = LocalFilePath(path)

    /** The system-independent form of [path], as the service expects it. */
    @JvmStatic
    fun asLocalFilePath(path: Path): String = FileUtil.toSystemIndependentName(path.toString())

    /**
     * The JvmName keeps this extension from clashing with the static asLocalFilePath(String),
     * which has the same Java signature.
     */
    @JvmName("toLocalFilePath")
    fun String.asLocalFilePath(): LocalFilePath = LocalFilePath(this)
  }
}
