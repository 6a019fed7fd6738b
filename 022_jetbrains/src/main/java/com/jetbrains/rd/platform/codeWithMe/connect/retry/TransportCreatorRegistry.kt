/*
 * Races every registered connection provider at once and hands back the first transport that
 * passes a handshake. connect launches one coroutine per provider, and all of them share a
 * CompletableFuture. The first provider whose transport answers with a ready ReadyFrame has a
 * control frame sent on it and completes that future. When every provider fails, the last one to
 * finish completes the future exceptionally. Log and error texts come from a string table in the
 * companion, which decodes each entry lazily and caches it; the companion also holds issuedCount,
 * shared by all instances.
 */
package com.jetbrains.rd.platform.codeWithMe.connect.retry

import com.intellij.openapi.diagnostic.debug
import com.intellij.util.containers.ConcurrentList
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.ControlFrame
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.Frame
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.FrameDeserializer
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.ReadyFrame
import com.jetbrains.rd.platform.codeWithMe.coroutines.ConnectionStates
import com.jetbrains.rd.platform.codeWithMe.connect.transport.errors.TransportCreationException
import com.jetbrains.rd.platform.codeWithMe.core.Services
import com.jetbrains.rd.platform.codeWithMe.settings.connection.ConnectionSettings
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

/**
 * The constructor lifetime is the parent of the per-attempt lifetimes that connect creates for its
 * creators.
 */
class TransportCreatorRegistry(private val lifetime: Lifetime) : TransportCreatorProvider {

    /**
     * A concurrent list lets creators be added while connect is running; readers work on copies
     * made with toList or filter.
     */
    private val creators: ConcurrentList<ConnectionProvider> = ContainerUtil.createConcurrentList()

    /**
     * Counts connect calls that got past the empty-list check, across all registries, because
     * issuedCount lives in the companion.
     */
    fun getIssuedCount(): Int {
        return issuedCount.get()
    }

    /**
     * Returns a copy, so later additions do not show up in a list a caller already holds.
     */
    override fun getCreators(): List<ConnectionProvider> {
        return creators.toList()
    }

    override fun addCreator(creator: ConnectionProvider) {
        creators.add(creator)
    }

    /**
     * The parameter shadows the field, so forEach walks the argument and hands each entry to
     * addCreator; duplicates are kept.
     */
    override fun addCreators(creators: List<ConnectionProvider>) {
        creators.forEach { addCreator(it) }
    }

    /**
     * Filters by equality of getTransportType() and returns a new list, which is empty when
     * nothing matches.
     */
    override fun getCreators(transportType: ConnectionStates): List<ConnectionProvider> {
        return creators.filter { it.getTransportType() == transportType }
    }

