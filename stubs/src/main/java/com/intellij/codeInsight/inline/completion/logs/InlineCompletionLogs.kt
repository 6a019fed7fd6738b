// Stand-in for the host platform's inline-completion logs: what a provider reports of a request, written to the log.
package com.intellij.codeInsight.inline.completion.logs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

object InlineCompletionLogs {
  private val LOG = Logger.getInstance(InlineCompletionLogs::class.java)

  fun onModelRequestSent(project: Project, requestId: Long, client: Class<*>) = LOG.info("Request $requestId of ${project.name} sent by ${client.simpleName}")
}
