package com.intellij.lang.typescript.compiler

import com.intellij.openapi.vfs.VirtualFile

/** A TypeScript file whose content changed on disk; [isVfsStructureChange] when it was created, copied or moved there. */
data class UpdateFileInfo(val file: VirtualFile, val isVfsStructureChange: Boolean)
