// Stand-in for the JavaScript plugin's context of a type: static or instance.
package com.intellij.lang.javascript.psi.types

enum class JSContext { STATIC, INSTANCE }
