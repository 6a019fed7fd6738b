// Stand-in for the host platform's logical position: a line and a column of a document's text.
package com.intellij.openapi.editor

data class LogicalPosition(@JvmField val line: Int, @JvmField val column: Int)
