// Stand-in for the kernel's logger factory, and the logger name taken from the class a lambda is written in.
package fleet.util.logging

object KLoggers {
  fun logger(name: String): KLogger = KLogger(name)
}

fun loggerNameFromSource(source: () -> Unit): String = source.javaClass.name.substringBefore('$')
