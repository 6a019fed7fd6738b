// Stand-in for the host platform's "What's New" content read from a class-loader resource.
package com.intellij.platform.whatsNew

import java.io.InputStream

class ResourceContentSource(val classLoader: ClassLoader, val resourceName: String) : ContentSource {
  override fun openStream(): InputStream? = classLoader.getResourceAsStream(resourceName)

  override fun toString(): String = "ResourceContentSource($resourceName)"
}
