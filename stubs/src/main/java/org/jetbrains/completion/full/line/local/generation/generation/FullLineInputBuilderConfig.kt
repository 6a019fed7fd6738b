// Stand-in for the full-line core's settings of the model's input: the file name it is told.
package org.jetbrains.completion.full.line.local.generation.generation

data class FullLineInputBuilderConfig(val filename: String)
