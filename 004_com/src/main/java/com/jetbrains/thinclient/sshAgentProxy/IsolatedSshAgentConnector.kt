package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.ssh.agent.UnixSocketAgentConnector
import com.jcraft.jsch.agentproxy.Buffer
import com.jcraft.jsch.agentproxy.Connector
import java.io.File
import java.nio.file.Files

/**
 * An ssh agent of the frontend's own, apart from the user's: an ssh-agent process started from [binaries] on a socket
 * of its own, holding only the key files added to it (ssh-add asks for a passphrase through [askPass]).
 */
class IsolatedSshAgentConnector private constructor(private val askPass: String?, private val binaries: () -> File) : Connector {
  /**
   * Each connector has its own temporary directory, so its socket cannot collide with another's.
   */
  private val socket = Files.createTempDirectory("isolated-agent").resolve("agent.sock")
  private val agent: Process by lazy {
    // -D keeps ssh-agent in the foreground, so this process is the agent itself and destroy stops
    // it.
    ProcessBuilder(File(binaries(), "ssh-agent").path, "-D", "-a", socket.toString()).redirectErrorStream(true).start().also { process ->
      Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
      // Waits in 10 ms steps until the socket appears or the agent exits.
      while (!Files.exists(socket) && process.isAlive) Thread.sleep(10)
    }
  }
  /**
   * Touching agent first starts it, so the socket exists before the connector uses it.
   */
  private val connector by lazy { agent; UnixSocketAgentConnector(socket) }

  override fun getName(): String = "isolated ssh-agent"
  override fun isAvailable(): Boolean = connector.isAvailable
  override fun query(buffer: Buffer) = connector.query(buffer)

  private fun sshAdd(vararg args: String) {
    // Starts the agent if it is not running yet, since ssh-add needs its socket.
    agent
    val process = ProcessBuilder(listOf(File(binaries(), "ssh-add").path) + args).redirectErrorStream(true).apply {
      environment()["SSH_AUTH_SOCK"] = socket.toString()
      // "force" makes ssh-add use the askpass program even when a terminal is present.
      askPass?.let { environment()["SSH_ASKPASS"] = it; environment()["SSH_ASKPASS_REQUIRE"] = "force" }
    }.start()
    // The output is read in full before waiting, so a full pipe cannot stall ssh-add.
    val output = process.inputStream.bufferedReader().readText()
    // Only -D may end with a nonzero exit without an exception; any other failure throws with
    // ssh-add's output.
    check(process.waitFor() == 0 || args.contentEquals(arrayOf("-D"))) { "ssh-add ${args.joinToString(" ")}: $output" }
  }

  fun addSshKey(keyFile: File) = sshAdd(keyFile.path)

  fun clearKeys() = sshAdd("-D")

  companion object {
    /** The flow guard of the forwarding code; set, it stops the requests from being answered. */
    @Volatile private var guard: Any? = null

    fun guardToken(): Any? = guard

    /** The program that asks the user for a key's passphrase: the one SSH_ASKPASS names, if any. */
    fun createIdeaAskPassSupport(): String? = System.getenv("SSH_ASKPASS")

    fun createConnector(askPass: String?, binaries: () -> File): IsolatedSshAgentConnector = IsolatedSshAgentConnector(askPass, binaries)
  }
}
