/*
 * Wraps an existing Protocol in a suspending call that returns it unchanged, typed as IProtocol.
 */
package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol

internal class ClientProtocolLambda(private val protocol: Protocol) {
  suspend operator fun invoke(): IProtocol {
    return protocol
  }
}
