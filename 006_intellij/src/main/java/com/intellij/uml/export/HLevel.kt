package com.intellij.uml.export

/** Where along an edge a label or arrow stands. */
enum class HLevel { SOURCE, CENTER, TARGET }
