/*
 * Makes writes to a byte channel asynchronous while reads and isOpen go straight to the wrapped
 * channel. write copies the caller's bytes into a queue and returns at once. A daemon writer
 * thread, started in the constructor, drains that queue and sends batches to the wrapped channel
 * with gathering writes. The queue and the failure reference are shared by callers and the writer:
 * an error stored by recordFailure stops the writer loop and is thrown to the next caller of
 * write. When the lifetime terminates, a task on the application executor gives the writer up to
 * 500 ms to keep flushing and then interrupts it.
 */
package com.jetbrains.rd.platform.codeWithMe.channel

import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.platform.codeWithMe.coroutines.Named
import com.jetbrains.rd.platform.util.copyRemaining
import com.jetbrains.rd.util.RdDefaultErrorLoggerHolder
import com.jetbrains.rd.util.error
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ClosedChannelException
import java.nio.channels.GatheringByteChannel
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlin.time.Duration
import kotlin.time.DurationUnit
import tlschannel.NeedsWriteException

/**
 * Splits socket writes into a separate writer thread.
 */
internal class QueuedByteChannel<T>(private val lifetime: Lifetime, private val channelName: String, private val channel: T, private val flushDelay: Duration) : Named, ByteChannel where T : ByteChannel,T : GatheringByteChannel {
    /**
     * Used as the prefix of this instance's log messages, followed by the channel name.
     */
    override val name: String = decrypt(-2127003960 + -(-29027).toChar().code, -2127003960 + -(-14734).toChar().code, 45619015570874L.toInt()) + channelName

    /**
     * LinkedBlockingQueue without a capacity, so the put in write does not wait for the writer
     * thread to catch up.
     */
    private val queue: BlockingQueue<ByteBuffer> = LinkedBlockingQueue()
    /**
     * Holds an error stored by recordFailure; while it is non-null, the writer loop stops and
     * write throws it.
     */
    private val failure = AtomicReference<Throwable?>()

    init {
        val key = 45619015570874L.toInt()
        // Priority 10 is Thread.MAX_PRIORITY, and as a daemon the thread does not keep the JVM
        // alive. The thread starts inside the constructor, so queue, failure and name must stay
        // declared above this block, or runWriter could see them uninitialized.
        val writerThread = thread(isDaemon = true, name = decrypt(-2127003960 + -(-29028).toChar().code, -2127003960 + -(-11827).toChar().code, key) + channelName, priority = 10) { runWriter(this) }
        // stopWriter hands the shutdown to the application executor, so lifetime termination does
        // not wait for the joins in joinAndInterrupt.
        lifetime.onTerminationIfAlive { stopWriter(this, writerThread) }
    }

