package com.jetbrains.rd.platform.codeWithMe.controlCenter.tab.connectionWidget.property

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.DurationUnit

/** A connection setting edited as text in the control centre. */
open class ConnectionConfigProperty<T>(val name: String) {
  /**
   * The text starts empty.
   */
  val value: IProperty<String> = Property("")

  /** Calls [handler] with the text property after each change, while [lifetime] lives. */
  fun subscribeOnChange(lifetime: Lifetime, handler: (IProperty<String>) -> Unit) = value.change.advise(lifetime) { handler(value) }
}

/** A duration setting: the number as text, and its unit. */
class ConnectionConfigDurationProperty(name: String, unit: DurationUnit) : ConnectionConfigProperty<kotlin.time.Duration>(name) {
  /**
   * The unit is its own property, so changing it does not reach the handlers of subscribeOnChange.
   */
  val unit: IProperty<DurationUnit> = Property(unit)
}

/** A number setting, shown with [suffix] after it. */
class ConnectionConfigIntProperty(name: String, val suffix: String) : ConnectionConfigProperty<Int>(name)
