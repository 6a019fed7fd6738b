// Stand-in for the host platform's kind of module; the modules of the stand-in are all of the general kind.
package com.intellij.openapi.module

abstract class ModuleType<T>(val id: String) {
  private object General : ModuleType<Nothing>("GENERAL_MODULE")

  companion object {
    @JvmStatic
    fun get(module: Module): ModuleType<*> = General
  }
}
