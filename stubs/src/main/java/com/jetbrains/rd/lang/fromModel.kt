// Stand-in for the host platform's protocol bridge of file types: the registered type of a model's name.
package com.jetbrains.rd.lang

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.jetbrains.codeWithMe.model.RdFileType

fun RdFileType.fromModel(): FileType? = FileTypeRegistry.getInstance().findFileTypeByName(name)
