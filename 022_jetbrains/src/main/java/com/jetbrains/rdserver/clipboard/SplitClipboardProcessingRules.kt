/*
 * Converts clipboard contents between AWT Transferables and the ClipboardContent model passed
 * between split IDE sides. Outgoing, the text and a file list are read through
 * extractTransferDataOfType, with local files tagged by this process's side. Incoming, a string
 * selection is rebuilt, joined by only the files whose origin matches the caller's side.
 */
package com.jetbrains.rdserver.clipboard

import com.intellij.idea.AppMode
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.rd.ide.model.ClipboardContent
import com.jetbrains.rd.ide.model.RemoteFileAddress
import com.jetbrains.rd.ide.model.SplitIde
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File
import java.io.IOException

fun wrapClipboardTransferableIntoModel(content: Transferable?, internal: Boolean): ClipboardContent {
    // Missing or unreadable text becomes an empty string, so the model never carries null text.
    val text = content.extractTransferDataOfType<String>(DataFlavor.stringFlavor) ?: ""
    return ClipboardContent(text, chooseUploadingCandidates(content), internal)
}

// Prefers files that are already remote; otherwise offers the local files of the clipboard for upload.
private fun chooseUploadingCandidates(content: Transferable?): List<RemoteFileAddress> {
    val remoteFiles = content.extractTransferDataOfType<List<RemoteFileAddress>>(remoteFileListDataFlavor)
    if (!remoteFiles.isNullOrEmpty()) {
        return remoteFiles
    }
    val localFiles = content.extractTransferDataOfType<List<File>>(DataFlavor.javaFileListFlavor) ?: emptyList()
    return localFiles.map { toRemoteFileAddress(it.absolutePath) }
}

fun toRemoteFileAddress(localFilePath: String): RemoteFileAddress {
    // The side is that of the running process: Host on a remote dev host, Client otherwise.
    val ide = if (AppMode.isRemoteDevHost()) SplitIde.Host else SplitIde.Client
    return RemoteFileAddress(localFilePath, ide)
}

fun extractClipboardTransferableFromModel(model: ClipboardContent, acceptableOrigin: SplitIde): Transferable {
    val selection = StringSelection(model.text)
    val files = model.remoteFiles
        .filter { it.origin == acceptableOrigin }
        .takeIf { it.isNotEmpty() }
        ?: return selection
    val transferable = RemoteFileListTransferable(files)
    return CompoundTransferable(selection, transferable)
}

// Returns null when the content is absent, lacks the flavor, cannot be read or is not of type T.
@RequiresEdt
inline fun <reified T> Transferable?.extractTransferDataOfType(flavor: DataFlavor): T? {
    if (this == null || !isDataFlavorSupported(flavor)) {
        return null
    }
    return try {
        // The reified safe cast checks only the erased outer type, so a List of another element
        // type still passes.
        getTransferData(flavor) as? T
    } catch (e: UnsupportedFlavorException) {
        null
    } catch (e: IOException) {
        null
    }
}
