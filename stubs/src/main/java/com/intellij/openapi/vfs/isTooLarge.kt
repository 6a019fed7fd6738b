// Stand-in for the host platform's size limit of the files it loads into editors: 20 MB, or the kilobytes that the
// system property idea.max.content.load.filesize gives.
package com.intellij.openapi.vfs

fun VirtualFile.isTooLarge(): Boolean = !isDirectory && length > (System.getProperty("idea.max.content.load.filesize")?.toLongOrNull() ?: 20_000L) * 1024
