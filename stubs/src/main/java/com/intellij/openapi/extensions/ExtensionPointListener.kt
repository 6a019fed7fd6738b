// Stand-in for the host platform's listener of extensions added to and removed from an extension point.
package com.intellij.openapi.extensions

interface ExtensionPointListener<T> {
  fun extensionAdded(extension: T, pluginDescriptor: PluginDescriptor) {}
  fun extensionRemoved(extension: T, pluginDescriptor: PluginDescriptor) {}
}
