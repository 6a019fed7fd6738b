package com.intellij.lang.javascript.service

import com.intellij.openapi.vfs.VirtualFile

/** The file's path as the services get it; null for a file that isn't on the local disk. */
fun normalizedNameAndPath(file: VirtualFile): String? = JSLanguageServiceUtil.normalizeNameAndPath(file)

/**
 * The JvmName keeps this extension apart from the top-level function of the same Java signature.
 */
@JvmName("normalizedNameAndPathOf")
fun VirtualFile.normalizedNameAndPath(): String? = normalizedNameAndPath(this)
