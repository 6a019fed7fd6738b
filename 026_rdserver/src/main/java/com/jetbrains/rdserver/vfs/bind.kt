package com.jetbrains.rdserver.vfs

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdFileId

/** The id [session]'s client knows this file by: its path; null for a file not on disk. [sync] is kept for the callers. */
fun VirtualFile.bind(session: ClientAppSession, sync: Boolean): RdFileId? = if (isInLocalFileSystem) RdFileId(path) else null
