package com.intellij.docker.agent.devcontainers

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import java.io.StringReader

/**
 * The devcontainer.json of a devcontainer (comments allowed); [connectionParams] are what a connection stored back.
 */
data class DevcontainerJsonModel(
  val name: String? = null,
  val image: String? = null,
  val remoteUser: String? = null,
  val workspaceFolder: String? = null,
  val postCreateCommand: String? = null,
  val customizations: Customizations? = null,
  val connectionParams: Map<String, Any?>? = null,
) {
  data class Customizations(val jetbrains: JetBrains? = null)

  data class JetBrains(val backend: String? = null) {
    /** The platform prefix of the backend product named in the customizations ("PyCharm", ...); a name of no known product as it is. */
    fun platformPrefix(): String? =
      IntelliJPlatformProduct.entries.firstOrNull { it.name.equals(backend, ignoreCase = true) }?.platformPrefix ?: backend
  }

  fun toJson(): String = gson.toJson(this)

  companion object {
    private val gson = GsonBuilder().setPrettyPrinting().create()

    fun fromString(text: String): DevcontainerJsonModel =
      gson.fromJson(JsonReader(StringReader(text)).apply { isLenient = true }, DevcontainerJsonModel::class.java)
        ?: throw IllegalArgumentException("Empty devcontainer.json")
  }
}
