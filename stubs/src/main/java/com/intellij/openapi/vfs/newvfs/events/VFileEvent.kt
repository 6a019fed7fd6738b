// Stand-in for the host platform's file-system event: a change at a path.
package com.intellij.openapi.vfs.newvfs.events

open class VFileEvent(val path: String)
