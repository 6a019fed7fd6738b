// Stand-in for the host platform's stream that writes a file attribute: stored when closed.
package com.intellij.openapi.vfs.newvfs

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

class AttributeOutputStream(private val buffer: ByteArrayOutputStream, private val store: (ByteArray) -> Unit) : DataOutputStream(buffer) {
  override fun close() {
    super.close()
    store(buffer.toByteArray())
  }
}
