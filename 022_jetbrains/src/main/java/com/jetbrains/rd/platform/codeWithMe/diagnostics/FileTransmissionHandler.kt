/*
 * Transfers files in both directions over an rd protocol model. A caller first registers either an
 * outgoing file or a wanted incoming one, keyed by request. When the model's sessions map gets an
 * entry for that request, the registration is removed and bytes are streamed as chunks: the plain
 * path if experimentalMode is off, the experimental path if it is on. The plain path sends one
 * chunk per ack. The experimental path sends packets on a single IO thread and pauses while
 * unacknowledged bytes exceed ackSize. Callers learn of completion, failure or cancellation
 * through CompletableFutures, and received data lands in a temp file. Log texts come from a string
 * table in the companion object, decoded and cached on first use.
 */
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.remoteDev.util.onTerminationOrNowSafe
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.ide.model.FileTransmissionChunk
import com.jetbrains.rd.ide.model.FileTransmissionModel
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.FileTransmissionSession
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.util.RdDefaultErrorLoggerHolder
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rd.util.threading.asRdScheduler
import com.jetbrains.rdserver.clipboard.sanitiseRemoteFileNameSegment
import kotlinx.coroutines.future.await
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

private val LOG = Logger.getInstance(FileTransmissionHandler::class.java)

/**
 * The constructor lifetime bounds the sessions view set up in init and the remote call made by
 * fetchFile.
 */
class FileTransmissionHandler(private val lifetime: Lifetime, private val transmissionModel: FileTransmissionModel) : FileTransmission {
  // Holds futures put here by receiveFileAsync until their session appears or
  // cleanUpTransmissionMetadata drops them; a second call with an equal request replaces the first
  // future.
  private val filesToReceive = ConcurrentHashMap<FileTransmissionRequest, CompletableFuture<File>>()
  // Holds sendFileAsync registrations; no session is created here, so the entry must exist before
  // the peer adds the session, or the view logs an error and ignores it.
  private val filesToSend = ConcurrentHashMap<FileTransmissionRequest, Pair<File, CompletableFuture<Unit>>>()

  /** Single background thread for file IO. */
  private val ioScheduler by lazy {
    // Core size 0, at most one thread and a one-minute keep-alive: the thread starts on demand and
    // exits when idle. All queued tasks run one at a time in submission order, and the
    // experimental send and receive paths depend on that order. It is lazy, so it is built only
    // when the experimental paths use it.
    ThreadPoolExecutor(0, 1, 1L, TimeUnit.MINUTES, LinkedBlockingQueue()).asRdScheduler(ExecutionOrder.Sequential)
  }

  init {
    // The view runs once for each key added to sessions. It passes a lifetime that ends when the
    // key is removed or the handler lifetime ends. Pending receives are checked first, so a
    // request registered both ways is treated as a receive.
    transmissionModel.sessions.view(lifetime) { sessionLt, request, session ->
      val future = filesToReceive.remove(request)
      if (future != null) {
        if (isExperimentalMode) {
          handleReceiveExperimental(sessionLt, session, request, future)
        } else {
          handleReceive(sessionLt, session, request, future)
        }
        return@view
      }

      // A session that matches neither map is logged and left alone; no handler is attached to it.
      val (file, onFileSent) = filesToSend.remove(request) ?: run {
        LOG.error(decryptString(-1158134520 - 26640, -1158134520 + -(-22967).toChar().code, 135801412762526L.toInt()) + request.name +
                  decryptString(-1158134520 - 26637, 1158134520 + (-15375).toChar().code, 135801412762526L.toInt()) + request.uuid)
        return@view
      }
      if (isExperimentalMode) {
        handleSendExperimental(sessionLt, session, file, onFileSent)
      } else {
        handleSend(sessionLt, session, request, file, onFileSent)
      }
    }
  }

  // These getters are read each time a session starts, so model changes apply to the next transfer
  // only.
  private val isExperimentalMode get() = transmissionModel.experimentalMode.valueOrNull == true
  // With no value set, 512 KiB gives 524288 bytes; a value of 2000 is clamped to 1024, giving
  // 1048576.
  private val chunkSize get() = (transmissionModel.chunkSizeKB.valueOrNull ?: 512).coerceIn(1, 1024) * 1024
  private val packetSize get() = (transmissionModel.packetSizeKB.valueOrNull ?: 16).coerceIn(1, 1024) * 1024
  // A value of 64 is raised to 128, giving 131072 bytes. The result is a Long so it compares
  // directly with the long byte counters.
  private val ackSize get() = (transmissionModel.ackSizeKB.valueOrNull ?: 1024).coerceIn(128, 16384) * 1024L

