// Stand-in for the host platform's ways a row's cells line up with the rows around it.
package com.intellij.ui.dsl.builder

enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }
