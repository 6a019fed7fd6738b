// Stand-in for the AI plugin's code engine: the path of a virtual file, real when it is on disk.
package com.intellij.ml.llm.codeEngine

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

fun VirtualFile.toVirtualPath(): IJVirtualPath = if (isInLocalFileSystem) IJVirtualPath.Real(this) else IJVirtualPath.Ephemeral(Path.of(path))
