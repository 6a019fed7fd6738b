// Stand-in for the host platform's scope of a module's dependency.
package com.intellij.openapi.roots

enum class DependencyScope { COMPILE, TEST, RUNTIME, PROVIDED }
