// Stand-in for the protocol platform's usage statistics of a shared session: events are logged, not sent.
package com.jetbrains.rd.platform.codeWithMe.statistics

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.codeWithMe.model.RdUserModel

class CodeWithMeLifecycleUsagesCollector {
  object CodeWithMeLifecycleLogger {
    private val log = Logger.getInstance(CodeWithMeLifecycleUsagesCollector::class.java)

    fun onCircleLeftClickStart(user: RdUserModel) = log.info("circle left click, start following ${user.userId}")
    fun onCircleLeftClickStop(user: RdUserModel) = log.info("circle left click, stop following ${user.userId}")
    fun onCircleRightClick(user: RdUserModel) = log.info("circle right click on ${user.userId}")
  }
}
