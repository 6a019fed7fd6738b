// Stand-in for the host platform's event of a file whose property (name, writable, ...) changed.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFilePropertyChangeEvent(
  override val requestor: Any?,
  override val file: VirtualFile,
  val propertyName: String,
  val oldValue: Any?,
  val newValue: Any?,
) : VFileEvent(file.path)
