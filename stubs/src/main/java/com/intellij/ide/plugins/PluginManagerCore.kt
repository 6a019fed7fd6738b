// Stand-in for the host platform's plugin manager: a plugin is loaded when a loaded plugin.xml has its id; the ids
// the user disabled are the lines of <config>/disabled_plugins.txt.
package com.intellij.ide.plugins

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.extensions.PluginId
import java.nio.file.Files

object PluginManagerCore {
  private val disabledFile get() = PathManager.getConfigDir().resolve("disabled_plugins.txt")

  private fun disabled(): Set<String> = if (Files.exists(disabledFile)) Files.readAllLines(disabledFile).map { it.trim() }.toSet() else emptySet()

  @JvmStatic fun isLoaded(id: PluginId): Boolean = id.idString in ApplicationManager.getApplication().extensionArea.pluginIds

  @JvmStatic fun isDisabled(id: PluginId): Boolean = id.idString in disabled()

  /** The descriptor of the loaded plugin [id]; null when no loaded descriptor has that id. */
  @JvmStatic fun getPlugin(id: PluginId): IdeaPluginDescriptor? =
    if (isLoaded(id)) IdeaPluginDescriptor(id, !isDisabled(id)) else null

  @JvmStatic fun disablePlugin(id: PluginId): Boolean = write(disabled() + id.idString)

  @JvmStatic fun enablePlugin(id: PluginId): Boolean = write(disabled() - id.idString)

  private fun write(ids: Set<String>): Boolean = synchronized(this) {
    Files.createDirectories(disabledFile.parent)
    Files.write(disabledFile, ids.sorted())
    true
  }
}