  // Plain sender. It opens the file, sends the first chunk at once, then sends one more chunk per
  // ack from the receiver. On EOF or on any error it sends a final chunk with eof set.
  private fun handleSend(sessionLt: Lifetime, session: FileTransmissionSession, request: FileTransmissionRequest, fileToSend: File, onFileSent: CompletableFuture<Unit>) {
    // Any Throwable closes the stream and sends an empty eof chunk whose error text is the
    // exception class and message. It then fails onFileSent and returns null so the caller stops.
    fun <R> catchAndTerminateSession(block: () -> R, closeStream: () -> Unit): R? {
      try {
        return block()
      }
      catch (e: Throwable) {
        closeStream()
        session.chunk.fire(FileTransmissionChunk(ByteArray(0), true,
          "${e.javaClass.name}${decryptString(-1989511530 + -(-1304).toChar().code, 1989642600 - (-27538).toChar().code, 85158621945034L.toInt())}${e.message}"))
        onFileSent.completeExceptionally(e)
      }
      return null
    }

    // If opening fails there is no stream to close yet. A stream that opens is tied to sessionLt
    // so it is closed if the session ends early.
    val stream = catchAndTerminateSession(block = {
      val stream = FileInputStream(fileToSend)
      sessionLt.onTermination(stream)
      stream
    }, closeStream = {}) ?: return

    // One buffer is reused for every read; copyOf below is needed because the fired chunk must not
    // share an array that the next read overwrites.
    val buffer = ByteArray(chunkSize)
    // Returns true when a data chunk was sent and more may follow; returns false at EOF or after a
    // failure, which ends the ack loop.
    fun sendNext(): Boolean = catchAndTerminateSession(block = read@{
      val bufferLength = stream.read(buffer)
      if (bufferLength < 0) {
        // End marker: empty bytes, eof true, no error; the receiver completes its future on it.
        session.chunk.fire(FileTransmissionChunk(ByteArray(0), true, null))
        try {
          stream.close()
        }
        catch (e: Throwable) {
          RdDefaultErrorLoggerHolder.defaultErrorLogger.error(
            decryptString(-2030143230 - -(-31656).toChar().code, 2030143230 - 30723, 20188611123769L.toInt()) + "${e.javaClass.name} ${e.message}", e)
        }
        onFileSent.complete(Unit)
        return@read false
      }

      session.chunk.fire(FileTransmissionChunk(buffer.copyOf(bufferLength), false, null))
      true
    }, closeStream = {
      try {
        stream.close()
      }
      catch (e: Throwable) {
        RdDefaultErrorLoggerHolder.defaultErrorLogger.error(
          decryptString(-794284200 - -26044, -794284200 - -(-15671).toChar().code, 135144646701685L.toInt()) + "${e.javaClass.name} ${e.message}", e)
      }
    }) ?: false

    // An empty file sends the end marker on this first call, so no ack listener is registered.
    if (sendNext()) {
      /** Back pressure: one chunk per ack. */
      session.ack.advise(sessionLt) {
        sendNext()
      }
    }

    sessionLt.onTermination {
      LOG.debug(decryptString(-1147779990 - 31488, 1147779990 + 30146, 108236323008053L.toInt()) + request +
                decryptString(-1147779990 - 31487, 1147779990 + (-32137).toChar().code, 108236323008053L.toInt()) + fileToSend)
    }
  }

