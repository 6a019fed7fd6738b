package com.intellij.lang.javascript.config

/** The module system a compiler option ("module" of tsconfig or ts-node) asks for. */
enum class JSModuleTarget(private vararg val rawValues: String) {
  NONE("none"),
  COMMONJS("commonjs"),
  AMD("amd"),
  UMD("umd"),
  SYSTEM("system"),
  ES_MODULES("es6", "es2015", "es2020", "es2022", "esnext"),
  NODE("node16", "node18", "nodenext"),
  PRESERVE("preserve"),
  /**
   * UNKNOWN has no raw values, so only the fallback returns it.
   */
  UNKNOWN;

  companion object {
    /** The target a raw option names, any case; [UNKNOWN] for a name it doesn't know. */
    @JvmStatic
    fun resolveRawValue(rawValue: String): JSModuleTarget = entries.firstOrNull { rawValue.lowercase() in it.rawValues } ?: UNKNOWN
  }
}
