// Stand-in for the container daemon's HTTP API, for runs on a machine with no daemon: the volume calls the daemon
// client makes, on the same state folder as the `docker` command stand-in (volumes are its folders volumes/<name>).
// Started by the example and the tests on loopback, any free port; its address goes to the setting docker.host.
package com.intellij.docker.agent

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path

object DockerDaemonStandIn {
  private val mapper = ObjectMapper()
  private var server: HttpServer? = null

  private fun volumes(): Path =
    Files.createDirectories(Path.of(System.getProperty("docker.standin.home") ?: "/tmp/docker-standin", "volumes"))

  private fun volume(name: String) = mapOf("Name" to name, "Driver" to "local", "Mountpoint" to volumes().resolve(name).toString(), "Labels" to emptyMap<String, String>())

  private fun HttpExchange.reply(code: Int, body: Any?) {
    val bytes = body?.let { mapper.writeValueAsBytes(it) } ?: ByteArray(0)
    responseHeaders.add("Content-Type", "application/json")
    sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    if (bytes.isNotEmpty()) responseBody.use { it.write(bytes) } else close()
  }

  private fun handle(exchange: HttpExchange) {
    val path = exchange.requestURI.path.replace(Regex("^/v[0-9.]+"), "")
    val name = path.removePrefix("/volumes/")
    when {
      // The daemon answers the ping in plain text; this sends OK JSON-encoded, in quotes.
      path == "/_ping" -> exchange.reply(200, "OK")
      path == "/version" -> exchange.reply(200, mapOf("ApiVersion" to "1.41", "Version" to "stand-in"))
      path == "/volumes/create" && exchange.requestMethod == "POST" -> {
        val request = mapper.readTree(exchange.requestBody)
        val volumeName = request.get("Name")?.asText()?.ifEmpty { null } ?: java.util.UUID.randomUUID().toString().replace("-", "")
        Files.createDirectories(volumes().resolve(volumeName))
        exchange.reply(201, volume(volumeName))
      }
      path == "/volumes" -> exchange.reply(200, mapOf("Volumes" to Files.list(volumes()).use { s -> s.map { volume(it.fileName.toString()) }.toList() }))
      // Calls outside volumes reach this check too and, with no such folder, get 404, unlike the
      // daemon.
      !Files.isDirectory(volumes().resolve(name)) -> exchange.reply(404, mapOf("message" to "get $name: no such volume"))
      exchange.requestMethod == "DELETE" -> {
        volumes().resolve(name).toFile().deleteRecursively()
        exchange.reply(204, null)
      }
      else -> exchange.reply(200, volume(name))
    }
  }

  /** Starts the stand-in (once); its address, also put in the setting docker.host. */
  @Synchronized
  fun start(): String {
    val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
      createContext("/") { exchange -> runCatching { handle(exchange) }.onFailure { exchange.reply(500, mapOf("message" to it.toString())) } }
      executor = java.util.concurrent.Executors.newCachedThreadPool { Thread(it, "docker daemon stand-in").apply { isDaemon = true } }
      // the dispatcher thread takes the daemon state of the thread that starts it: the stand-in keeps no run alive
      kotlin.concurrent.thread(isDaemon = true) { start() }.join()
    }
    server = running
    return "tcp://127.0.0.1:${running.address.port}".also { System.setProperty("docker.host", it) }
  }
}
