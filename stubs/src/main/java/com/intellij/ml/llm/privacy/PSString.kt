// Stand-in for the AI plugin's privacy-checked string: a text that passed the privacy rules, unwrapped to be sent.
package com.intellij.ml.llm.privacy

data class PSString(private val value: String) {
  fun unwrap(): String = value

  val length: Int get() = value.length

  /** The string as a format, [args] put in its %s places. */
  fun format(vararg args: PSString): PSString = PSString(value.format(*args.map { it.value }.toTypedArray()))

  fun removePrefix(prefix: String): PSString = PSString(value.removePrefix(prefix))

  override fun toString(): String = value
}
