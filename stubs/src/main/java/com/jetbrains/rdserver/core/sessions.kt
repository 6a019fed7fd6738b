// Stand-in for the backend core's view of a client session: whether it is connected now.
package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rdserver.protocol.ProtocolManager

fun ClientAppSession.isConnected(): IPropertyView<Boolean> = ProtocolManager.getInstance(this).connected
