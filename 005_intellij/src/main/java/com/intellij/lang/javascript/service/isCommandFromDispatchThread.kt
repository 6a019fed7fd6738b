package com.intellij.lang.javascript.service

import com.intellij.openapi.application.ApplicationManager

/** Whether a service command is being asked for on the UI thread (the most urgent callers). */
fun isCommandFromDispatchThread(): Boolean = ApplicationManager.getApplication().isDispatchThread
