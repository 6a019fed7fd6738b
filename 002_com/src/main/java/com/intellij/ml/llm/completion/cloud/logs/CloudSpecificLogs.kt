package com.intellij.ml.llm.completion.cloud.logs

import com.intellij.internal.statistic.eventLog.events.EventField

/** The fields cloud completion adds to the usage log of an inline-completion session. */
object CloudSpecificLogs {
  /**
   * These names are the keys in the usage log; renaming one changes what the log receives.
   */
  val CLOUD_LOGS_SHARE: EventField<Boolean> = EventField("cloud_logs_share")

  object ModelExecution {
    // Logs the client's class, not an instance of it.
    val COMPLETION_CLIENT: EventField<Class<*>> = EventField("completion_client")
    val LLM_PLUGIN_VERSION: EventField<String?> = EventField("llm_plugin_version")
  }
}

