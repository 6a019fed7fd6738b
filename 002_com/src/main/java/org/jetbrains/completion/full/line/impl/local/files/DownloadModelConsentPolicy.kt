package org.jetbrains.completion.full.line.impl.local.files

/** When local models may be downloaded: without asking, after the user agreed for the language, or never by itself. */
enum class DownloadModelConsentPolicy { AUTOMATICALLY, ASK_BEFORE_DOWNLOAD, MANUALLY }
