/*
 * Runs one connection attempt. It asks a ConnectionProvider for a wrapper under a nested lifetime,
 * stamps the retry count on it, then registers and connects it through TransportCreatorRegistry.
 * On success it completes the shared resultFuture. Each failure (no wrapper, failed connect,
 * future already completed, or a thrown Throwable) passes the same counter, registry, future,
 * client id, retry count, source and nested lifetime to
 * TransportCreatorRegistry.onCreatorCompleted. The companion builds a string table once at class
 * load, and decodeString derives each log message from it and caches the result per index.
 */
package com.jetbrains.rd.platform.codeWithMe.connect.retry

import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope

// Coroutine that creates a transport wrapper through the creator, connects it and completes the result future;
// every unsuccessful outcome ends in TransportCreatorRegistry.onCreatorCompleted
internal class RetryCoroutine(private val lifetimeDefinition: LifetimeDefinition,
                       private val source: ConnectionProvider,
                       private val sessionName: String,
                       private val retryCount: Int,
                       private val registry: TransportCreatorRegistry,
                       private val resultFuture: CompletableFuture<TransportInfo>,
                       private val counter: AtomicInteger,
                       private val clientId: String
) {
    /**
     * Only the low 32 bits reach decodeString, through toInt(), and they take part in both the
     * index and the mask calculations.
     */
    private val decodeKey: Long = 104341659144939L
    /**
     * The outcome is reported through resultFuture or onCreatorCompleted, not through a return
     * value.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        TransportLogs.getLogger().debug { sessionName + decodeString(276337453, -276345849, decodeKey.toInt()) }
        // Nested under lifetimeDefinition, so ending the outer lifetime also ends this one; the
        // same instance goes to createTransport and to every onCreatorCompleted call.
        val internalLifetime = lifetimeDefinition.createNested()
        // set when the creator returned no wrapper; that path logs its own closing message
        var noWrapper = false

        try {
            try {
                TransportLogs.getLogger().debug {
                    sessionName + decodeString(276337452, -276339559, decodeKey.toInt()) + source.getName()
                }
                val wrapper = source.createTransport(internalLifetime)
                // Nullable on purpose, so the info line below is written even when the provider
                // returned no wrapper.
                val wrapperName = wrapper?.getName()
                TransportLogs.getLogger().info(sessionName + decodeString(276337455, -276344650, decodeKey.toInt()) + wrapperName)

                if (wrapper == null) {
                    TransportLogs.getLogger().debug { sessionName + decodeString(276337454, 276355128, decodeKey.toInt()) }
                    TransportCreatorRegistry.onCreatorCompleted(counter, registry, resultFuture, clientId,
                                                         retryCount, sessionName, source, internalLifetime)
                    noWrapper = true
                } else {
                    // Set before registration, so the wrapper already carries the attempt's retry
                    // count when the registry first sees it.
                    wrapper.setRetryCount(retryCount)

                    // Registration comes before connectTransport, so the registry already holds
                    // the wrapper while it connects.
                    TransportCreatorRegistry.registerWrapper(registry, sessionName, wrapper)

                    val success = TransportCreatorRegistry.connectTransport(registry, sessionName, wrapper)
                    if (!success) {
                        TransportLogs.getLogger().info(sessionName + decodeString(276337448, 276350471, decodeKey.toInt()) +
                                                       wrapper.getName() + decodeString(276337451, 276349766, decodeKey.toInt()))
                        TransportCreatorRegistry.onCreatorCompleted(counter, registry, resultFuture, clientId,
                                                             retryCount, sessionName, source, internalLifetime)
                    } else {
                        TransportLogs.getLogger().info(sessionName + decodeString(276337445, 276363118, decodeKey.toInt()) +
                                                       wrapper.getName() + decodeString(276337444, 276343100, decodeKey.toInt()))
                        // hand the connected wrapper to whoever waits on the future
                        val completed = resultFuture.complete(wrapper)
                        TransportLogs.getLogger().debug {
                            sessionName + decodeString(276337447, -276341789, decodeKey.toInt()) + wrapper.getName() +
                            decodeString(276337446, 276350990, decodeKey.toInt()) + completed
                        }
                        // CompletableFuture.complete returns false when the future was already
                        // completed by another caller. This wrapper is then never delivered, so
                        // its transport is closed here before the failure path runs.
                        if (!completed) {
                            TransportLogs.getLogger().warn(sessionName + decodeString(276337441, 276346959, decodeKey.toInt()) +
                                                           wrapper.getName() + decodeString(276337440, -276348163, decodeKey.toInt()))
                            wrapper.transport().close()
                            TransportCreatorRegistry.onCreatorCompleted(counter, registry, resultFuture, clientId,
                                                                 retryCount, sessionName, source, internalLifetime)
                        } else {
                            TransportLogs.getLogger().info(sessionName + decodeString(276337443, -276343183, decodeKey.toInt()) +
                                                           wrapper.getName())
                        }
                    }
                }
            } catch (t: Throwable) {
                // The catch covers creation, registration, connecting and completion. When
                // t.message is null, string concatenation writes the text "null".
                TransportLogs.getLogger().debug(sessionName + decodeString(276337442, -276344843, decodeKey.toInt()) + source.getName() +
                                                decodeString(276337469, 276353895, decodeKey.toInt()) + t.message, t)
                TransportCreatorRegistry.onCreatorCompleted(counter, registry, resultFuture, clientId,
                                                     retryCount, sessionName, source, internalLifetime)
            }
        } finally {
            // The finally block runs on every exit from the try, but it skips the no-wrapper path,
            // which logs its own message after the try instead.
            if (!noWrapper) {
                TransportLogs.getLogger().debug { sessionName + decodeString(276337450, -276342278, decodeKey.toInt()) }
            }
        }
        // Placed after the finally block, so this message follows any output from the try.
        if (noWrapper) {
            TransportLogs.getLogger().debug { sessionName + decodeString(276337449, -276344807, decodeKey.toInt()) }
        }
    }
    companion object {
        /**
         * Seven entries, cycled by j % 7, so the mask for a char depends on its position within
         * the chunk.
         */
        private val chunkMask = intArrayOf(66, 120, 107, 106, 108, 37, 122)
        private val encodedStrings: Array<String?>
        /**
         * Cache parallel to encodedStrings and indexed the same way; an entry stays null until
         * decodeString first builds it.
         */
        private val decodedStrings = arrayOfNulls<String>(18)
        /**
         * Indexed by the low byte of a chunk's first char, so lookups fall in 0..255.
         */
        private val substitution = intArrayOf(53, 230, 32, 201, 191, 9, 154, 179, 92, 217, 55, 45, 158, 161, 193, 169, 167, 219, 221, 50, 14, 47,
                                              12, 119, 108, 125, 134, 39, 143, 175, 224, 152, 7, 49, 253, 172, 227, 74, 174, 123, 97, 216, 254, 242,
                                              83, 8, 122, 204, 127, 141, 166, 144, 151, 48, 38, 113, 130, 168, 205, 87, 89, 61, 212, 233, 34, 132, 183,
                                              148, 107, 156, 24, 218, 189, 181, 135, 91, 90, 240, 202, 114, 126, 111, 199, 23, 147, 190, 102, 223, 3, 78,
                                              252, 110, 120, 10, 197, 238, 244, 203, 142, 198, 255, 52, 138, 43, 35, 246, 42, 64, 25, 225, 157, 121, 18,
                                              75, 237, 185, 16, 196, 58, 65, 5, 182, 115, 176, 26, 4, 22, 86, 67, 56, 210, 129, 222, 51, 245, 13, 243, 153,
                                              104, 69, 177, 178, 160, 232, 208, 150, 95, 118, 136, 100, 60, 206, 71, 1, 36, 211, 247, 68, 6, 159, 85, 37,
                                              241, 116, 2, 11, 96, 70, 248, 235, 234, 76, 117, 155, 170, 106, 112, 213, 44, 139, 46, 103, 195, 146, 80, 82,
                                              231, 145, 124, 186, 81, 200, 149, 41, 164, 66, 109, 20, 17, 105, 163, 133, 251, 77, 0, 194, 165, 15, 62, 188,
                                              236, 57, 29, 214, 21, 73, 79, 88, 226, 162, 187, 140, 209, 207, 249, 215, 192, 229, 93, 19, 220, 131, 31, 27,
                                              98, 72, 128, 54, 30, 40, 171, 94, 101, 28, 239, 184, 180, 84, 173, 250, 33, 63, 99, 228, 137, 59)

        init {
            // two packed blobs of length-prefixed chunks, each chunk masked with its blob's seed
            val strings = arrayOfNulls<String>(18)
            var count = 0
            var packed = ""
            // The first chunk's length is fixed here; each later length is read from the char just
            // before that chunk.
            var chunkLength = 21
            var seed = 38
            var offset = -1
            var secondBlob = false
            while (true) {
                // Skips the length-prefix char; offset starts at -1 so the first chunk begins at
                // index 0.
                offset++
                val chars = packed.substring(offset, offset + chunkLength).toCharArray()
                for (j in chars.indices) {
                    // Each char is xored with seed xor chunkMask[j % 7]. For example, with seed 38
                    // and j = 8 the mask is 38 xor 120 = 94.
                    chars[j] = (chars[j].code xor (seed xor chunkMask[j % 7])).toChar()
                }
                strings[count++] = String(chars).intern()
                offset += chunkLength
                // If data remains, the char at offset gives the next chunk's length, and the
                // loop's offset++ then steps past it.
                if (offset < packed.length) {
                    chunkLength = packed[offset].code
                } else if (!secondBlob) {
                    secondBlob = true
                    packed = ""
                    chunkLength = 25
                    seed = 3
                    offset = -1
                } else {
                    break
                }
            }
            encodedStrings = strings
        }

        private fun decodeString(id: Int, seed: Int, key: Int): String {
            // Only the low 16 bits of the mixed id and key become the index, which must land in
            // 0..17 or the array access throws.
            val index = (((id xor key) xor 0xffffc1c6.toInt()) and 0xFFFF)
            if (decodedStrings[index] != null) return decodedStrings[index]!!
            val chars = encodedStrings[index]!!.toCharArray()
            // The first char, still encoded, selects the shift that is subtracted from both
            // starting masks.
            val shift = substitution[(chars[0].code and 0xFF)]
            // The low byte of seed xor key seeds the even positions and the next byte seeds the
            // odd ones. Each is wrapped into 0..255, so a byte of 10 with a shift of 30 gives 10 -
            // 30 + 256 = 236.
            var evenMask = ((seed xor key) and 0xFF) - shift
            if (evenMask < 0) evenMask += 256
            var oddMask = (((seed xor key) and 0xFFFF) ushr 8) - shift
            if (oddMask < 0) oddMask += 256
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenMask).toChar()
                    // Because shl binds after the subtraction, this is a shift by 5. The next mask
                    // rotates the bits, mixes in the char just decoded and is cut back to 0..255,
                    // so every char depends on the ones before it at the same parity.
                    evenMask = (evenMask ushr 3 or (evenMask shl 29 - 24)) xor chars[i].code and 0xFF
                } else {
                    chars[i] = (chars[i].code xor oddMask).toChar()
                    oddMask = (oddMask ushr 3 or (oddMask shl 29 - 24)) xor chars[i].code and 0xFF
                }
            }
            // Interned and cached, so later calls with the same index return the same instance
            // without decoding again.
            val s = String(chars).intern()
            decodedStrings[index] = s
            return s
        }
    }
}
