package com.jetbrains.rdserver.clipboard

import com.jetbrains.rd.ide.model.RemoteFileAddress
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException

/** The clipboard flavor of a list of [RemoteFileAddress]. */
val remoteFileListDataFlavor = DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.List", "Remote files")

/** Files of the other side of a split IDE on the clipboard. */
class RemoteFileListTransferable(private val files: List<RemoteFileAddress>) : Transferable {
  // A JVM-local object flavor, so the list passes only within this JVM.
  override fun getTransferDataFlavors() = arrayOf(remoteFileListDataFlavor)
  override fun isDataFlavorSupported(flavor: DataFlavor) = flavor == remoteFileListDataFlavor
  override fun getTransferData(flavor: DataFlavor): Any = if (isDataFlavorSupported(flavor)) files else throw UnsupportedFlavorException(flavor)
}

/** Several transferables as one: each flavor comes from the first that supports it. */
class CompoundTransferable(private vararg val parts: Transferable) : Transferable {
  /**
   * Flavors offered by several parts are listed once.
   */
  override fun getTransferDataFlavors() = parts.flatMap { it.transferDataFlavors.asList() }.distinct().toTypedArray()
  override fun isDataFlavorSupported(flavor: DataFlavor) = parts.any { it.isDataFlavorSupported(flavor) }
  /**
   * The first part that supports a flavor answers; later parts never see the request.
   */
  override fun getTransferData(flavor: DataFlavor): Any =
    (parts.firstOrNull { it.isDataFlavorSupported(flavor) } ?: throw UnsupportedFlavorException(flavor)).getTransferData(flavor)
}

/** [segment] with every character that is not a letter, a digit, `.`, `-` or `_` replaced by `_`. */
fun sanitiseRemoteFileNameSegment(segment: String): String = segment.replace(Regex("[^\\p{L}\\p{N}._-]"), "_")
