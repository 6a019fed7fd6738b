// Stand-in for the JavaScript debugger core's kinds of scope.
package org.jetbrains.debugger

enum class ScopeType { GLOBAL, LOCAL, CLOSURE, CATCH }
