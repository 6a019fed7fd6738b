// Stand-in for the host platform's exception that cancels a running process.
package com.intellij.openapi.progress

open class ProcessCanceledException : RuntimeException()
