package com.intellij.lang.javascript.service

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/** Counts the first start of each kind of language service in a session. */
object JSLanguageServiceUsagesCollector {
  private val started = ConcurrentHashMap.newKeySet<Class<*>>()

  fun triggerServiceFirstStart(project: Project, serviceClass: Class<*>) {
    // add is false for a class already seen, so only its first start logs. The set is keyed by
    // class alone, so the same class starting in a second project isn't logged.
    if (started.add(serviceClass)) JSLanguageServiceQueue.Holder.LOGGER.info("First start of ${serviceClass.simpleName} in ${project.name}")
  }
}