    /**
     * The shown body either returns a transport or throws: it throws TransportCreationException on
     * an empty list or when every creator fails, and IllegalStateException on timeout.
     */
    override suspend fun connect(lifetime: Lifetime): TransportInfo? {
        // toInt keeps only the low 32 bits of the literal; this key goes to every decryptString
        // call in this method.
        val stringKey = 97994784324268L.toInt()
        logger().info(decryptString(810536880 - (-17540).toChar().code, -810536880 - -29897, stringKey) + creators.size)

        // The empty check comes before getAndIncrement, so a failed empty call uses no attempt
        // number.
        if (creators.isEmpty()) {
            throw TransportCreationException(decryptString(810536880 - (-17543).toChar().code, -810536880 - -27488, stringKey))
        }

        // Only the first complete call takes effect; later complete or completeExceptionally calls
        // on this future are ignored.
        val completableFuture = CompletableFuture<TransportInfo>()
        // Nested under the registry's lifetime rather than the parameter, which is used only for
        // the termination log below.
        val creatorsLifetime = this.lifetime.createNested()
        // getAndIncrement returns the old value, so the first attempt is numbered 0, the second 1,
        // and so on.
        val connectionCount = issuedCount.getAndIncrement()
        val backOfficeLogPrefix = decryptString(810536880 - (-17542).toChar().code, 810536880 - 21919, stringKey) + connectionCount

        lifetime.onTermination {
            logger().debug { backOfficeLogPrefix + decryptString(-1949141970 - 5713, 1949141970 + 3099, 34220350272342L.toInt()) }
        }

        // Counts creators that finished without a usable transport; onCreatorFinished compares it
        // with the creator count.
        val callbackCount = AtomicInteger(0)

        // Iterates a snapshot, so creators added while launching do not join this attempt's loop.
        for (creator in creators.toList()) {
            val stateName = creator.getTransportType().getStateName()
            val debugLogPrefix = decryptString(810536880 - (-17545).toChar().code, 810536880 - (-22743).toChar().code, stringKey) +
                stateName +
                decryptString(810536880 - (-17544).toChar().code, 810536880 - (-18515).toChar().code, stringKey) +
                connectionCount
            logger().debug { debugLogPrefix + decryptString(810536880 - (-17547).toChar().code, -810536880 - -28180, stringKey) + creator.getName() }
            val creatorLifetime = creatorsLifetime.createNested()
            // launch returns at once, so all creators run concurrently and connect goes straight
            // on to waiting.
            Services.instance.scope.launch(Services.context) {
                val transportInfo = creator.createTransport(creatorLifetime)
                // registerTransport runs before complete, so the control frame is already sent
                // when connect resumes with this transport.
                if (transportInfo != null && isTransportReady(debugLogPrefix, transportInfo)) {
                    registerTransport(debugLogPrefix, transportInfo)
                    completableFuture.complete(transportInfo)
                } else {
                    // Reached for a null transport, a handshake timeout, a wrong frame or a
                    // not-ready reply.
                    onCreatorFinished(
                        callbackCount,
                        this@TransportCreatorRegistry,
                        completableFuture,
                        backOfficeLogPrefix,
                        connectionCount,
                        debugLogPrefix,
                        creator,
                        creatorLifetime
                    )
                }
            }
        }

        val timeout = ConnectionSettings.retryTimeout().get()
        logger().info(
            backOfficeLogPrefix + decryptString(810536880 - (-17546).toChar().code, 810536880 - 22451, stringKey) + timeout +
                decryptString(810536880 - (-17549).toChar().code, -810536880 - -20791, stringKey)
        )

        // withTimeoutOrNull yields null only when time runs out; if the future failed, await
        // rethrows that TransportCreationException instead.
        val transportInfo = withTimeoutOrNull(timeout) {
            completableFuture.await()
        } ?: throw IllegalStateException(decryptString(810536880 - (-17548).toChar().code, 810536880 - 27909, stringKey) + timeout)

        logger().info(backOfficeLogPrefix + decryptString(810536880 - (-17551).toChar().code, -810536880 - -(-24282).toChar().code, stringKey) + transportInfo.getName())

        return transportInfo
    }

    /**
     * The cast throws ClassCastException if the deserialized frame is not a ControlFrame; callers
     * pass the debug log prefix as creatorName.
     */
    private fun registerTransport(creatorName: String, transportInfo: TransportInfo) {
        logger().info(creatorName + decryptString(-2123465070 - -11629, 2123465070 - 7109, 51765117355378L.toInt()) + transportInfo.getName())
        val frame = FrameDeserializer.deserialize(transportInfo.getFrameData())
        transportInfo.getChannel().send(frame as ControlFrame)
    }

    /**
     * Reads exactly one frame from the channel and accepts it only if it is a ReadyFrame whose
     * ready flag is true.
     */
    private suspend fun isTransportReady(creatorName: String, transportInfo: TransportInfo): Boolean {
        val stringKey = 40488013772829L.toInt()
        val timeout = ConnectionSettings.handshakeTimeout().get()
        logger().info(
            creatorName + decryptString(-642898350 + -(-28735).toChar().code, -642898350 - 27894, stringKey) + transportInfo.getName() +
                decryptString(-642898350 + -(-28736).toChar().code, -642898350 - 20435, stringKey) + timeout
        )

        // Null here means no frame arrived within the handshake timeout.
        val response: Frame? = withTimeoutOrNull(timeout) {
            transportInfo.getChannel().receive()
        }

        if (response == null) {
            logger().debug { creatorName + decryptString(-642898350 + -(-28737).toChar().code, -642898350 - 14124, stringKey) + timeout }
            return false
        }

        // Any other frame type has been consumed from the channel and is rejected with a warning.
        if (response !is ReadyFrame) {
            logger().warn(creatorName + decryptString(-642898350 + -(-28738).toChar().code, -642898350 + -(-28027).toChar().code, stringKey) + response)
            return false
        }

        // A ReadyFrame carrying ready = false also counts as not ready.
        return response.ready
    }