  // Plain receiver. It writes chunks to a temp file on the protocol's background scheduler and
  // acks each data chunk. On eof it completes or fails the future and removes the session, whose
  // termination closes the stream.
  private fun handleReceive(sessionLt: Lifetime, session: FileTransmissionSession, request: FileTransmissionRequest, onFileReceived: CompletableFuture<File>) {
    val tempFile = FileUtil.createTempFile(sanitiseFileName(request.name),
                                           decryptString(1580179920 - 17220, -1580179920 - -11582, 131719637187057L.toInt()), true)
    val stream = FileOutputStream(tempFile)

    session
      .chunk
      .adviseOn(sessionLt, session.protocolOrThrow.scheduler.asRdDispatcher.backgroundScheduler) label@ { chunk ->
        stream.write(chunk.bytes)

        // The ack goes out only after the write, so the sender reads its next chunk only once this
        // one is stored.
        if (!chunk.eof) {
          /** Back pressure: one chunk per ack. */
          session.ack.fire(Unit)
          return@label
        }

        val error = chunk.error
        LOG.debug(decryptString(-1421060940 - 2081, -1421060940 - 6929, 115795192196047L.toInt()) + error)
        // A null error means success and the temp file is handed over. Otherwise the file is
        // deleted off this thread and the future fails with the peer's error text.
        if (error == null) {
          onFileReceived.complete(tempFile)
        } else {
          // delete file asynchronously
          CompletableFuture.runAsync {
            try {
              tempFile.delete()
            }
            catch (e: Throwable) {
              RdDefaultErrorLoggerHolder.defaultErrorLogger.error(
                decryptString(-378923370 + -(-32166).toChar().code, -378923370 - 9101, 125451320816477L.toInt()) + "${e.javaClass.name} ${e.message}", e)
            }
          }
          onFileReceived.completeExceptionally(IllegalStateException(
            decryptString(-1421060940 - 2080, 1421060940 + 1489, 115795192196047L.toInt()) + error))
        }

        // Removing the key ends sessionLt, which runs the termination block below. The removal is
        // done through the protocol scheduler, where the sessions map is changed.
        transmissionModel.protocolOrThrow.scheduler.invokeOrQueue {
          transmissionModel.sessions.remove(request)
        }
      }

    // Runs at session end, or at once if the session has already ended. The CancellationException
    // only affects a future that has not completed yet.
    sessionLt.onTerminationOrNowSafe {
      LOG.debug(decryptString(393078930 - (-26942).toChar().code, -393078930 - -(-12917).toChar().code, 31100251223690L.toInt()) + request)
      try {
        stream.close()
      }
      catch (e: Throwable) {
        RdDefaultErrorLoggerHolder.defaultErrorLogger.error(
          decryptString(393078930 - (-26969).toChar().code, 393078930 - (-20044).toChar().code, 31100251223690L.toInt()) + "${e.javaClass.name} ${e.message}", e)
      }
      onFileReceived.completeExceptionally(CancellationException())
    }
  }

  // Registers an outgoing file and returns a future that completes once the plain or experimental
  // sender reaches EOF. The handleAsync stage only logs the outcome and its result is discarded;
  // callers get the original future.
  override fun sendFileAsync(file: File, request: FileTransmissionRequest): CompletableFuture<Unit> {
    LOG.info(decryptString(-1672322130 - -5077, -1672322130 - -2092, 27709456650490L.toInt()) + request.name + " " + request.uuid +
             decryptString(-1672322130 - -5076, 1672322130 - 4681, 27709456650490L.toInt()) + file +
             decryptString(-1672322130 - -5087, -1672322130 - 24594, 27709456650490L.toInt()))
    val future = CompletableFuture<Unit>().apply {
      handleAsync { _, e ->
        if (e == null)
          LOG.info(decryptString(1335996510 + (-128).toChar().code, 1335996510 + (-11248).toChar().code, 10725869406345L.toInt()) + request.name + " " + request.uuid +
                   decryptString(1335996510 + (-127).toChar().code, 1336127580 - (-5348).toChar().code, 10725869406345L.toInt()))
        else
          LOG.warn(decryptString(1335996510 + (-142).toChar().code, 1335996510 + (-12287).toChar().code, 10725869406345L.toInt()) + request.name + " " + request.uuid +
                   decryptString(1335996510 + (-141).toChar().code, -1336127580 - -(-9767).toChar().code, 10725869406345L.toInt()) + e.message, e)
      }
    }
    filesToSend[request] = file to future
    return future
  }

