// Stand-in for the host platform's place in a file: the file, a line and a column.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.vfs.VirtualFile

class OpenFileDescriptor(val file: VirtualFile, val line: Int, val column: Int)
