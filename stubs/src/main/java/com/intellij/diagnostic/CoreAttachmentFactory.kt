// Stand-in for the host platform's attachments made of files.
package com.intellij.diagnostic

import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.vfs.VirtualFile

object CoreAttachmentFactory {
  /** The file's path and text. */
  @JvmStatic fun createAttachment(file: VirtualFile): Attachment = Attachment(file.path, String(file.contentsToByteArray()))
}
