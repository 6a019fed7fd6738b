// Stand-in for the host platform's application: the root container of services, extensions and the message bus.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.ExtensionsArea

interface Application : ComponentManager {
  val extensionArea: ExtensionsArea
}
