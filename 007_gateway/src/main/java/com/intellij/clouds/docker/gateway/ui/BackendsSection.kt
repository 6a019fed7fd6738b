package com.intellij.clouds.docker.gateway.ui

import com.google.gson.Gson
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remoteServer.configuration.RemoteServer
import javax.swing.JLabel
import javax.swing.JPanel

/** Lists the backends on the shared volume: one line a backend folder, its name, a tab and its product-info.json on one line. */
internal const val SCRIPT = "for d in */; do [ -f \"\${d}product-info.json\" ] && printf '%s\\t%s\\n' \"\${d%/}\" \"\$(tr -d '\\n' < \"\${d}product-info.json\")\"; done; true"

/**
 * The backends section of the backends dialog: a check box per backend on the shared volume, or a status line.
 */
class BackendsSection(val dockerServer: RemoteServer<DockerCloudConfiguration>) {
  data class Launch(val os: String, val arch: String)

  data class BackendInfo(val name: String, val version: String, val buildNumber: String, val launch: List<Launch>)

  val myWrapper = JPanel()
  /**
   * A linked set keeps backends in the order they were selected and ignores repeats.
   */
  val mySelectedBackends = LinkedHashSet<String>()
  var status: String? = null
    private set

  /**
   * The status label replaces everything in the panel. Once set, status never becomes null again.
   */
  fun setStatus(text: String) {
    status = text
    myWrapper.removeAll()
    myWrapper.add(JLabel(text))
  }

  companion object {
    val logger = Logger.getInstance(BackendsSection::class.java)

    /** The backends by folder, from the script's lines; null when a line isn't a folder and its product info. */
    fun backendsInfoFromOutput(output: String): Map<String, BackendInfo>? = try {
      // Blank lines are skipped, so empty output gives an empty map, not null.
      output.lines().filter { it.isNotBlank() }.associate { line ->
        val (dir, json) = line.split('\t', limit = 2).also { require(it.size == 2) { "Not a backend line: $line" } }
        // If a folder repeats, the later line's info wins.
        dir to Gson().fromJson(json, BackendInfo::class.java)
      }
    }
    catch (e: Exception) {
      // One bad line or bad JSON makes the whole result null; there is no partial map.
      logger.warn("Cannot read the backends: ${e.message}")
      null
    }
  }
}