  // Registers the wanted file, then adds the session on the protocol scheduler. The future is put
  // into the map before the session is set, so the view finds it when it fires.
  override fun receiveFileAsync(request: FileTransmissionRequest): CompletableFuture<File> {
    LOG.info(decryptString(-158332560 - 9796, 158332560 + 22985, 129926897304665L.toInt()) + request.name +
             decryptString(-158332560 - 9795, -158332560 - 14389, 129926897304665L.toInt()))
    val future = CompletableFuture<File>().apply {
      handleAsync { file, e ->
        if (e == null)
          LOG.info(decryptString(644864400 + 11452, -644864400 + -(-28579).toChar().code, 137946404512031L.toInt()) + request.name + " " + request.uuid)
        else
          LOG.warn(decryptString(644864400 + 11450, -644864400 - 18023, 137946404512031L.toInt()) + request.name + " " + request.uuid +
                   decryptString(644864400 + 11451, 644864400 + 23707, 137946404512031L.toInt()) + e.message, e)
      }
    }

    transmissionModel.protocolOrThrow.scheduler.invokeOrQueue {
      filesToReceive[request] = future
      transmissionModel.sessions[request] = FileTransmissionSession()
    }
    return future
  }

  /** Returns null when the transfer is cancelled, after cleaning up its session. */
  suspend fun receiveFileAsyncCancellable(request: FileTransmissionRequest): File? {
    return try {
      receiveFileAsync(request).await()
    } catch (ce: CancellationException) {
      cleanUpTransmissionMetadata(request)
      null
    }
  }

  // Asks the peer for a file by path; a null request means the peer offered none. Success or
  // failure, the metadata is cleaned afterwards, and any failure gives null.
  override suspend fun fetchFile(remoteFileSystemIndependentPath: String): File? {
    val request = transmissionModel.fetchFile.startSuspending(lifetime, remoteFileSystemIndependentPath)
    if (request == null) {
      thisLogger().warn(decryptString(-2059765050 - 1146, -2059765050 - 6868, 40727115075873L.toInt()) + remoteFileSystemIndependentPath +
                        decryptString(-2059765050 - 1145, 2059765050 + 16629, 40727115075873L.toInt()))
      return null
    }
    return runCatching {
      receiveFileAsync(request).await()
    }.onFailure { e ->
      thisLogger().debug(decryptString(-2059765050 - 1142, -2059765050 - 13903, 40727115075873L.toInt()) + remoteFileSystemIndependentPath, e)
      cleanUpTransmissionMetadata(request)
    }.onSuccess { file ->
      thisLogger().debug(decryptString(-2059765050 - 1144, 2059765050 + 19696, 40727115075873L.toInt()) + remoteFileSystemIndependentPath +
                         decryptString(-2059765050 - 1143, 2059765050 + 26524, 40727115075873L.toInt()) + file)
      cleanUpTransmissionMetadata(request)
    }.getOrNull()
  }

  // Ends the session by removing its key and drops any pending receive future; keys that are
  // already absent are left as they are.
  private fun cleanUpTransmissionMetadata(request: FileTransmissionRequest) {
    transmissionModel.protocolOrThrow.scheduler.invokeOrQueue {
      transmissionModel.sessions.remove(request)
    }
    filesToReceive.remove(request)
  }

