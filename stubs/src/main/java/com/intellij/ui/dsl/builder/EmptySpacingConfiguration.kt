// Stand-in for the host platform's spacing of no gaps at all.
package com.intellij.ui.dsl.builder

class EmptySpacingConfiguration : SpacingConfiguration(0, 0)
