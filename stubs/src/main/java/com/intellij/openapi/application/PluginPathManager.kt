// Stand-in for the host platform's plugin folders: a plugin's resource, when it lies on disk.
package com.intellij.openapi.application

import java.io.File

object PluginPathManager {
  @JvmStatic
  fun getPluginResource(pluginClass: Class<*>, resourceName: String): File? =
    pluginClass.classLoader.getResource(resourceName)?.takeIf { it.protocol == "file" }?.let { File(it.toURI()) }
}