    companion object {
        /**
         * Applied cyclically by position (j % 7) together with the per-call key in unpackStrings.
         */
        private val STRING_MASKS = intArrayOf(83, 30, 94, 75, 8, 41, 114)

        /**
         * 256 entries, indexed by the low byte of an entry's first char to get the shift used by
         * decryptString.
         */
        private val KEY_TABLE = intArrayOf(
            8, 122, 74, 182, 59, 241, 86, 60, 205, 133, 197, 152, 138, 208, 194, 135,
            146, 14, 78, 180, 221, 120, 228, 230, 172, 18, 195, 52, 107, 191, 109, 2,
            102, 227, 165, 119, 33, 11, 67, 186, 198, 51, 28, 243, 94, 81, 199, 206,
            131, 185, 92, 216, 164, 49, 173, 161, 22, 96, 142, 140, 179, 76, 103, 30,
            73, 106, 3, 189, 48, 12, 207, 123, 68, 101, 246, 192, 38, 31, 4, 41,
            225, 61, 174, 245, 255, 75, 65, 80, 188, 63, 236, 110, 27, 238, 168, 70,
            37, 143, 237, 116, 128, 91, 235, 126, 50, 40, 158, 132, 69, 88, 83, 139,
            153, 35, 149, 148, 90, 43, 242, 82, 118, 254, 177, 23, 95, 251, 253, 105,
            218, 34, 98, 190, 248, 58, 26, 10, 176, 203, 183, 166, 47, 229, 1, 200,
            32, 150, 99, 87, 170, 213, 217, 223, 7, 9, 214, 169, 21, 209, 36, 42,
            222, 163, 44, 77, 39, 125, 134, 136, 104, 6, 53, 187, 66, 45, 155, 167,
            247, 20, 17, 29, 15, 196, 55, 54, 231, 127, 184, 117, 113, 193, 46, 100,
            89, 250, 249, 114, 215, 252, 232, 84, 145, 72, 0, 220, 129, 141, 178, 171,
            226, 93, 124, 156, 175, 239, 112, 111, 162, 16, 25, 211, 62, 79, 181, 201,
            219, 160, 240, 85, 130, 157, 154, 234, 210, 224, 19, 5, 56, 137, 115, 121,
            151, 144, 147, 64, 244, 97, 71, 233, 202, 24, 57, 13, 204, 108, 159, 212
        )

        private val encryptedStrings: Array<String?>
        /**
         * One cache slot per table entry; a slot stays null until its first decode.
         */
        private val decryptedStrings: Array<String?> = arrayOfNulls(27)
        /**
         * Shared by all registries, so attempt numbers keep rising across instances.
         */
        private val issuedCount = AtomicInteger(0)

        /**
         * The second call starts filling at the index the first call returned, so the two segments
         * land in one array.
         */
        init {
            val strings = arrayOfNulls<String>(27)
            val count = unpackStrings("", 42, strings, 0)
            unpackStrings("", 40, strings, count)
            encryptedStrings = strings
        }

        // Splits a length-prefixed packed string into its entries, unmasking each one.
        private fun unpackStrings(packed: String, key: Int, target: Array<String?>, start: Int): Int {
            // The first entry is 21 chars long; after each entry, the char at the next position
            // gives the next entry's length, and index++ steps past it. Trace: index -1 → 0, take
            // [0,21), index 21, then length = packed[21].code, and the next entry starts at 22.
            var count = start
            var index = -1
            var length = 21
            while (true) {
                index++
                val chars = packed.substring(index, index + length).toCharArray()
                for (j in chars.indices) {
                    // Each char is XORed with the call's key XOR the mask for its position, so
                    // position 8 uses STRING_MASKS[1].
                    chars[j] = (chars[j].code xor (key xor STRING_MASKS[j % 7])).toChar()
                }
                target[count++] = String(chars).intern()
                index += length
                if (index >= packed.length) {
                    return count
                }
                length = packed[index].code
            }
        }

        // Decodes an entry of the string table on first use and caches it.
        private fun decryptString(id: Int, salt: Int, seed: Int): String {
            // Only the low 16 bits are kept, and the result must land inside the 27-entry table.
            val index = (id xor seed xor 0x2e9d) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The shift depends only on the entry's first encoded char.
                val shift = KEY_TABLE[chars[0].code and 0xff]
                val mixed = salt xor seed
                // evenKey comes from the low byte of salt xor seed, and oddKey below comes from
                // the second byte, each minus shift and wrapped into 0..255. Example: a low byte
                // of 10 with shift 30 gives -20, which becomes 236.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate keys. After each char, its key is rotated
                // right by 3 within 8 bits and XORed with the decoded char, so every char depends
                // on earlier chars of the same parity. Rotation example: 1 becomes 32.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // After caching, salt and seed no longer matter for this index; only the first
                // call's values shape the text.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }

        // The same steps for one creator at a time (RetryCoroutine)
        internal fun registerWrapper(registry: TransportCreatorRegistry, sessionName: String, wrapper: TransportInfo) =
            registry.registerTransport(sessionName, wrapper)

        /**
         * Lets other code in the module run the same handshake check on a single transport.
         */
        internal suspend fun connectTransport(registry: TransportCreatorRegistry, sessionName: String, wrapper: TransportInfo): Boolean =
            registry.isTransportReady(sessionName, wrapper)

        /**
         * Forwards with renamed arguments: clientId becomes the attempt log prefix, retryCount the
         * attempt number, and sessionName the per-creator prefix.
         */
        internal fun onCreatorCompleted(counter: AtomicInteger, registry: TransportCreatorRegistry, resultFuture: CompletableFuture<TransportInfo>,
                                        clientId: String, retryCount: Int, sessionName: String, source: ConnectionProvider,
                                        lifetime: LifetimeDefinition) =
            onCreatorFinished(counter, registry, resultFuture, clientId, retryCount, sessionName, source, lifetime)

        /**
         * Called once per creator that ends without a ready transport; it ends that creator's
         * lifetime and fails the attempt only when it is the last such creator.
         */
        private fun onCreatorFinished(
            callbackCount: AtomicInteger,
            registry: TransportCreatorRegistry,
            completableFuture: CompletableFuture<TransportInfo>,
            backOfficeLogPrefix: String,
            connectionCount: Int,
            debugLogPrefix: String,
            creator: ConnectionProvider,
            creatorLifetimeDef: LifetimeDefinition,
        ) {
            val stringKey = 40404795617433L.toInt()
            logger().debug { debugLogPrefix + decryptString(2038269570 - 10351, 2038269570 - 21778, stringKey) + creator.getName() }

            // incrementAndGet is atomic, so with 3 creators the callers see 1, 2 and 3, and only
            // the one that sees 3 goes on.
            val finishedCount = callbackCount.incrementAndGet()
            creatorLifetimeDef.terminate(true)
            // Compares with the registry's current creator count, not with the snapshot connect
            // iterated.
            if (finishedCount != registry.creators.size) {
                return
            }

            // The last creator to finish without a transport fails the whole attempt
            val creatorCount = registry.creators.size
            // This makes await in connect throw; it has no effect if the future was already
            // completed.
            completableFuture.completeExceptionally(
                TransportCreationException(
                    backOfficeLogPrefix + decryptString(2038269570 - 10342, 2038269570 - 14433, stringKey) + creatorCount +
                        decryptString(2038269570 - 10341, -2038269570 - -8656, stringKey) + connectionCount +
                        decryptString(2038269570 - 10340, 2038269570 - 19554, stringKey)
                )
            )
        }
    }
}