    companion object {

        /**
         * Has 256 entries; decrypt indexes it by the low byte of an entry's first char to get a
         * shift that lowers both running keys.
         */
        private val KEY_TABLE = intArrayOf(
            192, 12, 240, 4, 213, 2, 76, 95, 21, 178, 149, 203, 22, 204, 51, 29,
            124, 166, 236, 108, 130, 27, 249, 36, 161, 247, 191, 17, 9, 237, 107, 96,
            85, 133, 147, 13, 56, 223, 40, 243, 157, 225, 43, 46, 63, 44, 245, 175,
            127, 180, 73, 173, 253, 1, 93, 255, 185, 71, 254, 194, 18, 19, 48, 242,
            70, 77, 174, 117, 86, 122, 160, 201, 155, 6, 61, 38, 87, 28, 128, 218,
            114, 34, 141, 199, 97, 121, 187, 230, 198, 227, 235, 75, 231, 209, 68, 37,
            170, 212, 112, 136, 110, 207, 205, 42, 146, 7, 100, 74, 33, 94, 226, 142,
            91, 158, 217, 176, 125, 156, 8, 16, 238, 169, 152, 154, 232, 134, 148, 123,
            179, 41, 89, 30, 67, 138, 208, 69, 60, 31, 150, 53, 99, 168, 105, 92,
            228, 45, 90, 23, 11, 197, 35, 135, 14, 151, 59, 24, 167, 241, 183, 164,
            214, 106, 15, 229, 239, 109, 202, 250, 186, 182, 98, 221, 171, 65, 143, 5,
            200, 39, 72, 0, 103, 189, 10, 131, 216, 3, 244, 165, 62, 190, 139, 101,
            206, 66, 188, 215, 222, 181, 177, 246, 115, 193, 82, 79, 137, 49, 78, 144,
            252, 50, 88, 32, 220, 118, 159, 57, 163, 84, 248, 196, 162, 184, 233, 224,
            64, 55, 47, 126, 104, 83, 172, 153, 25, 111, 132, 54, 195, 211, 210, 58,
            116, 234, 102, 145, 120, 129, 20, 52, 251, 81, 219, 119, 26, 80, 113, 140
        )

        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        // Splits the two encoded blobs into the string table, each segment prefixed by its length.
        init {
            val masks = intArrayOf(120, 4, 7, 2, 13, 122, 106)
            val table = arrayOfNulls<String>(32)
            var count = 0
            var data = ""
            var dataLength = data.length
            var segmentLength = 8
            var blobKey = 127
            var secondBlob = false
            var pos = -1
            while (true) {
                pos++
                val chars = data.substring(pos, pos + segmentLength).toCharArray()
                var j = 0
                do {
                    // Each char is XORed with blobKey combined with a mask picked by position
                    // modulo 7, so the two blobs, with keys 127 and 81, use different masks.
                    chars[j] = (chars[j].code xor (blobKey xor masks[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                // count grows by one per segment; the table has 32 slots, the same size as
                // decryptedStrings.
                table[count++] = String(chars).intern()
                pos += segmentLength
                if (pos < dataLength) {
                    // The char right after a segment gives the next segment's length; pos stays on
                    // it and the pos++ at the top of the loop skips it.
                    segmentLength = data[pos].code
                    continue
                }
                if (secondBlob) {
                    break
                }
                // When the first blob is used up, the same loop restarts on the second blob with
                // starting length '7'.code (55) and key 81; secondBlob makes the next end of data
                // stop the loop.
                data = ""
                dataLength = data.length
                segmentLength = '7'.code
                blobKey = 81
                pos = -1
                secondBlob = true
            }
            encryptedStrings = table
            decryptedStrings = arrayOfNulls(32)
        }

        // Decodes one entry of the string table on first use and caches it.
        private fun decrypt(id: Int, seed: Int, key: Int): String {
            // Folds id, key and a fixed constant into an index; the and 0xffff keeps it
            // non-negative.
            val index = (id xor key xor 0x2592) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                val shift = KEY_TABLE[chars[0].code and 0xff]
                val mixed = seed xor key
                // Even positions start from the low byte of seed xor key and odd positions from
                // its second byte, each lowered by shift and wrapped into 0..255; for example 10
                // with shift 20 gives -10, then 246.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // The next even key is the current key rotated right by 3 bits within a
                        // byte, XORed with the char just decoded; for key 1 the rotation gives 32.
                        // Each char therefore depends on all earlier chars of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                // Cached, so each index is decoded only on its first call and later calls return
                // the stored string.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }

        private fun <T> runWriter(queuedChannel: QueuedByteChannel<T>) where T : ByteChannel,T : GatheringByteChannel {
            val key = 87432522192390L.toInt()
            SessionLoggerHolder.logger.debug(decrypt(-127006830 + -(-27633).toChar().code, -127006830 + -(-12163).toChar().code, key) + queuedChannel.channelName + decrypt(-127006830 + -(-27642).toChar().code, 127006830 + (-10842).toChar().code, key))

            try {
                while (true) {
                    var f = queuedChannel.failure.get()
                    if (f != null)
                        break
                    if (Thread.currentThread().isInterrupted)
                        break

                    if (SessionLoggerHolder.logger.isTraceEnabled())
                        SessionLoggerHolder.logger.trace(queuedChannel.name + decrypt(-127006830 + -(-27643).toChar().code, -127006830 + -(-7094).toChar().code, key))
                    // Waits at most one second, so the loop rechecks failure and the interrupt
                    // flag even when nothing is written; on timeout buffer is null and
                    // writeBuffers just drains whatever is queued.
                    val buffer = queuedChannel.queue.poll(1000, TimeUnit.MILLISECONDS)
                    if (SessionLoggerHolder.logger.isTraceEnabled())
                        SessionLoggerHolder.logger.trace(queuedChannel.name + decrypt(-127006830 + -(-27644).toChar().code, -127006830 + -(-11825).toChar().code, key) + queuedChannel.queue.size)

                    // Sleeping flushDelay after the wait lets later writes pile up so one
                    // gathering write sends them. With a 5 ms delay, three writes arriving within
                    // those 5 ms go out together. The sleep also follows a timed-out poll, so an
                    // idle pass takes one second plus flushDelay.
                    Thread.sleep(queuedChannel.flushDelay.toLong(DurationUnit.MILLISECONDS))
                    queuedChannel.writeBuffers(buffer)

                    // Keeps draining while writes arrived during the last batch, stopping early
                    // once a failure is stored.
                    while (!queuedChannel.queue.isEmpty()) {
                        f = queuedChannel.failure.get()
                        if (f != null)
                            break

                        queuedChannel.writeBuffers(null)
                    }
                }
            } catch (e: InterruptedException) {
                // An InterruptedException from poll or sleep, as caused by joinAndInterrupt, is
                // the normal way the writer stops, so it is only logged at debug.
                if (SessionLoggerHolder.logger.isDebugEnabled())
                    SessionLoggerHolder.logger.debug(queuedChannel.name + decrypt(-127006830 + -(-27645).toChar().code, 127006830 + (-29071).toChar().code, key), null)
            } catch (e: Throwable) {
                // Any other error leaving the loop ends the writer thread; anything still queued
                // is not sent.
                SessionLoggerHolder.logger.error(queuedChannel.name + decrypt(-127006830 + -(-27638).toChar().code, 127006830 + (-1922).toChar().code, key) + e.message, e)
            }
            if (SessionLoggerHolder.logger.isDebugEnabled())
                SessionLoggerHolder.logger.debug(queuedChannel.name + decrypt(-127006830 + -(-27639).toChar().code, 127006830 + (-15762).toChar().code, key), null)
        }

        private fun <T> stopWriter(queuedChannel: QueuedByteChannel<T>,thread: Thread) where T : ByteChannel,T : GatheringByteChannel {
            queuedChannel.scheduleFlush(thread)
        }


        private fun joinAndInterrupt(flushThread: Thread,queuedChannel: QueuedByteChannel<*>) {
            val key = 137278029551643L.toInt()
            val defaultErrorLogger = RdDefaultErrorLoggerHolder.defaultErrorLogger

            try {
                // The writer loop never ends on its own, so the first join just gives it up to 500
                // ms to keep flushing. The interrupt then breaks poll or sleep, and the second
                // join waits up to 500 ms more. On an interruptible channel, an interrupt during a
                // blocking write closes it with ClosedByInterruptException, handled in
                // writeBuffers.
                flushThread.join(500)
                flushThread.interrupt()
                flushThread.join(500)

                // If the thread is still alive after both joins, it is only reported; it keeps
                // running as a daemon.
                if (flushThread.isAlive()) {
                    SessionLoggerHolder.logger.warn(queuedChannel.name + decrypt(-2010089520 - 31289, 2010089520 + 30688, key))
                }
            } catch (e: Throwable) {
                defaultErrorLogger.error(decrypt(-2010089520 - 31290, 2010089520 + (-7866).toChar().code, key) + "${e::class.java.name} ${e.message}", e)
            }
        }

    }

    override fun isOpen() = channel.isOpen

    /**
     * Closes only the wrapped channel and leaves the queue and writer thread alone. Later batches
     * then fail in writeBuffers without storing a failure, so the writer runs until the lifetime
     * ends.
     */
    override fun close() {
        val key = 115836245819933L.toInt()
        if (SessionLoggerHolder.logger.isTraceEnabled())
            SessionLoggerHolder.logger.trace(name + decrypt(977913270 - (-8659).toChar().code, -977782200 + -(-3274).toChar().code, key))
        channel.close()
    }

    /**
     * Reads bypass the queue and run on the caller's thread.
     */
    override fun read(dst: ByteBuffer) = channel.read(dst)
    override fun write(src: ByteBuffer): Int {
        val key = 138843397011867L.toInt()
        // Refuses new data once the wrapped channel is closed or the lifetime has ended, even
        // while the writer may still be draining earlier data.
        if (!isOpen() || lifetime.isNotAlive) {
            if (SessionLoggerHolder.logger.isTraceEnabled())
                SessionLoggerHolder.logger.trace(name + decrypt(-10747740 - 25764, -10747740 - 29267, key) + isOpen() + decrypt(-10747740 - 25761, 10747740 + 9428, key) + lifetime.isAlive)

            throw ClosedChannelException()
        }

        val f = failure.get()
        if (f != null) {
            if (SessionLoggerHolder.logger.isTraceEnabled())
                SessionLoggerHolder.logger.trace(name + decrypt(-10747740 - 25762, 10747740 + 6267, key))
            // A writer-side error surfaces here, on the caller's thread, rather than where it
            // happened.
            throw f
        }

        // Returns the number of bytes queued, not written: a buffer with 100 bytes remaining is
        // queued and 100 is returned at once; an empty buffer returns 0 and queues nothing.
        val remaining = src.remaining()
        return when {
            remaining > 0 -> {
                queue.put(ByteBuffer.wrap(src.copyRemaining()))
                if (SessionLoggerHolder.logger.isTraceEnabled())
                    SessionLoggerHolder.logger.trace(name + decrypt(-10747740 - 25759, -10747740 - 22694, key) + remaining + decrypt(-10747740 - 25760, -10747740 - 18620, key))
                remaining
            }
            else -> 0
        }
    }

    private fun writeBuffers(firstElement: ByteBuffer?) {
        val key = 53556090134515L.toInt()
        // The buffer polled by runWriter goes first and the rest of the queue is drained behind
        // it, keeping the order of the write calls.
        val all = mutableListOf<ByteBuffer>().also { if (firstElement != null) it.add(firstElement) }
        queue.drainTo(all)

        if (all.isEmpty()) {
            return
        }
        try {
            // The array holds the same buffer objects as all, so each write advances positions
            // that the hasRemaining check sees. The loop repeats because a gathering write may
            // send only part of the data.
            val linearOfBuffers = all.toTypedArray()
            if (SessionLoggerHolder.logger.isTraceEnabled())
                SessionLoggerHolder.logger.trace(name + decrypt(2142863430 + (-1495).toChar().code, 2142863430 + (-19985).toChar().code, key) + all.sumBy { it.remaining() } + decrypt(2142863430 + (-1496).toChar().code, -2142863430 + -(-28959).toChar().code, key))

            while (all.any { it.hasRemaining() })
                channel.write(linearOfBuffers)
        } catch (e: ClosedByInterruptException) {
            // These four exception types leave failure unset, so the writer loop keeps running;
            // only the last catch stores the error for write to throw.
            handleWriteFailure(e,all)
        } catch (e: InterruptedException) {
            handleWriteFailure(e,all)
        } catch (e: ClosedChannelException) {
            handleWriteFailure(e,all)
        } catch (e: NeedsWriteException) {
            handleWriteFailure(e,all)
        } catch (e: Throwable) {
            // Stores the error before handleWriteFailure closes the channel, so a caller that then
            // sees the closed channel may already find the stored error.
            recordFailure(e)
            handleWriteFailure(e,all)
        }
    }

    private fun scheduleFlush(flushThread: Thread) {
        val key = 73398426546190L.toInt()
        if (SessionLoggerHolder.logger.isTraceEnabled())
            SessionLoggerHolder.logger.trace(name + decrypt(1730386140 + 31920, 1730386140 + (-22305).toChar().code, key))
        // Runs the joins on a pooled thread, so the caller returns without waiting up to a second.
        AppExecutorUtil.getAppExecutorService().execute { joinAndInterrupt(flushThread,this) }
    }

    private fun handleWriteFailure(t: Throwable,buffers: List<ByteBuffer>) {
        val key = 133909787958384L.toInt()
        SessionLoggerHolder.logger.warn(name + decrypt(1297593000 + 18251, -1297593000 - -11382, key), t)
        // Bytes still left in these buffers are dropped along with the list, because nothing puts
        // them back in the queue.
        if (buffers.any { it.hasRemaining() })
            SessionLoggerHolder.logger.warn(name + decrypt(1297593000 + 18248, 1297593000 - 405, key))
        // If the channel is already closed, nothing more is done; otherwise the wrapped channel is
        // closed.
        if(!isOpen()) {
            return
        }
        SessionLoggerHolder.logger.info(name + decrypt(1297593000 + 18249, -1297593000 - -3666, key))
        close()
    }

    private fun recordFailure(t: Throwable) {
        val key = 27302564335463L.toInt()
        // An error whose message contains this text, compared ignoring case, is only logged with
        // the open state and not stored, so write keeps accepting data; any other error is stored.
        if (t.message?.contains(decrypt(-542760870 - -2695, 542760870 - 20466, key), true) == true) {
            SessionLoggerHolder.logger.warn(name + decrypt(-542760870 - -2694, 542760870 - 16431, key) + isOpen())
            return
        }

        SessionLoggerHolder.logger.warn(name + decrypt(-542760870 - -2697, -542760870 - -457, key), t)
        // the failure will be thrown on the next write
        failure.set(t)
    }
}
