/*
 * Carries one service-reported error as plain values, with category "error" and no position by
 * default; equality, hashing and printing work from those values, and buildError makes the
 * file-less case.
 */
package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.integration.JSAnnotationRangeError

/** An error a language service reported: its text, file and zero-based range (-1 when it has no place). */
open class JSLanguageServiceAnnotationResult(
  private val description: String,
  private val absoluteFilePath: String?,
  private val category: String = "error",
  private val line: Int = -1,
  private val column: Int = -1,
  private val endLine: Int = -1,
  private val endColumn: Int = -1,
) : JSAnnotationRangeError {
  override fun getDescription(): String = description
  override fun getAbsoluteFilePath(): String? = absoluteFilePath
  override fun getCategory(): String = category
  override fun getLine(): Int = line
  override fun getColumn(): Int = column
  override fun getEndLine(): Int = endLine
  override fun getEndColumn(): Int = endColumn

  /**
   * Category is not compared, and both objects must be of the very same class, so a subclass
   * instance never equals a base-class one.
   */
  override fun equals(other: Any?): Boolean =
    other is JSLanguageServiceAnnotationResult && other.javaClass == javaClass && other.description == description &&
    other.absoluteFilePath == absoluteFilePath && other.line == line && other.column == column && other.endLine == endLine && other.endColumn == endColumn

  /**
   * Hashes only fields that equals also compares, so equal results always hash alike.
   */
  override fun hashCode(): Int = listOf(description, absoluteFilePath, line, column).hashCode()

  override fun toString(): String = "$absoluteFilePath:${line + 1}:${column + 1}: $category: $description"

  companion object {
    /** An error of the service itself, in no file. */
    @JvmStatic
    fun buildError(message: String): JSLanguageServiceAnnotationResult = JSLanguageServiceAnnotationResult(message, null)
  }
}
