package com.intellij.uml.java.project.v2

/**
 * How a module depends on another module or a library: directly (the seed module's own dependencies COLORED), through
 * what a dependency exports (IMPLICIT), or on a cycle of modules.
 */
enum class ModuleConnectionType { MODULE, COLORED_MODULE, LIB, LIB_IMPLICIT, MODULE_IMPLICIT, CIRCLE_DEPENDENCY }
