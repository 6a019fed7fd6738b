// Stand-in for the host platform's logical position: a line and a column of a document's text, and the side it leans to.
package com.intellij.openapi.editor

data class LogicalPosition @JvmOverloads constructor(@JvmField val line: Int, @JvmField val column: Int, @JvmField val leansForward: Boolean = false)
