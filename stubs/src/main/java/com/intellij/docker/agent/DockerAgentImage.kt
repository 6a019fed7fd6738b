// Stand-in for the container plugin's image of an agent, as the client lists it.
package com.intellij.docker.agent

import com.google.gson.annotations.SerializedName

class DockerAgentImage(
  @SerializedName("ID") val id: String,
  @SerializedName("Os") val os: String?,
  @SerializedName("Architecture") val arch: String?,
) {
  /** The id as inspecting a container names its image. */
  val imageId: String get() = "sha256:$id"
}
