// Stand-in for the protocol framework's lookup of the protocol an entity is bound to.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.RdBindableBase

val RdBindableBase.protocolOrThrow: IProtocol get() = protocol ?: throw IllegalStateException("${javaClass.simpleName} is not bound to a protocol")
