// Stand-in for the host platform's light-service annotation: a class that is its own service, of the levels named.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}
