// Stand-in for the host platform's default spacing of layouts.
package com.intellij.ui.dsl.builder

open class IntelliJSpacingConfiguration : SpacingConfiguration()
