// Stand-in for the host platform's virtual file with an id, under which the file system keeps its attributes.
package com.intellij.openapi.vfs

interface VirtualFileWithId {
  fun getId(): Int
}
