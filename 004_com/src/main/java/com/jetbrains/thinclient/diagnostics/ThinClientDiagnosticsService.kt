/*
 * Project-level service that asks the backend for fingerprints over the rd protocol. The call
 * takes no argument (Void) and returns FingerprintsData, which is serialized as a list of strings.
 * getFingerprints suspends until the answer comes, and getInstance returns the single instance the
 * project holds.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.impl.RdCall

/** The backend's diagnostics as this project's frontend asks for them over the protocol. */
@Service(Service.Level.PROJECT)
class ThinClientDiagnosticsService {
  /**
   * read and write must mirror each other: a list of strings, read in the same order it was
   * written. Any change on one side breaks the other end of the protocol.
   */
  val fingerprints = RdCall(FrameworkMarshallers.Void, object : ISerializer<FingerprintsData> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = FingerprintsData(buffer.readList { buffer.readString() })
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FingerprintsData) = buffer.writeList(value.fingerprints) { buffer.writeString(it) }
  })

  /**
   * Suspends the coroutine until the backend answers the call.
   */
  suspend fun getFingerprints(): FingerprintsData = fingerprints.startSuspending(Unit)

  companion object {
    // Resolved through the project's service container, so each project has one instance.
    fun getInstance(project: Project): ThinClientDiagnosticsService = project.service()
  }
}
