// Stand-in for the JavaScript plugin's owner of a module status: whether a file is an ES6 module, a CommonJS one or neither.
package com.intellij.lang.javascript.psi

interface JSModuleStatusOwner {
  enum class ModuleStatus { NONE, ES6, COMMONJS, MAYBE_COMMONJS }

  fun getModuleStatus(): ModuleStatus
}
