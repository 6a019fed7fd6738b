package com.intellij.docker.vfs

import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.path.EelPath

/**
 * A file of a remote environment: the API that reaches it, the environment's title and the path there.
 */
data class FileTreePath(val eelApi: EelApi, val envTitle: String, val path: EelPath)
