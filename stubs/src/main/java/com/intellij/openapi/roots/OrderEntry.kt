// Stand-in for the host platform's entry of a module's dependencies: another module or a library, in a scope,
// exported to the modules that depend on this one or not.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module

sealed class OrderEntry(val scope: DependencyScope, val isExported: Boolean)

class ModuleOrderEntry(val module: Module, scope: DependencyScope, isExported: Boolean) : OrderEntry(scope, isExported)

class LibraryOrderEntry(val libraryName: String, scope: DependencyScope, isExported: Boolean) : OrderEntry(scope, isExported)
