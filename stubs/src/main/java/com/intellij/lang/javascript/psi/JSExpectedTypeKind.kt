// Stand-in for the JavaScript plugin's kind of expected type: what an element is expected to be, or to be assigned.
package com.intellij.lang.javascript.psi

enum class JSExpectedTypeKind { EXPECTED, ASSIGNED }
