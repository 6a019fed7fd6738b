// Stand-in for the JavaScript debugger core's types of value.
package org.jetbrains.debugger.values

enum class ValueType { OBJECT, NUMBER, FUNCTION, NODE, UNDEFINED }
