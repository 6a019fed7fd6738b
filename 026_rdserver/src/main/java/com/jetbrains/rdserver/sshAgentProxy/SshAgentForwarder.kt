/*
 * Bridges a local SSH agent IPC endpoint, a Unix domain socket or Windows named pipe chosen by OS,
 * to a remote agent reached through an SshAgentConnection. Construction registers cleanup on the
 * lifetime and prepares a daemon thread without starting it; start() launches that thread and
 * suspends until the endpoint has opened or failed. The thread serves one accepted connection at a
 * time, reading length-prefixed agent messages, answering identity and sign requests through the
 * remote proxy and writing each reply with its own length prefix. Log and error texts come from a
 * packed table that is decoded lazily and cached.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.util.SystemInfoRt
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.channels.ClosedChannelException

import kotlin.concurrent.thread

import kotlinx.coroutines.CompletableDeferred

import org.jetbrains.annotations.TestOnly

/**
 * Forwards SSH Agent IPC to remote SSH agent.
 *
 * @param [ipcKeyToReuse] will be used for starting the forwarder if possible.
 */
class SshAgentForwarder(val lifetime: Lifetime, private val sshRemoteAgentProxy: SshAgentConnection, private val ipcKeyToReuse: String?) {
  /**
   * Shared by all forwarders: the packed text tables, their cache, the logger and the per-platform
   * IPC factory.
   */
  companion object {
    // Key applied while decoding the packed string table
    private val CHUNK_KEY = intArrayOf(126, 27, 77, 1, 72, 97, 125)

    // Byte substitution used to derive the per-string decoding seeds
    private val BYTE_PERMUTATION = intArrayOf(
      218, 127, 73, 237, 228, 33, 190, 145, 211, 180,
      86, 192, 252, 29, 215, 128, 132, 161, 133, 181,
      89, 46, 31, 88, 140, 5, 249, 68, 169, 158,
      229, 95, 187, 8, 178, 220, 26, 98, 49, 122,
      200, 107, 85, 65, 82, 221, 244, 150, 146, 118,
      142, 100, 110, 42, 61, 96, 57, 239, 191, 94,
      254, 66, 216, 202, 120, 175, 123, 205, 17, 201,
      242, 233, 114, 62, 104, 102, 83, 172, 79, 243,
      179, 53, 78, 177, 207, 137, 166, 20, 214, 50,
      227, 11, 189, 106, 105, 144, 34, 184, 151, 58,
      131, 152, 115, 30, 32, 116, 47, 231, 67, 147,
      90, 0, 52, 159, 87, 41, 4, 6, 101, 77,
      93, 224, 92, 113, 14, 167, 24, 64, 38, 35,
      204, 55, 117, 160, 234, 37, 12, 76, 36, 136,
      108, 157, 109, 230, 111, 27, 130, 203, 63, 165,
      43, 213, 40, 72, 236, 91, 245, 238, 119, 71,
      99, 183, 232, 126, 59, 185, 135, 246, 222, 28,
      171, 74, 70, 148, 182, 168, 225, 226, 194, 250,
      195, 198, 22, 80, 219, 124, 255, 13, 196, 139,
      112, 103, 18, 164, 240, 163, 84, 125, 25, 39,
      170, 51, 247, 154, 141, 60, 1, 251, 45, 3,
      199, 193, 16, 217, 54, 81, 223, 138, 69, 121,
      176, 162, 134, 9, 44, 208, 75, 143, 48, 156,
      23, 153, 188, 97, 7, 248, 155, 56, 253, 197,
      174, 19, 15, 21, 129, 149, 210, 186, 241, 10,
      2, 206, 173, 209, 212, 235
    )

    /**
     * Decoded once when the companion loads; entries stay masked until decryptString unmasks one
     * by slot.
     */
    private val encryptedStrings: Array<String?> = decodeStringTable()

    /**
     * Cache indexed by the same slot as encryptedStrings; null means the entry has not been
     * unmasked yet.
     */
    private val decryptedStrings = arrayOfNulls<String>(34)

    private val logger = Logger.getInstance(SshAgentForwarder::class.java)

    /**
     * Picked once per JVM; on an OS that is neither Unix nor Windows, companion initialization
     * fails through error(), which throws IllegalStateException.
     */
    val ipcFactory: SshAgentIpcFactory = when {
      SystemInfoRt.isUnix -> UnixDomainSocketAgentIpcFactory()
      SystemInfoRt.isWindows -> WindowsNamedPipeSshAgentIpcFactory()
      else -> error(decryptString(-609606570 - 16420, -609606570 - 36376, 14917031052139L.toInt()))
    }

    /** Unpacks the encoded string table into its 34 entries */
    private fun decodeStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(34)
      // The first pass starts at slot 0 and returns the next free slot, so the second pass appends
      // its entries right after it.
      val next = decodeChunks("", 8, 126, table, 0)
      decodeChunks("", 16, 85, table, next)
      return table
    }

