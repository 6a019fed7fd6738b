// Stand-in for the host platform's action a notification offers.
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction

abstract class NotificationAction(text: String?) : AnAction(text)
