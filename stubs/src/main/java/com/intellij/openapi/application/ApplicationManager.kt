// Stand-in for the host platform's application holder: starts the application (loading every plugin.xml) on first use.
package com.intellij.openapi.application

import com.intellij.openapi.application.impl.ApplicationImpl

object ApplicationManager {
  @Volatile private var application: Application? = null

  /** Whether the application has been started. */
  @JvmStatic
  fun isCreated(): Boolean = application != null

  @JvmStatic
  fun getApplication(): Application = application ?: synchronized(this) {
    application ?: ApplicationImpl(Thread.currentThread().contextClassLoader ?: ApplicationManager::class.java.classLoader)
      .also { application = it }
  }
}