    /** Splits [source] into length-prefixed chunks, decodes each into [table] and returns the next free slot */
    private fun decodeChunks(source: String, firstLength: Int, mask: Int, table: Array<String?>, start: Int): Int {
      var index = start
      // Starts at -1 so the increment at the top of the loop lands on 0 for the first chunk, whose
      // length is firstLength; for later chunks the same increment steps past the one-character
      // length prefix.
      var position = -1
      var length = firstLength
      while (true) {
        position++
        val chars = source.substring(position, position + length).toCharArray()
        var j = 0
        do {
          // Each char is xored with mask xor CHUNK_KEY[j % 7], so the key repeats every 7 chars;
          // for example j = 9 uses CHUNK_KEY[2].
          chars[j] = (chars[j].code xor (mask xor CHUNK_KEY[j % 7])).toChar()
          j++
        } while (j < chars.size)
        table[index++] = String(chars).intern()
        position += length
        if (position >= source.length) {
          return index
        }
        // The char right after a chunk holds the next chunk's length as its char code.
        length = source[position].code
      }
    }

    /** Decodes an entry of the string table, caching the result */
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of id xor key xor the constant are kept, and the result must fall
      // inside the 34-entry table.
      val slot = (id xor key xor 0xffffa778.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The starting shift depends on the low byte of the entry's first char, so each entry
        // begins from its own masks.
        val shift = BYTE_PERMUTATION[chars[0].code and 0xff]
        val mixed = seed xor key
        // Low byte of seed xor key minus shift, wrapped back into 0..255; for example 10 - 30 =
        // -20 becomes 236.
        var evenMask = (mixed and 0xff) - shift
        if (evenMask < 0) {
          evenMask += 256
        }
        // Same as the even mask but uses the second byte of seed xor key.
        var oddMask = ((mixed and 0xffff) ushr 8) - shift
        if (oddMask < 0) {
          oddMask += 256
        }
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenMask).toChar()
            // After each char is decoded, its mask is rotated right by 3 within one byte and xored
            // with that decoded char. Every mask therefore depends on all earlier chars of the
            // same parity, so an entry can only be decoded from its start.
            evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddMask).toChar()
            oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Once cached, later calls for this slot return the stored text and do not use seed or
        // key.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

  /**
   * Created in init but only started by start(); isAlive() and waitFor() report on this thread.
   */
  private val forwardingThread: Thread

  init {
    // Closing runs when the lifetime ends, and any failure is logged rather than thrown. Because
    // agentIpc is lazy, this may be its first access, which creates it before closing it.
    lifetime.onTermination {
      runCatching {
        close()
      }.getOrLogException(logger)
    }

    // Daemon, so it does not keep the JVM running; any Throwable escaping startForwarding is
    // logged here instead of ending the thread uncaught.
    forwardingThread = thread(start = false, isDaemon = true, name = decryptString(489546450 - 7471, -489546450 - 4006, 79808592765657L.toInt())) {
      try {
        startForwarding()
      }
      catch (e: Throwable) {
        logger.error(decryptString(-1283568510 - -12477, -1283568510 - 4048, 128236122135128L.toInt()), e)
      }
    }
  }

  /**
   * Reuses ipcKeyToReuse only when it is non-null and the factory reports no existing endpoint
   * under it; otherwise a fresh key is generated. The value is computed on first access, usually
   * when agentIpc is created.
   */
  val ipcKey: String by lazy {
    if (ipcKeyToReuse != null && !ipcFactory.exists(ipcKeyToReuse)) {
      ipcKeyToReuse
    }
    else {
      ipcFactory.generateKey()
    }
  }

  /**
   * Created on first access, normally from startForwarding, but close() or the test accessor can
   * also trigger it.
   */
  private val agentIpc: SshAgentIpc by lazy {
    ipcFactory.create(ipcKey)
  }

  @TestOnly
  fun getSshAgentIpc(): SshAgentIpc = agentIpc

  /**
   * Completed right after open succeeds, or exceptionally if setup fails, so start() either
   * returns or rethrows. A failure after completion leaves it unchanged.
   */
  private val agentStarted = CompletableDeferred<Unit>()

  private fun startForwarding() {
    val stringKey = 12830679173052L.toInt()
    try {
      // Opening must happen before agentStarted completes, so start() returns only once requesters
      // can connect.
      agentIpc.open()
      agentStarted.complete(Unit)
      logger.info(decryptString(-1611898860 - -16563, -1611898860 - -14290, stringKey))

      // Checked before each accept, so closing the IPC or ending the lifetime stops the loop after
      // the current connection.
      while (lifetime.isAlive && agentIpc.isOpen) {
        try {
          agentIpc.accept().use { streams ->
            logger.info(decryptString(-1611898860 - -16556, 1611898860 - 19489, stringKey))
            try {
              processAcceptedIPC(streams)
            } catch (e: ClosedChannelException) {
              throw e
            }
            catch (e: Throwable) {
              logger.error(decryptString(-1611898860 - -16557, 1611898860 - 28125, stringKey), e)
            }
          }
        }
        catch (e: ClosedChannelException) {
          logger.info(decryptString(-1611898860 - -16558, 1611898860 - 28613, stringKey) + agentIpc.key +
                      decryptString(-1611898860 - -16559, -1611898860 - -10293, stringKey) + e.message)
          break
        }
      }
    }
    catch (e: IOException) {
      // Both catches fail agentStarted, so a caller suspended in start() sees the same exception.
      logger.error(decryptString(-1611898860 - -16571, 1611898860 - 36468, stringKey), e)
      agentStarted.completeExceptionally(e)
    }
    catch (e: Throwable) {
      logger.error(decryptString(-1611898860 - -16567, 1611898860 - 8816, stringKey), e)
      agentStarted.completeExceptionally(e)
    }
    finally {

      // Runs on every exit path. Close and cleanup are guarded separately, so cleanup still runs
      // if close throws, and cleanup errors only produce a warning.
      try {
        agentIpc.close()
      }
      catch (e: IOException) {
        logger.error(decryptString(-1611898860 - -16564, -1611898860 - -30043, stringKey), e)
      }

      logger.trace(decryptString(-1611898860 - -16565, -1611898860 - -23520, stringKey) + agentIpc.key)

      try {
        agentIpc.cleanup()
      }
      catch (e: Throwable) {
        logger.warn(decryptString(-1611898860 - -16566, 1611898860 - 11955, stringKey) + e.message)
      }
    }
  }

  /** Reads streams of data incoming in accepted IPC connection */
  private fun processAcceptedIPC(streams: SshAgentIpc.Streams) {
    val stringKey = 37732658782303L.toInt()
    DataInputStream(streams.inputStream).use { requesterDataInputStream ->
      DataOutputStream(streams.outputStream).use { responseDataOutputStream ->
        while (true) {
          try {
            // Each message is framed by a 4-byte big-endian length (DataInputStream.readInt)
            // followed by that many bytes.
            val incomingMessageSize = requesterDataInputStream.readInt()

            if (logger.isTraceEnabled) {
              logger.trace(decryptString(-1371123270 - -13693, 1371123270 - 12113, stringKey) + incomingMessageSize)
            }

            // The whole body is read first, so parsing works on an in-memory copy and cannot run
            // into the next message.
            val incomingMessageBytes = requesterDataInputStream.readNBytes(incomingMessageSize)

            // An EOFException from reading past this buffer also lands in the EOF handler below
            // and ends the connection.
            DataInputStream(ByteArrayInputStream(incomingMessageBytes)).use { incomingMessageStream ->
              processIncomingMessage(incomingMessageStream, responseDataOutputStream)
            }
          }
          catch (e: EOFException) {
            // EOF on the length read means the requester closed the connection; the loop ends
            // normally and both streams are closed.
            logger.info(decryptString(-1371123270 - -13692, 1371123270 - 38572, stringKey))
            break
          }
          catch (e: ClosedChannelException) {
            // Passed up so startForwarding stops accepting.
            logger.info(decryptString(-1371123270 - -13691, 1371123270 - 12114, stringKey))
            throw e
          }
          catch (e: Throwable) {
            // Any other error ends only this connection.
            logger.error(decryptString(-1371123270 - -13690, -1371123270 - -25714, stringKey), e)
            break
          }
        }
      }
    }
  }

  /** Processes actual data incoming from accepted IPC connection */
  private fun processIncomingMessage(incomingMessageStream: DataInputStream, dataOutputStream: DataOutputStream) {
    val stringKey = 84639367427600L.toInt()
    // The first byte selects the command. The reply is built in a buffer so its length is known
    // before anything is written.
    val command = incomingMessageStream.readByte()
    val responseByteStream = ByteArrayOutputStream()
    val responseDataStream = DataOutputStream(responseByteStream)


    when (command) {
      SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION.value -> {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(1553048430 + 44558, -1553048430 - 48992, stringKey))
        }

        // readUTF consumes a 2-byte length and modified UTF-8 text; any bytes after it are
        // ignored.
        val extension = incomingMessageStream.readUTF()

        if (logger.isTraceEnabled) {
          logger.trace(decryptString(1553048430 + 44559, 1553048430 + 31562, stringKey) + extension)
        }

        // Extensions are not forwarded, the requester gets SSH_AGENT_FAILURE
        responseDataStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value -> {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(1553048430 + 44560, -1553048430 - 28215, stringKey))
        }

        // If the remote call fails, the requester still gets a valid answer listing zero
        // identities instead of a failure.
        val remoteKeyIdentities = try {
          sshRemoteAgentProxy.requestIdentities(RequestIdentitiesArg(agentIpc.requesterProcessInfo))
        }
        catch (e: Throwable) {
          logger.warn(decryptString(1553048430 + 44561, -1553048430 - 50096, stringKey), e)
          emptyList()
        }

        if (logger.isTraceEnabled) {
          logger.trace(decryptString(1553048430 + 44546, -1553048430 - 42116, stringKey))
        }

        responseDataStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER.value.toInt())
        // Layout: answer byte, count, then each key and comment with an int length prefix. For
        // example, one 51-byte key with a 10-byte comment gives 1 + 4 + 4 + 51 + 4 + 10 = 74
        // bytes.
        responseDataStream.writeInt(remoteKeyIdentities.size)

        remoteKeyIdentities.forEach { sshKeyIdentity ->
          sshKeyIdentity.let {
            val (key, comment) = sshKeyIdentity

            // Write key
            responseDataStream.writeInt(key.size)
            responseDataStream.write(key)

            // Write comment
            responseDataStream.writeInt(comment.size)
            responseDataStream.write(comment)
          }
        }
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST.value -> {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(1553048430 + 44547, 1553048430 + 46692, stringKey))
        }

        // Body: key blob and data blob, each prefixed with an int length, then 4 bytes of flags
        // read as unsigned.
        val keyBlobLength = incomingMessageStream.readInt()
        val keyBlob = incomingMessageStream.readNBytes(keyBlobLength)

        val dataBlobLength = incomingMessageStream.readInt()
        val dataBlob = incomingMessageStream.readNBytes(dataBlobLength)

        val flags = incomingMessageStream.readInt().toUInt()

        // Blocks on the remote agent. An exception here propagates to processAcceptedIPC, which
        // logs it and ends the connection.
        val signRequestResult = sshRemoteAgentProxy.sign(SignRequestArg(keyBlob, dataBlob, flags, agentIpc.requesterProcessInfo, null))

        if (logger.isTraceEnabled) {
          logger.trace(decryptString(1553048430 + 44548, -1553048430 - 50087, stringKey))
        }

        when (signRequestResult) {
          is SuccessSignRequestResult -> {
            if (logger.isTraceEnabled) {
              logger.trace(decryptString(1553048430 + 44549, 1553048430 + 43545, stringKey))
            }

            val signature = signRequestResult.signature
            responseDataStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE.value.toInt())
            responseDataStream.writeInt(signature.size)
            responseDataStream.write(signature)
          }
          is FailureSignRequestResult -> {
            if (logger.isTraceEnabled) {
              logger.trace(decryptString(1553048430 + 44550, -1553048430 - 41172, stringKey))
            }
            responseDataStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
          }
        }
      }

      else -> {
        // Other commands are ignored and get an empty response
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(1553048430 + 44551, -1553048430 - 38925, stringKey) + command)
        }
      }
    }

    // For ignored commands the buffer is empty, so only a zero length is sent; a failure reply is
    // length 1 followed by the single byte.
    val responseBlob = responseByteStream.toByteArray()

    dataOutputStream.writeInt(responseBlob.size)
    dataOutputStream.write(responseBlob)
  }

  suspend fun start() {
    // Fails with IllegalArgumentException while the forwarding thread is still running.
    require(!forwardingThread.isAlive) { decryptString(-1308209670 + 45026, -1308209670 + 44560, 56896739957434L.toInt()) }
    forwardingThread.start()
    // Suspends until the IPC has opened, and rethrows the setup failure otherwise.
    agentStarted.await()
  }

  fun waitFor(timeoutMs: Long) {
    // Thread.join semantics apply: 0 waits indefinitely, and a timeout returns silently without
    // signalling.
    forwardingThread.join(timeoutMs)
  }

  fun isAlive(): Boolean {
    return forwardingThread.isAlive
  }

  @Throws(IOException::class)
  fun close() {
    // Once closed, the forwarding loop's isOpen check stops it from accepting again.
    agentIpc.close()
  }
}
