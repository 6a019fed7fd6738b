package com.jetbrains.gateway.actions

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.readText

/**
 * Finds the app-management tool on this machine: its installation folder (the system property
 * `toolbox.installation.dir`, by default ~/.local/share/JetBrains/Toolbox) with its build in `build.txt`, the processes
 * started from that folder, and the installers `jetbrains-toolbox-<build>.tar.gz` in the download folder (the system
 * property `toolbox.installer.dir`, by default ~/Downloads).
 */
object ToolboxDiscovery {
  /**
   * These are getters, so the system properties are read again on every call; tests change them
   * between calls.
   */
  private val home get() = Path.of(System.getProperty("user.home"))
  private val installationDir: Path get() = System.getProperty("toolbox.installation.dir")?.let(Path::of) ?: home.resolve(".local/share/JetBrains/Toolbox")
  private val installerDir: Path get() = System.getProperty("toolbox.installer.dir")?.let(Path::of) ?: home.resolve("Downloads")
  /**
   * Matches the whole file name. For example, jetbrains-toolbox-2.10.0.tar.gz gives build 2.10.0.
   */
  private val installerName = Regex("""jetbrains-toolbox-(\d+(?:\.\d+)*)\.tar\.gz""")

  /** The installed build, or null when the folder holds no readable build. */
  fun getInstalledBuild(): Build? {
    val file = installationDir.resolve("build.txt")
    // Surrounding whitespace and the trailing newline are trimmed. Content that is not dotted
    // numbers gives null.
    return if (file.isRegularFile()) Build.parse(file.readText().trim()) else null
  }

  /** The running processes whose program lies in the installation folder. */
  fun listRunningToolboxProcesses(): List<ProcessHandle> {
    // Both sides are made absolute and normalized, so relative or ".." paths compare component by
    // component.
    val dir = installationDir.toAbsolutePath().normalize()
    return ProcessHandle.allProcesses().filter { process ->
      process.info().command().map { Path.of(it).toAbsolutePath().normalize().startsWith(dir) }.orElse(false)
    }.toList()
  }

  /** The newest installer in the download folder and its build, or null when there is none. Installers are only looked up on disk here, so [download] asks for nothing more. */
  fun discoverToolboxInstaller(download: Boolean): Pair<Path, Build>? {
    if (!installerDir.isDirectory()) return null
    // Files with other names are skipped. The maximum is taken by Build order, so 2.11 beats 2.9.
    return installerDir.listDirectoryEntries().mapNotNull { path ->
      installerName.matchEntire(path.name)?.let { Build.parse(it.groupValues[1]) }?.let { path to it }
    }.maxByOrNull { it.second }
  }

  /** A build number: dot-separated numbers, compared number by number. */
  data class Build(val components: List<Int>) : Comparable<Build> {
    override fun compareTo(other: Build): Int {
      for (i in 0 until maxOf(components.size, other.components.size)) {
        // Missing components count as 0, so 2.10 compares equal to 2.10.0, although data-class
        // equals tells them apart.
        val diff = components.getOrElse(i) { 0 }.compareTo(other.components.getOrElse(i) { 0 })
        if (diff != 0) return diff
      }
      return 0
    }

    override fun toString() = components.joinToString(".")

    companion object {
      // Any component that is not an Int, as in "2..1", "2.x" or "", makes the whole parse null.
      fun parse(text: String): Build? = text.split('.').map { it.toIntOrNull() ?: return null }.let(::Build)
    }
  }
}
