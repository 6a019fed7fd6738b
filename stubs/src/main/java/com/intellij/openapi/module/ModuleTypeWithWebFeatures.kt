// Stand-in for the host platform's kind of module that can have its web features turned off.
package com.intellij.openapi.module

interface ModuleTypeWithWebFeatures {
  fun hasWebFeatures(module: Module): Boolean
}
