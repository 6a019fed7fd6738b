/*
 * Checks how TypeScript compiler settings load from an application-level compiler.xml and how
 * default service options are parsed from a command line. Each test calls open, which writes the
 * XML under a temporary config directory, points idea.config.path at it and opens a project.
 * tearDown closes that project and clears the property, so each test starts from its own settings
 * file. One test follows the move away from legacy settings; the other parses option strings into
 * a map.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptCompilerSettingsTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Holds the project open made, so tearDown can close it; null when a test never calls open.
   */
  private var project: Project? = null

  /** A project whose compiler.xml holds [options] of the component TypeScriptCompiler. */
  private fun open(options: String): Project {
    val config = dir.resolve("config")
    // The options directory must exist first, because writeString does not create parent
    // directories.
    Files.createDirectories(config.resolve("options"))
    Files.writeString(config.resolve("options/compiler.xml"), "<application><component name=\"TypeScriptCompiler\">$options</component></application>")
    // Set before loadAndOpenProject, so the config path already points at the file just written
    // when the project opens.
    System.setProperty("idea.config.path", config.toString())
    Files.createDirectories(dir.resolve("project"))
    // also stores the project for tearDown; if a test calls open twice, the field holds the second
    // project.
    return ProjectManager.getInstance().loadAndOpenProject(dir.resolve("project").toString())!!.also { project = it }
  }

  @AfterEach
  fun tearDown() {
    project?.let { ProjectManager.getInstance().closeAndDispose(it) }
    // Cleared so a later test does not read this test's config directory.
    System.clearProperty("idea.config.path")
  }

  @Test
  fun `legacy compiler settings answer until a setter moves them`() {
    // compilerEnabled true with useConfig false is the legacy setup, so the deprecated settings
    // answer and recompile-on-changes reads as on.
    val settings = TypeScriptCompilerSettings.getSettings(open("<compilerEnabled>true</compilerEnabled><useConfig>false</useConfig>"))
    assertTrue(settings.useDeprecatedSettings())
    assertTrue(settings.isRecompileOnChanges)
    // Turning legacy use off also clears compilerEnabled in the stored state, as the next
    // assertion checks.
    settings.setUseDeprecatedSettings(false)
    assertFalse(settings.useDeprecatedSettings())
    assertFalse(settings.getState()!!.compilerEnabled)
    // With useConfig true, the same compilerEnabled no longer counts as legacy.
    assertFalse(TypeScriptCompilerSettings.getSettings(open("<compilerEnabled>true</compilerEnabled><useConfig>true</useConfig>")).useDeprecatedSettings())
  }

  @Test
  fun `default options are parsed from the command line of the settings`() {
    val project = open("")
    val settings = TypeScriptCompilerSettings.getSettings(project)
    settings.setDefaultServiceOptions("--outDir out --strict -t es5")
    // basePath uses forward slashes; converting them to the platform separator matches how outDir
    // is resolved against the project.
    val base = project.basePath!!.replace('/', File.separatorChar)
    // For example, --outDir out becomes out under the project base, a bare --strict becomes true,
    // and -t es5 is the short form of target.
    assertEquals(mapOf("outDir" to "$base${File.separator}out", "strict" to true, "target" to "es5"), TypeScriptLanguageServiceUtil.getDefaultOptions(project))
    settings.setDefaultServiceOptions("--noEmit --strict false -p")
    // A flag followed by false takes that value, -p maps to project, and a trailing flag with no
    // value becomes true.
    assertEquals(mapOf("noEmit" to true, "strict" to false, "project" to true), TypeScriptLanguageServiceUtil.getDefaultOptions(project))
  }
}
