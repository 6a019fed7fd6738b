// Stand-in for the host platform's virtual file known to the protocol by an id (here, beside the model it names).
package com.jetbrains.rd.ide.vfs

import com.jetbrains.rd.ide.model.RdFileId

interface IProtocolVirtualFile {
  /**
   * The RdFileId both sides name this file by.
   */
  fun getFileId(): RdFileId
}
