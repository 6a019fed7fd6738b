// Stand-in for the host platform's visual position: a line and a column as an editor shows them (folds and wraps applied).
package com.intellij.openapi.editor

data class VisualPosition @JvmOverloads constructor(@JvmField val line: Int, @JvmField val column: Int, @JvmField val leansRight: Boolean = false)
