// Stand-in for the JavaScript plugin's context of a named type: the value itself (static) or an instance of it.
package com.intellij.lang.javascript.psi.types

enum class JSTypeContext { STATIC, INSTANCE }
