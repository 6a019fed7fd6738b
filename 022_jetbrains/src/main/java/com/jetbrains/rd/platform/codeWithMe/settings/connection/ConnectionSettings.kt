/*
 * Default connection timeouts, each of which a system property named after its constant can
 * override. The property is read afresh on every value() call.
 */
package com.jetbrains.rd.platform.codeWithMe.settings.connection

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/** Connection timeouts; each one may be set by the system property `cwm.connection.<name>` (e.g. `2s`). */
enum class ConnectionSettings(private val default: Duration) {
  DelayBeforeForceClosingOnTermination(1.seconds),
  RetryTimeout(30.seconds),
  HandshakeTimeout(10.seconds);

  fun setting(): Setting = Setting(this)

  class Setting(private val setting: ConnectionSettings) {
    // A set value must parse as a Kotlin Duration, e.g. -Dcwm.connection.RetryTimeout=45s; a
    // malformed one makes Duration.parse throw instead of falling back to the default.
    fun value(): Duration = System.getProperty("cwm.connection." + setting.name)?.let(Duration::parse) ?: setting.default
    fun get(): Duration = value()
  }

  companion object {
    fun retryTimeout(): Setting = RetryTimeout.setting()
    fun handshakeTimeout(): Setting = HandshakeTimeout.setting()
  }
}
