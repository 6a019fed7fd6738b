package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

/** The command as the logs show it: its class and its name. */
fun getDebugString(command: JSLanguageServiceCommand): String = "${command.javaClass.simpleName}(${command.command})"

val JSLanguageServiceCommand.debugString: String
  /**
   * Needs its own JVM name: the getter would otherwise clash with getDebugString, with the same
   * name and parameter.
   */
  @JvmName("debugStringOf")
  get() = getDebugString(this)

/** The thread, as the logs show it. */
fun getCurrentThreadDebugInfo(): String = Thread.currentThread().let { "[${it.name}]" }

val currentThreadDebugInfo: String
  /**
   * The same clash, with getCurrentThreadDebugInfo.
   */
  @JvmName("currentThreadDebugInfoValue")
  get() = getCurrentThreadDebugInfo()

/** Node services start with "--prof" when this is set. */
fun isNodeServicesProfilerEnabled(project: Project): Boolean = Registry.`is`("js.language.service.node.profiler", false)
