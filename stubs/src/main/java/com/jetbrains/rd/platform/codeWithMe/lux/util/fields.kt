// Stand-in for the collaboration plugin's setter of a field by name, found on the object's class or its superclasses.
package com.jetbrains.rd.platform.codeWithMe.lux.util

fun setField(target: Any, name: String, value: Any?) {
  val field = generateSequence<Class<*>>(target.javaClass) { it.superclass }.firstNotNullOf { cls -> cls.declaredFields.firstOrNull { it.name == name } }
  field.isAccessible = true
  field.set(target, value)
}
