// Stand-in for the host platform's position on an editor's screen: line and column as shown.
package com.intellij.openapi.editor

data class VisualPosition @JvmOverloads constructor(val line: Int, val column: Int, val leansRight: Boolean = false)
