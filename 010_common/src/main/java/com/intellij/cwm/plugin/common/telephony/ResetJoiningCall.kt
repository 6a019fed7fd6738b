package com.intellij.cwm.plugin.common.telephony

/**
 * If a call is being joined, marks the conference as joined and clears the joining flag.
 */
internal suspend fun TelephonySession<*>.resetJoiningCall() {
    if (joiningCall.value) {
        conferenceJoined.set(true)
        joiningCall.set(false)
    }
}
