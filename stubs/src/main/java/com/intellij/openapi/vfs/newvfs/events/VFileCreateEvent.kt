// Stand-in for the host platform's event of a created file or folder (with the children known of a created folder).
package com.intellij.openapi.vfs.newvfs.events

class VFileCreateEvent(path: String, val isDirectory: Boolean, val children: Array<Any>? = null) : VFileEvent(path)
