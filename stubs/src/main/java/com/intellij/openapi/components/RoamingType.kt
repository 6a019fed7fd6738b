// Stand-in for the host platform's choice of whether a settings file follows the user to other machines.
package com.intellij.openapi.components

enum class RoamingType { DEFAULT, PER_OS, DISABLED }
