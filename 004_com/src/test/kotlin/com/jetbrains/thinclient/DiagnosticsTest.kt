/*
 * Tests the diagnostics layer: a latency tracker that turns backend reports into connection states
 * over time, and the fingerprints that the project's diagnostics service fetches from the backend.
 */
package com.jetbrains.thinclient

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.diagnostics.NetworkLatencyTracker
import com.jetbrains.thinclient.diagnostics.ThinClientDiagnosticsService
import com.jetbrains.thinclient.diagnostics.ThinClientNetworkLatency.Connected
import com.jetbrains.thinclient.diagnostics.ThinClientNetworkLatency.NoConnectionToHost
import com.jetbrains.thinclient.diagnostics.ThinClientNetworkLatency.NoValueFromGateway
import com.jetbrains.thinclient.diagnostics.ThinClientNetworkLatency.NotInitialized
import com.jetbrains.thinclient.diagnostics.fingerprintsWithTimeout
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class DiagnosticsTest {
  @Test
  fun `a latency report goes stale unless another comes in time, and a negative one means no connection`() {
    // A 200 ms stale timeout keeps the test short, and the sleeps below are set against it: 50 ms
    // stays inside it, 400 ms passes it, and 300 ms after the negative report shows that no
    // further state follows.
    System.setProperty("thinclient.latency.stale.timeout.ms", "200")
    val connection = LifetimeDefinition()
    val tracker = NetworkLatencyTracker(connection)
    val seen = mutableListOf<Any>()
    // The expected list starts with NotInitialized, the value the tracker holds when it is advised
    // before any report.
    tracker.networkLatency.advise(connection) { synchronized(seen) { seen += it } }
    tracker.reportNetworkLatency(42)
    Thread.sleep(50)
    tracker.reportNetworkLatency(17)
    // Trace: 17 came 50 ms after 42, before 42 went stale; after 400 ms with nothing new, the
    // expected list has NoValueFromGateway(17), the last value marked stale.
    Thread.sleep(400)
    // A negative latency is expected to become NoConnectionToHost at once, with no stale state
    // after it.
    tracker.reportNetworkLatency(-1)
    Thread.sleep(300)
    connection.terminate()
    assertEquals(listOf(NotInitialized, Connected(42), Connected(17), NoValueFromGateway(17), NoConnectionToHost), seen)
  }

  @Test
  fun `fingerprints come from the backend`() = runBlocking {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("fp").toString())!!
    val data = FingerprintsData(listOf("os=linux"))
    // The backend call is stubbed on the service's property, so fingerprintsWithTimeout gets this
    // data back without a host.
    ThinClientDiagnosticsService.getInstance(project).fingerprints.set(null, null) { _, _ -> RdTask.fromResult(data) }
    assertEquals(data, project.fingerprintsWithTimeout())
  }
}
