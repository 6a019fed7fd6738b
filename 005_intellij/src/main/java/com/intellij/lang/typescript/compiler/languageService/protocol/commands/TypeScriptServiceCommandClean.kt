package com.intellij.lang.typescript.compiler.languageService.protocol.commands

/** Asks the services to drop what they compiled: everything, or only the project of the config [compilerId] names. */
class TypeScriptServiceCommandClean private constructor(val compilerId: String?, val cleanAll: Boolean) {
  constructor(cleanAll: Boolean) : this(null, cleanAll)
  /**
   * A named config always has cleanAll false.
   */
  constructor(compilerId: String) : this(compilerId, false)
}
