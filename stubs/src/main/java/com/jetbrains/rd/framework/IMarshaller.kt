// Stand-in for the protocol framework's marshaller: a serializer registered under its type's id.
package com.jetbrains.rd.framework

import kotlin.reflect.KClass

interface IMarshaller<T : Any> : ISerializer<T> {
  val _type: KClass<*>
  val id: RdId
}
