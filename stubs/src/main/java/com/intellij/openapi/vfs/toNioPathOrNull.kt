// Stand-in for the host platform's path of a file on disk: null for a file that is not on disk.
package com.intellij.openapi.vfs

import java.nio.file.Path

fun VirtualFile.toNioPathOrNull(): Path? = try { toNioPath() } catch (e: UnsupportedOperationException) { null }
