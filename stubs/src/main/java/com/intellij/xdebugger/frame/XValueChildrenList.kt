// Stand-in for the host debugger's list of child values, each with its name.
package com.intellij.xdebugger.frame

class XValueChildrenList private constructor(private val names: MutableList<String>, private val values: MutableList<XValue>) {
  constructor() : this(mutableListOf(), mutableListOf())

  fun add(name: String, value: XValue) {
    names.add(name)
    values.add(value)
  }

  fun size(): Int = names.size
  fun getName(index: Int): String = names[index]
  fun getValue(index: Int): XValue = values[index]

  companion object {
    @JvmStatic
    fun singleton(value: org.jetbrains.debugger.VariableView): XValueChildrenList = XValueChildrenList().apply { add(value.name, value) }
  }
}
