// Stand-in for the host platform's internal client-property keys the layout reads from components.
package com.intellij.ui.dsl.builder.impl

object DslComponentPropertyInternal {
  const val PREFERRED_COLUMNS_LABEL_WORD_WRAP: String = "dsl.preferredColumnsLabelWordWrap"
}
