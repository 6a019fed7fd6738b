// Stand-in for the host platform's application-level session of one client: a container of its services.
package com.intellij.openapi.client

import com.intellij.openapi.components.ComponentManager

interface ClientAppSession : ComponentManager
