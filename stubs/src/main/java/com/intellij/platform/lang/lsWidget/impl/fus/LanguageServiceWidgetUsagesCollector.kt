// Stand-in for the host platform's usage statistics of the language-services widget: to the log.
package com.intellij.platform.lang.lsWidget.impl.fus

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

object LanguageServiceWidgetUsagesCollector {
  private val LOG = Logger.getInstance(LanguageServiceWidgetUsagesCollector::class.java)

  @JvmStatic
  fun actionInvoked(project: Project, kind: LanguageServiceWidgetActionKind, serviceClass: Class<*>) {
    LOG.info("language service widget: $kind of ${serviceClass.simpleName}")
  }
}
