// Stand-in for the TypeScript plugin's updater of the libraries that tsconfig files name: counts the updates asked.
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.components.Service
import java.util.concurrent.atomic.AtomicInteger

@Service(Service.Level.PROJECT)
class TypeScriptConfigLibraryUpdater {
  val queued = AtomicInteger()

  fun queueToUpdate() {
    queued.incrementAndGet()
  }
}
