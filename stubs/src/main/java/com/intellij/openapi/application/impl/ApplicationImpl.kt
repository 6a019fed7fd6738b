// Stand-in for the host platform's application: loads every META-INF/plugin.xml the class loader reaches and
// registers what they list.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.Application
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.serviceContainer.ComponentManagerImpl

class ApplicationImpl(loader: ClassLoader) : ComponentManagerImpl(Service.Level.APP), Application {
  override val extensionArea: ExtensionsArea = ExtensionsArea { className, cl -> instantiateClass<Any>(className, cl) }

  init {
    loader.getResources("META-INF/plugin.xml").toList().forEach { extensionArea.loadPluginXml(it, loader) }
  }
}
