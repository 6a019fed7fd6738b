/*
 * Runs block terminal sessions on a backend that remote clients may join. Each shell widget built
 * by the parent runner is bound to the project's BackendTerminalManager, and each pty process is
 * wrapped in a BackendTtyConnector. Closing a Unix pty sends a hangup first and destroys the
 * process only if it is still alive one second later. Gen-one terminals and their promotion are
 * turned off while any remote client session exists.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.terminal.pty.PtyProcessTtyConnector
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.util.concurrency.AppExecutorUtil
import com.jediterm.terminal.TtyConnector
import com.jetbrains.rd.platform.util.noReenter
import com.pty4j.PtyProcess
import com.pty4j.unix.UnixPtyProcess
import java.awt.Dimension
import java.util.concurrent.TimeUnit
import org.jetbrains.plugins.terminal.LocalBlockTerminalRunner
import org.jetbrains.plugins.terminal.ShellStartupOptions

internal val LOG = logger<BackendTerminalRunner>()

class BackendTerminalRunner(project: Project) : LocalBlockTerminalRunner(project) {
  override fun createShellTerminalWidget(parent: Disposable, startupOptions: ShellStartupOptions): TerminalWidget {
    val widget = super.createShellTerminalWidget(parent, startupOptions)
    val instance = BackendTerminalManager.getInstance(project)

    instance.terminalCreationInProcess.noReenter {
      BackendTerminalManager.bindTerminal(project, widget)
    }

    return widget
  }

  override fun createTtyConnector(process: PtyProcess): TtyConnector {
    return BackendTtyConnector(project, object: PtyProcessTtyConnector(process, myDefaultCharset) {
      override fun close() {
        when (process) {
          is UnixPtyProcess -> {
            // sending SIGHUP to shell and then destroying PtyProcess if it is still alive
            process.hangup()
            // The destroy is scheduled 1000 ms later on a shared executor, so close returns
            // without waiting. If the shell exited on SIGHUP, isAlive is false by then and destroy
            // is skipped.
            AppExecutorUtil.getAppScheduledExecutorService().schedule({
              if (process.isAlive) {
                LOG.info("Terminal hasn't been terminated by SIGHUP, performing default termination")
                process.destroy()
              }
            }, 1000, TimeUnit.MILLISECONDS)
          }
          else -> {
            // handling other cases using default behaviour
            process.destroy()
          }
        }
      }

      override fun resize(termWinSize: Dimension) {
        // The guard avoids building the log string when debug logging is off.
        if (LOG.isDebugEnabled) {
          LOG.debug("resize to $termWinSize")
        }

        super.resize(termWinSize)
      }
    })
  }


  // Both checks must pass. For example, the parent may allow it, but if one remote client is
  // connected this still returns false.
  override fun isGenOneTerminalEnabled(): Boolean {
    if (!super.isGenOneTerminalEnabled()) {
      return false
    }

    // not enabled while remote clients are connected
    return !ClientSessionsUtil.sessions(project, ClientKind.REMOTE).any()
  }

  // This follows the same rule as isGenOneTerminalEnabled.
  override fun shouldShowPromotion(): Boolean {
    if (!super.shouldShowPromotion()) {
      return false
    }

    // no promotion while remote clients are connected
    return !ClientSessionsUtil.sessions(project, ClientKind.REMOTE).any()
  }
}
