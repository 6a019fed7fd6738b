/*
 * Lets a coroutine run the host's model binding as one job.
 */
package com.jetbrains.rdserver

class BackendFileStructureHostBindJob(private val host: BackendFileStructureHost) {
  suspend fun run() {
    host.bindWithModel()
  }
}
