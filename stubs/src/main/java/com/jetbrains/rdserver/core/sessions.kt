// Stand-in for the backend core's view of a client session: whether it is connected now, and its protocol.
package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rdserver.protocol.ProtocolManager

fun ClientAppSession.isConnected(): IPropertyView<Boolean> = ProtocolManager.getInstance(this).connected

val ClientAppSession.protocol: IProtocol get() = ProtocolManager.getInstance(this).protocol
