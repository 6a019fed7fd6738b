package com.intellij.cwm.plugin.common.telephony

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** The call of a shared session: whether it is being joined, joined, and shown in the browser instead of the call window. */
open class TelephonySession<T>(val project: Project, val call: T) {
  /**
   * Raised by joinCall. A conference answer while it is down leaves conferenceJoined false.
   */
  val joiningCall: IProperty<Boolean> = Property(false)
  val conferenceJoined: IProperty<Boolean> = Property(false)
  val isCallInBrowser: IProperty<Boolean> = Property(false)

  /** The user joins the call: the call window opens unless the call is in the browser. */
  suspend fun joinCall() {
    // Raised before the window opens, so the flag is already up while the window is being opened.
    joiningCall.set(true)
    openCallWindowIfCallNotInBrowser()
  }

  /** The conference answered: the call is joined. */
  suspend fun onConferenceConnected() = resetJoiningCall()

  suspend fun showCallWindow() = openCallWindow()
}
