// Stand-in for the container plugin's agent message bundle: the key and its parameters, as no texts ship here.
package com.intellij.docker.agent.i18n

object DockerAgentBundle {
  fun message(key: String, vararg params: Any?): String = if (params.isEmpty()) key else "$key ${params.joinToString(", ")}"
}
