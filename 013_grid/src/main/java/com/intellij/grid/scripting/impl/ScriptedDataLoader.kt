package com.intellij.grid.scripting.impl

import com.intellij.database.extensions.DataConsumer
import com.intellij.database.loaders.DataLoader
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import groovy.lang.Binding
import groovy.lang.Closure
import groovy.lang.GroovyShell
import java.nio.file.Files
import java.nio.file.Path

internal val logger: Logger = Logger.getInstance(DataLoaderManager::class.java)

/** Has the dependency manager of the loader scripts (Grape, behind Groovy's @Grab) keep what it fetches under [root]. */
internal fun initConfig(root: Path) {
  Files.createDirectories(root)
  // Set JVM-wide, so every Groovy shell in the process shares this root.
  System.setProperty("grape.root", root.toString())
}

/**
 * A data loader written as a Groovy script in the loaders folder; its id is the script's name. Run once, the script
 * sets in its binding EXTENSIONS (the file extensions it reads), TABLE_FIRST (true if such files hold nothing but a
 * table; false if left out) and LOAD, a closure of (java.io.File, DataConsumer) that reads the file and hands the
 * consumer its columns, rows and messages.
 */
class ScriptedDataLoader(private val script: Path) : DataLoader {
  /**
   * Kept so that cleanup can close its class loader.
   */
  private var shell: GroovyShell? = null
  private var binding: Binding? = null

  /**
   * Only the last extension is dropped: "a.b.groovy" gives "a.b", and a name without a dot is the
   * id as it is.
   */
  override val id: String = script.fileName.toString().substringBeforeLast('.')

  /**
   * Synchronized with cleanup, so concurrent first uses run the script once, and later calls
   * return the cached binding.
   */
  @Synchronized
  private fun variables(): Binding = binding ?: Binding().also {
    // Scripts resolve classes such as DataConsumer through the plugin's class loader.
    val newShell = GroovyShell(DataLoaderManager::class.java.classLoader, it)
    shell = newShell
    // A script that fails to run is logged and loads nothing, so the other loaders still associate.
    try {
      newShell.evaluate(script.toFile())
    }
    catch (e: Exception) {
      logger.warn("Loader script $script failed: ${e.message}")
    }
    // Cached even after a failure, so a broken script isn't run again on each access; it then
    // holds only what it set before failing.
    binding = it
  }

  override val isTableFirstFormat: Boolean
    get() = variables().variables["TABLE_FIRST"] == true

  override val associatedExtensions: Collection<String>
    get() = (variables().variables["EXTENSIONS"] as? Collection<*>).orEmpty().map { it.toString() }

  /**
   * A file without an extension matches none.
   */
  override fun isSuitable(file: VirtualFile): Boolean = associatedExtensions.any { it.equals(file.extension, ignoreCase = true) }

  override fun load(file: VirtualFile, consumer: DataConsumer) {
    val load = variables().variables["LOAD"] as? Closure<*> ?: throw IllegalStateException("Loader script $script sets no LOAD")
    load.call(file.toNioPath().toFile(), consumer)
  }

  /** Forgets the compiled script and its classes; the next use runs the script again. */
  @Synchronized
  override fun cleanup() {
    // The class loader's cache is cleared before it is closed, which drops the script's compiled
    // classes.
    shell?.classLoader?.run { clearCache(); close() }
    shell = null
    binding = null
  }

  override fun toString(): String = "ScriptedDataLoader($id)"
}
