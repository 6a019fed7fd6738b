package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared by this file's functions; logs under the AltEnterMenu category.
 */
internal val LOG = logger<AltEnterMenu>()

/** The ids of the intention menus' items, unique across menus. */
internal val idCounter = AtomicInteger()

/** The preview a client shows; null for a kind of preview it cannot show. */
internal fun IntentionPreviewInfo.toRd(): RdIntentionPreviewInfo? = (this as? IntentionPreviewInfo.Html)?.let { RdIntentionPreviewInfo(it.content) }
