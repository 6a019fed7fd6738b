/*
 * Wraps an already created SocketChannel as a Connection, exposing the socket itself as
 * byteChannel and reporting its life through the connected property. The constructor requires an
 * open socket, logs every state change of connected, and starts pumpLoop on Dispatchers.IO under
 * the given lifetime, with closeSocket as the callback for termination. pumpLoop finishes the
 * connect, polls until the socket is connected, publishes ConnectedEvent, then polls until it
 * disconnects and publishes ClosedEvent; failures are published through setFailure instead. Log
 * texts and the name prefix come from decode, which reads a companion table built once in the
 * static initializer and caches each decoded entry.
 */
package com.jetbrains.rd.platform.codeWithMe.coroutines

import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.platform.codeWithMe.events.ActiveState
import com.jetbrains.rd.platform.codeWithMe.events.ClosedEvent
import com.jetbrains.rd.platform.codeWithMe.events.ConnectedEvent
import com.jetbrains.rd.platform.codeWithMe.events.LockedProperty
import com.jetbrains.rd.platform.codeWithMe.settings.connection.ConnectionSettings
import com.jetbrains.rd.platform.codeWithMe.util.launchAndJoinOnTerminationWithSoftCancellation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseWithPrev
import java.io.IOException
import java.nio.channels.ByteChannel
import java.nio.channels.SocketChannel
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runInterruptible

class ChannelConnection(lifetime: Lifetime, name: String, private val socket: SocketChannel) : Connection {

    /**
     * The name is a decoded prefix followed by the constructor's name argument; every log line
     * below starts with it.
     */
    override val name: String = decode(-1875554033, 1875567454, 138502229817478L.toInt()) + name + ""
    override val connected: LockedProperty = LockedProperty()
    /**
     * Callers read and write the socket directly through this, so closing the socket in
     * closeSocket also ends their I/O.
     */
    override val byteChannel: ByteChannel = socket

    init {
        // Construction fails with IllegalArgumentException when the socket is already closed; the
        // message lambda runs only in that case.
        require(socket.isOpen) {
            this.name + decode(-1875554040, 1875557272, 138502229817478L.toInt()) + this.javaClass.simpleName +
                decode(-1875554039, -1875559084, 138502229817478L.toInt())
        }
        // adviseWithPrev supplies the previous value, which is absent on the first call, and the
        // new one, so each transition is logged at info level for as long as the lifetime lives.
        connected.adviseWithPrev(lifetime) { old, new ->
            LoggerHolder.getLog().info(formatStateChange(old.asNullable, new))
        }
        // The launched coroutine is bound to the lifetime; the configured delay and closeSocket go
        // to the helper, and closeSocket receives the launched Job.
        lifetime.launchAndJoinOnTerminationWithSoftCancellation(
            decode(-1875554038, 1875573124, 138502229817478L.toInt()),
            ConnectionSettings.DelayBeforeForceClosingOnTermination.setting().value(),
            { job: Job -> closeSocket(job) },
            Dispatchers.IO
        ) { pumpLoop() }
    }

    // Finishes connecting, waits until the socket is connected, then watches it until it disconnects.
    private suspend fun pumpLoop() {
        // The short interval is used only while waiting for the connect to complete; the longer
        // one is for watching an established connection.
        val connectPollDelay = 10.milliseconds
        val pollDelay = 50.milliseconds
        try {
            LoggerHolder.getLog().debug { name + decode(1020363005, -1020368165, 12155777821040L.toInt()) }
            try {
                LoggerHolder.getLog().trace { name + decode(1020362994, -1020366571, 12155777821040L.toInt()) }
                // runInterruptible lets coroutine cancellation interrupt the blocking
                // finishConnect; every Throwable from it, cancellation included, is logged,
                // published as a failure, and ends the method without rethrowing.
                runInterruptible { socket.finishConnect() }
            }
            catch (e: Throwable) {
                LoggerHolder.getLog().warn(name + decode(1020362995, -1020381901, 12155777821040L.toInt()), e)
                connected.setFailure(ActiveState(e))
                return
            }
            LoggerHolder.getLog().trace { name + decode(1020362992, -1020388533, 12155777821040L.toInt()) }
            // Polls every 10 ms; the loop also ends if the socket is closed meanwhile, for example
            // by closeSocket.
            while (!socket.isConnected && socket.isOpen) {
                delay(connectPollDelay)
            }
            // A socket closed before connecting is reported as a failure carrying a new
            // IOException, not as ClosedEvent.
            if (!socket.isOpen) {
                LoggerHolder.getLog().trace { name + decode(1020362993, -1020386706, 12155777821040L.toInt()) }
                connected.setFailure(ActiveState(IOException(decode(1020362998, -1020381983, 12155777821040L.toInt()))))
                return
            }
            LoggerHolder.getLog().debug { name + decode(1020362999, 1020392940, 12155777821040L.toInt()) }
            connected.set(ConnectedEvent)
            LoggerHolder.getLog().debug { name + decode(1020362996, -1020387831, 12155777821040L.toInt()) }
            // delay throws CancellationException when the job is cancelled; catching it here
            // publishes ClosedEvent before rethrowing, so observers see the connection closed on
            // cancellation as well as on a normal disconnect.
            try {
                while (socket.isConnected) {
                    delay(pollDelay)
                }
            }
            catch (e: Throwable) {
                LoggerHolder.getLog().debug { name + decode(1020362986, 1020393251, 12155777821040L.toInt()) }
                connected.set(ClosedEvent)
                throw e
            }
            LoggerHolder.getLog().debug { name + decode(1020362997, 1020373119, 12155777821040L.toInt()) }
            connected.set(ClosedEvent)
            LoggerHolder.getLog().debug { name + decode(1020362987, 1020363463, 12155777821040L.toInt()) }
        }
        catch (e: CancellationException) {
            // Rethrown so coroutine cancellation completes normally; kotlinx's
            // CancellationException is this same JVM class.
            LoggerHolder.getLog().debug { name + decode(1020362984, 1020365167, 12155777821040L.toInt()) }
            throw e
        }
        catch (e: Throwable) {
            // Any other error is logged with its message, published as a failure and not rethrown,
            // so the coroutine ends quietly.
            LoggerHolder.getLog().warn(name + decode(1020362985, 1020363109, 12155777821040L.toInt()) + e.message, e)
            connected.setFailure(ActiveState(e))
        }
    }

