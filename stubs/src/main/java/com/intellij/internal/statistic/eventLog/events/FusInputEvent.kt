// Stand-in for the host platform's usage-statistics record of an input event: its kind and place.
package com.intellij.internal.statistic.eventLog.events

import java.awt.event.ActionEvent

class FusInputEvent(val inputEvent: String, val place: String?) {
  companion object {
    @JvmStatic fun from(event: ActionEvent?): FusInputEvent? = event?.let { FusInputEvent(it.actionCommand ?: "action", it.source?.javaClass?.simpleName) }
  }
}
