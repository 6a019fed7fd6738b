package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.impl.RdCall

/**
 * A browser shown on the frontend whose resources the backend serves.
 */
class RdCefBrowser {
    /**
     * Each resource the browser needs becomes one call the backend answers.
     */
    val resourceRequest = RdCall(RdCefResourceRequest, RdCefResponse)
}
