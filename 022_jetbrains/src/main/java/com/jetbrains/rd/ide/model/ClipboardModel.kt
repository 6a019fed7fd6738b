package com.jetbrains.rd.ide.model

// The split IDE's clipboard and reader-mode model.

/** The two sides of a split IDE. */
enum class SplitIde { Host, Client }

/** A file on one side of a split IDE. */
data class RemoteFileAddress(val path: String, val origin: SplitIde)

/** Clipboard text and files, and whether the copy came from within the IDE. */
data class ClipboardContent(val text: String, val remoteFiles: List<RemoteFileAddress>, val internal: Boolean)

/** Where files open in reader mode. */
enum class ReaderMode { LIBRARIES, READ_ONLY, LIBRARIES_AND_READ_ONLY }
