// Stand-in for the protocol framework's protocol: the serializers and identities shared by the models bound to it.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.reactive.IScheduler

interface IProtocol {
  val serializers: ISerializers
  val identity: Identities
  val scheduler: IScheduler
}