  // Experimental sender. Packets of packetSize are read on ioScheduler, one task per packet, and
  // the check for the next packet runs on the EDT. Sending pauses while sent minus acknowledged
  // bytes exceeds ackSize.
  private fun handleSendExperimental(sessionLt: Lifetime, session: FileTransmissionSession, fileToSend: File, onFileSent: CompletableFuture<Unit>) {
    // Only IOException is caught. It sends an empty chunk with eof false and the error text; the
    // experimental receiver treats empty bytes as the end, whatever the eof flag says.
    fun <R> catchAndTerminateSession(block: () -> R): R? {
      try {
        return block()
      }
      catch (e: IOException) {
        session.chunk.fire(FileTransmissionChunk(ByteArray(0), false, e.toString()))
        onFileSent.completeExceptionally(e)
      }
      return null
    }

    val inputStream = catchAndTerminateSession {
      FileInputStream(fileToSend)
    } ?: return

    sessionLt.onTermination(inputStream)

    val buffer = ByteArray(packetSize)
    // sentLength is changed on the IO thread and read on the EDT. ackPending records whether the
    // last check stopped sending, so the ack listener knows to restart it.
    var sentLength = 0L
    var ackPending = false

    fun sendPacket(): Boolean = catchAndTerminateSession read@{
      val bufferLength = inputStream.read(buffer)
      if (bufferLength < 0) {
        // As in the failure case, empty bytes mark the end; eof stays false.
        session.chunk.fire(FileTransmissionChunk(ByteArray(0), false, null))
        onFileSent.complete(Unit)
        return@read false
      }

      session.chunk.fire(FileTransmissionChunk(buffer.copyOf(bufferLength), false, null))
      sentLength += bufferLength
      true
    } ?: false

    fun sendPacketIfPossible() {
      // Example with ackSize 1048576: if 1179648 bytes are sent and 0 acked, the difference
      // exceeds ackSize and sending pauses. Once ackLength reaches 524288, the difference is
      // 655360 and sending resumes. Because the check runs before each read, up to about one extra
      // packet beyond ackSize can be in flight.
      ackPending = sentLength - session.ackLength.valueOrDefault(0L) > ackSize
      if (!ackPending) {
        // Only one packet is queued per check; the next check is posted after that packet is sent,
        // so packets never pile up in the queue.
        ioScheduler.queue {
          val sent = sendPacket()
          if (sent) {
            // check again on the EDT whether the next packet may be sent
            SwingUtilities.invokeLater {
              sendPacketIfPossible()
            }
          }
          else {
            // Reached at EOF or after a failed read, so the stream is closed here as well as at
            // session end.
            try {
              inputStream.close()
            }
            catch (e: Throwable) {
              RdDefaultErrorLoggerHolder.defaultErrorLogger.error(
                decryptString(254406870 - 25240, 254406870 - 1995, 37104476875103L.toInt()) + "${e.javaClass.name} ${e.message}", e)
            }
          }
        }
      }
    }

    // Acks only restart sending when it is paused; while ackPending is false, the EDT loop keeps
    // going by itself.
    session.ackLength.advise(sessionLt) {
      if (ackPending) {
        sendPacketIfPossible()
      }
    }
    sendPacketIfPossible()
  }

  // Uses queue rather than invokeOrQueue, so the removal is always deferred to the protocol
  // scheduler and never runs inline.
  private fun FileTransmissionRequest.terminateSession() {
    transmissionModel.protocolOrThrow.scheduler.queue {
      transmissionModel.sessions.remove(this)
    }
  }

  // Experimental receiver. Chunks are written on ioScheduler and progress is reported through
  // ackLength. An empty chunk ends the transfer, and IO failures end the session through
  // catchAndReportFailure.
  private fun handleReceiveExperimental(sessionLt: Lifetime, session: FileTransmissionSession, request: FileTransmissionRequest, onFileReceived: CompletableFuture<File>) {
    val file = catchAndReportFailure(request, onFileReceived) {
      FileUtil.createTempFile(sanitiseFileName(request.name),
                              decryptString(-1957137240 - -(-5821).toChar().code, -1957137240 - -(-17085).toChar().code, 21627498216122L.toInt()), true)
    } ?: return

    val stream = catchAndReportFailure(request, onFileReceived) {
      FileOutputStream(file)
    } ?: return

    // when the session ends (cancelled, ended early, or a write failed), close the stream and fail the
    // future if still pending; queued on the IO thread so a chunk being handled finishes first
    sessionLt.onTerminationOrNowSafe {
      ioScheduler.queue {
        onFileReceived.completeExceptionally(CancellationException())
        stream.close()
      }
    }

    // Touched only by chunk handlers on the single IO thread.
    var bytesWritten = 0L

    session
      .chunk
      .adviseOn(sessionLt, ioScheduler) { chunk ->
        val bytes = chunk.bytes

        // Empty bytes mean end of transfer. The stream is closed before the future completes, so
        // the file is fully written when callers see it. The later termination task closes it
        // again and finds the future already done.
        if (bytes.isEmpty()) {
          catchAndReportFailure(request, onFileReceived) {
            stream.close()
          } ?: return@adviseOn
          request.terminateSession()

          val error = chunk.error
          if (error == null) {
            onFileReceived.complete(file)
          } else {
            try {
              file.delete()
            }
            catch (e: Throwable) {
              RdDefaultErrorLoggerHolder.defaultErrorLogger.error(
                decryptString(-898222710 - 1504, -898222710 - -4885, 45109143292107L.toInt()) + "${e.javaClass.name} ${e.message}", e)
            }
            onFileReceived.completeExceptionally(IllegalStateException(
              decryptString(-898222710 - 1542, -898222710 - -16642, 45109143292107L.toInt()) + error))
          }
          return@adviseOn
        }

        catchAndReportFailure(request, onFileReceived) {
          stream.write(bytes)
        } ?: return@adviseOn
        bytesWritten += bytes.size
        // Acks after each half of ackSize. With ackSize 1048576 and 16 KiB packets, ackLength is
        // set after 32 packets (524288 bytes), so the sender usually resumes before it hits its
        // limit.
        if (bytesWritten - session.ackLength.valueOrDefault(0L) >= ackSize / 2) {
          session.ackLength.set(bytesWritten)
        }
      }
  }

