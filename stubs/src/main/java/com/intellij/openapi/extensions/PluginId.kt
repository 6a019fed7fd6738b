// Stand-in for the host platform's plugin id.
package com.intellij.openapi.extensions

data class PluginId(val idString: String) {
  override fun toString(): String = idString

  companion object {
    /**
     * Each call makes a new id here; the platform gives one shared instance per string.
     */
    @JvmStatic fun getId(idString: String): PluginId = PluginId(idString)
  }
}
