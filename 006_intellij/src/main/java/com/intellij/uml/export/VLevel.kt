package com.intellij.uml.export

/** On which side of an edge a label stands. */
enum class VLevel { TOP, BOTTOM }