  // Only IOException is caught: the session is ended and the future failed. R is non-null, so a
  // null result clearly means failure and the caller returns.
  private inline fun <R : Any> catchAndReportFailure(
    request: FileTransmissionRequest,
    onFileReceived: CompletableFuture<File>,
    block: () -> R,
  ): R? {
    try {
      return block()
    }
    catch (e: IOException) {
      request.terminateSession()
      onFileReceived.completeExceptionally(e)
    }
    return null
  }

  // Sanitises the base name and the extension separately and joins them with no separator between
  // them; the result serves as the temp-file prefix.
  private fun sanitiseFileName(receivedFileName: String): String {
    val nameWithoutExt = FileUtilRt.getNameWithoutExtension(receivedFileName)
    val ext  = FileUtilRt.getExtension(receivedFileName)
    return sanitiseRemoteFileNameSegment(nameWithoutExt) + sanitiseRemoteFileNameSegment(ext)
  }

  companion object {
    // Encrypted string table, decoded on first use by decryptString
    private val encryptedStrings: Array<String?>
    /**
     * One cache slot per table entry, filled by decryptString on first request.
     */
    private val decryptedStrings: Array<String?>

    /**
     * Each blob is split into segments. The first segment has the given length, and each later
     * length is read from the character just before that segment. Each character is XORed with
     * mask XOR a key chosen by position modulo 7, and the result fills the next of the 49 slots.
     */
    init {
      val strings = arrayOfNulls<String>(49)
      var count = 0
      // each blob is a sequence of length-prefixed segments, masked per character
      for ((blob, firstLength, mask) in listOf(Triple("", 8, 110), Triple("", 5, 56))) {
        var length = firstLength
        var offset = 0
        while (true) {
          val chars = blob.substring(offset, offset + length).toCharArray()
          var index = 0
          do {
            val segmentKey = when (index % 7) {
              0 -> 57; 1 -> 11; 2 -> 4; 3 -> 106; 4 -> 69; 5 -> 67
              else -> 58
            }
            chars[index] = (chars[index].code xor (mask xor segmentKey)).toChar()
            index++
          } while (index < chars.size)
          strings[count++] = String(chars).intern()
          offset += length
          if (offset >= blob.length) break
          length = blob[offset].code
          offset++
        }
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(49)
    }

    /**
     * The slot is index XOR seed XOR 0x677f, kept to 16 bits, and a cached result is returned at
     * once. Otherwise a shift is looked up from the low byte of the first character. Separate
     * running keys for even and odd positions come from the low two bytes of key XOR seed, each
     * minus shift modulo 256. After each character its key is rotated right by 3 within 8 bits and
     * XORed with the decoded character. The decoded text is interned and cached.
     */
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      val slot = (index xor seed xor 0x677f) and 0xffff
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      val shift = when (chars[0].code and 0xff) {
        0 -> 250; 1 -> 155; 2 -> 147; 3 -> 22; 4 -> 220; 5 -> 92; 6 -> 100; 7 -> 195
        8 -> 120; 9 -> 42; 10 -> 27; 11 -> 122; 12 -> 191; 13 -> 146; 14 -> 166; 15 -> 137
        16 -> 64; 17 -> 179; 18 -> 203; 19 -> 202; 20 -> 58; 21 -> 79; 22 -> 214; 23 -> 148
        24 -> 99; 25 -> 222; 26 -> 97; 27 -> 173; 28 -> 161; 29 -> 181; 30 -> 51; 31 -> 231
        32 -> 116; 33 -> 144; 34 -> 62; 35 -> 61; 36 -> 118; 37 -> 197; 38 -> 232; 39 -> 253
        40 -> 57; 41 -> 192; 42 -> 242; 43 -> 212; 44 -> 186; 45 -> 106; 46 -> 223; 47 -> 48
        48 -> 205; 49 -> 199; 50 -> 188; 51 -> 71; 52 -> 89; 53 -> 111; 54 -> 53; 55 -> 10
        56 -> 63; 57 -> 227; 58 -> 23; 59 -> 194; 60 -> 138; 61 -> 126; 62 -> 254; 63 -> 159
        64 -> 81; 65 -> 59; 66 -> 12; 67 -> 142; 68 -> 241; 69 -> 83; 70 -> 190; 71 -> 201
        72 -> 37; 73 -> 113; 74 -> 40; 75 -> 20; 76 -> 226; 77 -> 60; 78 -> 251; 79 -> 129
        80 -> 110; 81 -> 224; 82 -> 133; 83 -> 169; 84 -> 65; 85 -> 26; 86 -> 200; 87 -> 209
        88 -> 151; 89 -> 102; 90 -> 233; 91 -> 156; 92 -> 119; 93 -> 125; 94 -> 98; 95 -> 68
        96 -> 176; 97 -> 175; 98 -> 149; 99 -> 167; 100 -> 19; 101 -> 90; 102 -> 162; 103 -> 237
        104 -> 217; 105 -> 5; 106 -> 132; 107 -> 208; 108 -> 7; 109 -> 103; 110 -> 75; 111 -> 87
        112 -> 153; 113 -> 93; 114 -> 25; 115 -> 67; 116 -> 228; 117 -> 17; 118 -> 238; 119 -> 8
        120 -> 219; 121 -> 101; 122 -> 168; 123 -> 55; 124 -> 95; 125 -> 221; 126 -> 73; 127 -> 14
        128 -> 229; 129 -> 134; 130 -> 33; 131 -> 24; 132 -> 114; 133 -> 66; 134 -> 15; 135 -> 39
        136 -> 21; 137 -> 104; 138 -> 78; 139 -> 177; 140 -> 172; 141 -> 30; 142 -> 82; 143 -> 130
        144 -> 164; 145 -> 127; 146 -> 206; 147 -> 46; 148 -> 45; 149 -> 150; 150 -> 198; 151 -> 94
        152 -> 141; 153 -> 182; 154 -> 244; 155 -> 136; 156 -> 121; 157 -> 50; 158 -> 236; 159 -> 56
        160 -> 85; 161 -> 180; 162 -> 252; 163 -> 128; 164 -> 247; 165 -> 52; 166 -> 183; 167 -> 249
        168 -> 11; 169 -> 74; 170 -> 160; 171 -> 44; 172 -> 32; 173 -> 109; 174 -> 9; 175 -> 154
        176 -> 230; 177 -> 105; 178 -> 91; 179 -> 158; 180 -> 140; 181 -> 240; 182 -> 88; 183 -> 189
        184 -> 165; 185 -> 157; 186 -> 69; 187 -> 2; 188 -> 145; 189 -> 49; 190 -> 135; 191 -> 54
        192 -> 16; 193 -> 124; 194 -> 13; 195 -> 216; 196 -> 43; 197 -> 123; 198 -> 29; 199 -> 4
        200 -> 38; 201 -> 210; 202 -> 18; 203 -> 0; 204 -> 139; 205 -> 171; 206 -> 86; 207 -> 204
        208 -> 163; 209 -> 211; 210 -> 112; 211 -> 196; 212 -> 1; 213 -> 218; 214 -> 143; 215 -> 255
        216 -> 245; 217 -> 235; 218 -> 185; 219 -> 152; 220 -> 215; 221 -> 184; 222 -> 72; 223 -> 187
        224 -> 84; 225 -> 207; 226 -> 47; 227 -> 170; 228 -> 213; 229 -> 225; 230 -> 108; 231 -> 107
        232 -> 70; 233 -> 239; 234 -> 28; 235 -> 131; 236 -> 193; 237 -> 41; 238 -> 34; 239 -> 115
        240 -> 178; 241 -> 76; 242 -> 6; 243 -> 174; 244 -> 35; 245 -> 80; 246 -> 31; 247 -> 246
        248 -> 96; 249 -> 36; 250 -> 243; 251 -> 3; 252 -> 234; 253 -> 117; 254 -> 248
        else -> 77
      }
      val mixed = key xor seed
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decryptedStrings[slot] = decoded
      return decoded
    }
  }
}
