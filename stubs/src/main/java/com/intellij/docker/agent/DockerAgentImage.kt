// Stand-in for the container plugin's image of an agent, as the client lists it.
package com.intellij.docker.agent

import com.google.gson.annotations.SerializedName

class DockerAgentImage(
  @SerializedName("ID") val imageId: String,
  @SerializedName("Os") val os: String?,
  @SerializedName("Architecture") val arch: String?,
)
