/*
 * Delegates to OpenCallWindowAction with the session's project, without checking whether the call
 * shows in the browser.
 */
package com.intellij.cwm.plugin.common.telephony

internal suspend fun TelephonySession<*>.openCallWindow() {
    OpenCallWindowAction.openCallWindow(project)
}
