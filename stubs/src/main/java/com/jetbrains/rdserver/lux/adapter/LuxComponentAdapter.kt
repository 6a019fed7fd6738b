// Stand-in for the backend's remote-UI adapter of one window: the window, and the client session it is bound to.
package com.jetbrains.rdserver.lux.adapter

import com.intellij.openapi.client.ClientAppSession
import java.awt.Window

open class LuxComponentAdapter(val window: Window, var session: ClientAppSession? = null)
