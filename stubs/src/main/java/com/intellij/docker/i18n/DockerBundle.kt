// Stand-in for the container plugin's message bundle: the key and its parameters, as no texts ship here.
package com.intellij.docker.i18n

object DockerBundle {
  fun message(key: String, vararg params: Any?): String = if (params.isEmpty()) key else "$key ${params.joinToString(", ")}"
}
