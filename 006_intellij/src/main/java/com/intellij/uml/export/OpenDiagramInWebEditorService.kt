package com.intellij.uml.export

import com.intellij.openapi.application.ApplicationManager
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands a diagram to a web editor: the text is served once from this machine (loopback, the port of the setting
 * `diagram.web.editor.port`, 0 for a free one), and the address the editor loads it from is returned.
 */
class OpenDiagramInWebEditorService {
  private val diagrams = ConcurrentHashMap<String, String>()
  private val server: HttpServer by lazy {
    // Bound to loopback only, and port 0 lets the system pick a free one. The server starts on the
    // first registration.
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("diagram.web.editor.port", 0)), 0).apply {
      createContext("/diagram/") { exchange ->
        val content = diagrams.remove(exchange.requestURI.path.substringAfterLast('/'))
        val bytes = content?.toByteArray() ?: ByteArray(0)
        // The editor page comes from another origin, so the reply allows any origin for that
        // page's script to read it.
        exchange.responseHeaders.add("Access-Control-Allow-Origin", "*")
        // -1 announces a reply with no body, used whenever there are no bytes to send.
        exchange.sendResponseHeaders(if (content == null) 404 else 200, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.use { it.write(bytes) }
      }
      start()
    }
  }

  /** Keeps [content] for the next request and gives the address it is served from. */
  fun registerDiagramForNextRequest(content: String): String {
    // A fresh random id for each diagram, so diagrams waiting at the same time never share an
    // address.
    val id = UUID.randomUUID().toString()
    diagrams[id] = content
    return "http://${server.address.hostString}:${server.address.port}/diagram/$id"
  }

  companion object {
    @JvmStatic fun getInstance(): OpenDiagramInWebEditorService =
      ApplicationManager.getApplication().getService(OpenDiagramInWebEditorService::class.java)
  }
}
