// Stand-in for the HTTP framework's logging helper: an error logged with its throwable.
package io.ktor.util.logging

import org.slf4j.Logger

fun Logger.error(exception: Throwable) = error(exception.message ?: exception.javaClass.name, exception)
