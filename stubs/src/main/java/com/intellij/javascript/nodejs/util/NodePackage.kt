// Stand-in for the Node.js plugin's package: a folder with a package.json.
package com.intellij.javascript.nodejs.util

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.openapi.project.Project
import java.io.File
import java.nio.file.Path

open class NodePackage(val systemIndependentPath: String) {
  open val name: String get() = systemIndependentPath.trimEnd('/').substringAfterLast('/')

  val systemDependentPath: String get() = systemIndependentPath.replace('/', File.separatorChar)

  val isEmptyPath: Boolean get() = systemIndependentPath.isBlank()

  /** A package is valid when its folder holds a package.json. */
  fun isValid(project: Project?, interpreter: NodeJsInterpreter?): Boolean = File(systemIndependentPath, "package.json").isFile

  /** The file of the binary `binaryName` its package.json names under "bin", else [fallbackRelativePath]; null when absent. */
  @JvmOverloads
  fun findBinFilePath(binaryName: String?, fallbackRelativePath: String, interpreter: NodeJsInterpreter? = null): Path? {
    val json = File(systemIndependentPath, "package.json").takeIf { it.isFile }?.readText()
    val bin = json?.let { Regex("\"${Regex.escape(binaryName ?: name)}\"\\s*:\\s*\"([^\"]+)\"").find(it.substringAfter("\"bin\"", ""))?.groupValues?.get(1) }
    return listOfNotNull(bin, fallbackRelativePath).map { Path.of(systemIndependentPath).resolve(it).normalize() }.firstOrNull { it.toFile().isFile }
  }

  /** A run needs the package [expectedName] at a folder with a package.json. */
  @Throws(com.intellij.execution.configurations.RuntimeConfigurationException::class)
  fun validateForRunConfiguration(expectedName: String) {
    if (isEmptyPath) throw com.intellij.execution.configurations.RuntimeConfigurationException("Unspecified $expectedName package")
    if (!isValid(null, null)) throw com.intellij.execution.configurations.RuntimeConfigurationException("Please specify $expectedName package correctly")
  }

  /** The version its package.json gives; null without one. */
  fun getVersion(): com.intellij.util.text.SemVer? =
    java.io.File(systemIndependentPath, "package.json").takeIf { it.isFile }?.readText()
      ?.let { Regex("\"version\"\\s*:\\s*\"([^\"]+)\"").find(it)?.groupValues?.get(1) }?.let { com.intellij.util.text.SemVer.parseFromText(it) }

  /** Whether the IDE ships the package itself; a package on disk is not. */
  open val isBundled: Boolean get() = false

  fun getVersion(project: Project?): com.intellij.util.text.SemVer? = getVersion()

  override fun toString(): String = systemIndependentPath
}