    /**
     * Cancels the pump job first so its polling loops stop, then closes the socket only if it is
     * still open.
     */
    private fun closeSocket(job: Job) {
        job.cancel()
        if (socket.isOpen) {
            val logger = LoggerHolder.getLog()
            try {
                socket.close()
            }
            catch (e: ProcessCanceledException) {
                // Cancellation types are passed on; any other error from close is logged at warn
                // level and swallowed.
                throw e
            }
            catch (e: CancellationException) {
                throw e
            }
            catch (e: Throwable) {
                logger.warn(null, e)
            }
        }
    }

    companion object {
        /**
         * Seven salts, applied cyclically by character position (index mod 7) when the table is
         * unpacked.
         */
        private val STRING_SALTS = intArrayOf(56, 30, 11, 117, 23, 44, 75)

        /**
         * 256 entries, indexed by the low byte of an entry's first character to get the shift
         * subtracted from both decode keys.
         */
        private val KEY_TABLE = intArrayOf(
            216, 69, 107, 31, 137, 123, 5, 43, 157, 100, 245, 142, 15, 239, 61, 192,
            68, 70, 115, 110, 60, 140, 227, 97, 36, 58, 3, 14, 197, 240, 143, 120,
            155, 196, 89, 138, 167, 174, 252, 119, 179, 78, 226, 44, 109, 63, 182, 150,
            48, 99, 28, 62, 151, 178, 50, 189, 208, 165, 237, 37, 251, 59, 153, 133,
            77, 131, 221, 236, 24, 127, 128, 210, 33, 234, 209, 103, 254, 88, 98, 198,
            228, 92, 51, 105, 144, 154, 38, 184, 125, 152, 19, 232, 161, 162, 47, 40,
            112, 172, 21, 74, 95, 145, 207, 30, 220, 4, 67, 54, 202, 86, 65, 22,
            241, 136, 81, 72, 90, 147, 160, 242, 87, 132, 177, 111, 248, 194, 180, 23,
            0, 186, 215, 45, 235, 206, 230, 117, 113, 121, 181, 66, 35, 2, 6, 25,
            217, 27, 203, 158, 211, 187, 104, 106, 130, 129, 249, 16, 222, 204, 148, 52,
            246, 213, 116, 56, 39, 9, 253, 225, 93, 53, 244, 94, 79, 41, 173, 91,
            171, 229, 11, 34, 200, 212, 224, 176, 199, 201, 26, 126, 46, 166, 159, 195,
            73, 183, 175, 243, 42, 64, 163, 169, 102, 20, 193, 122, 141, 101, 71, 168,
            75, 7, 12, 139, 146, 188, 134, 1, 190, 32, 164, 83, 233, 135, 76, 118,
            185, 255, 250, 82, 80, 29, 84, 13, 57, 214, 49, 114, 223, 85, 247, 205,
            219, 17, 170, 96, 10, 231, 124, 8, 191, 156, 238, 18, 108, 55, 218, 149
        )

        /**
         * Both arrays hold 24 slots; decodedStrings starts empty and is filled lazily by decode.
         */
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        // Splits the packed data into length-prefixed chunks and unmasks each chunk.
        init {
            // Each chunk's characters are XORed with the current key XOR a cycled salt; the
            // character after a chunk gives the next chunk's length, and when the first part runs
            // out the loop restarts once on a second part with key 121 and an initial length of 7.
            val strings = arrayOfNulls<String>(24)
            var count = 0
            var data = ""
            var dataLength = "".length
            var chunkLength = 8
            var position = -1
            var key = 127
            var lastPart = false
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    chars[index] = (chars[index].code xor (key xor STRING_SALTS[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += chunkLength
                if (position < dataLength) {
                    chunkLength = data[position].code
                    continue
                }
                if (lastPart) {
                    break
                }
                data = ""
                dataLength = "".length
                chunkLength = 7
                position = -1
                key = 121
                lastPart = true
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(24)
        }

        // Decodes and caches the table entry selected by id and salt.
        private fun decode(id: Int, seed: Int, salt: Int): String {
            // Only the low 16 bits count; the result must fall within 0..23 or the array access
            // throws.
            val slot = (id xor salt xor 0x298a) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                val shift = KEY_TABLE[chars[0].code and 0xff]
                val mixed = seed xor salt
                // Each key is one byte of seed xor salt minus the shift, wrapped into 0..255.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate keys; after each character its key is
                // rotated right by 3 within a byte and XORed with the decoded character, e.g. key
                // 1 rotates to 32, and with decoded character 65 the next key is 97.
                for (index in chars.indices) {
                    if (index % 2 == 0) {
                        chars[index] = (chars[index].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
                    }
                    else {
                        chars[index] = (chars[index].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
                    }
                }
                // Cached, so each slot is decoded at most once and later calls return the same
                // interned string.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
