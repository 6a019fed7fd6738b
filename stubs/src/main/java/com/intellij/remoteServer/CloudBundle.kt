// Stand-in for the host platform's clouds message bundle: the key and its parameters, as no texts ship here.
package com.intellij.remoteServer

object CloudBundle {
  fun message(key: String, vararg params: Any?): String = if (params.isEmpty()) key else "$key ${params.joinToString(", ")}"
}
