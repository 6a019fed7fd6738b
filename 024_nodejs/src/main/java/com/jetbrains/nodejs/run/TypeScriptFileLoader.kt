/*
 * Builds the Node.js option string that loads the bundled tsx loader for TypeScript files.
 * getLoaderOptions joins a flag chosen from the interpreter version with a file URL to the loader,
 * separated by one space. A result might look like "--import file:/…/loader.cjs".
 */
package com.jetbrains.nodejs.run

import com.intellij.execution.ExecutionException
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.io.URLUtil
import com.intellij.util.text.SemVer
import com.jetbrains.nodejs.NodeJSBundle
import com.jetbrains.nodejs.util.NodeJsCodeLocator
import java.io.IOException
import java.nio.file.Path
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object TypeScriptFileLoader {
  @JvmField
  val NODE_MINIMUM_VERSION = SemVer("", 18, 0, 0)

  private const val IMPORT = "--import"
  private const val LOADER = "--loader"

  private val IMPORT_SUPPORTED_LEGACY_VERSION = SemVer("", 18, 19, 0)
  private val IMPORT_SUPPORTED_VERSION = SemVer("", 20, 6, 0)

  @JvmStatic
  fun getLoaderOptions(interpreter: NodeJsInterpreter?): String {
    return sequenceOf(
      getCliImportOption(interpreter),
      getLoaderPath(interpreter),
    ).joinToString(" ")
  }

  /**
   * Returns --loader for a null interpreter or unknown version. For 18.19.0 the result is
   * --import, since the major is 18 and the version is at least 18.19.0, but 18.5.0 gets --loader.
   * 19.x is neither major 18 nor at least 20.6.0, so it gets --loader. 20.6.0 and later get
   * --import.
   */
  private fun getCliImportOption(interpreter: NodeJsInterpreter?): String {
    val version = interpreter?.getVersionSync()
    return when {
      version == null ->
        LOADER
      version.major == IMPORT_SUPPORTED_LEGACY_VERSION.major &&
      version >= IMPORT_SUPPORTED_LEGACY_VERSION ->
        IMPORT
      version >= IMPORT_SUPPORTED_VERSION ->
        IMPORT
      else ->
        LOADER
    }
  }

  /**
   * For a WSL interpreter, the loader path is converted to its WSL form, encoded, and built into a
   * file URL. If conversion returns null, the plain local file URI is used instead.
   */
  private fun getLoaderPath(interpreter: NodeJsInterpreter?): String {
    val loaderFile = getLoaderFile()

    if (interpreter is WslNodeInterpreter) {
      val distribution = interpreter.distribution
      distribution.getWslPath(loaderFile.toAbsolutePath())?.let {
        return VirtualFileManager.constructUrl("file", URLUtil.encodePath(it))
      }
    }
    return loaderFile.toFile().toURI().toString()
  }

  /**
   * A missing bundled loader (IOException) is reported as an ExecutionException with a localized
   * message, keeping the original exception as cause.
   */
  private fun getLoaderFile(): Path {
    return try {
      NodeJsCodeLocator.getFileRelativeToJsDir("ts-file-loader/node_modules/tsx/dist/loader.cjs")
    } catch (e: IOException) {
      throw ExecutionException(NodeJSBundle.message("rc.nodejs.error.bundled.loader.not.found.text"), e)
    }
  }
}
