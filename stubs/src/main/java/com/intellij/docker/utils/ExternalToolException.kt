// Stand-in for the container plugin's failure of an external tool.
package com.intellij.docker.utils

class ExternalToolException(message: String, cause: Throwable? = null) : Exception(message, cause)
