// Stand-in for the host platform's settings categories.
package com.intellij.openapi.components

enum class SettingsCategory { TOOLS, OTHER }
