package com.intellij.cwm.plugin.common.telephony

/**
 * Opens the call window unless the call is shown in the browser.
 */
internal suspend fun TelephonySession<*>.openCallWindowIfCallNotInBrowser() {
    if (!isCallInBrowser.value) {
        OpenCallWindowAction.openCallWindow(project)
    }
}
