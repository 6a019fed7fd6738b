/*
 * Periodically checks whether a bound LUX adapter has collected draw operations without a flush
 * for longer than a configured interval, and if so logs the window's rendering setup, can repair
 * parts of it through reflection and forces a flush. The alarm runs on the adapter's disposable.
 * notifyFlush records each flush time and inspect compares against it, rescheduling itself through
 * schedule, so the checks form a chain that only the constructor starts. Settings are read once
 * when the class loads, and text literals come from a masked string table that is decoded on
 * demand and cached by slot.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE") // SwingUtilities3: the JDK's own vsync switch
package com.jetbrains.rdserver.lux.util

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Alarm
import com.jetbrains.codeWithMe.model.ReflectiveInvoker
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Watches the frame flushes of a LUX component: when draw operations are pending but no flush
 * happened for longer than the configured interval, it can report the rendering state, try to
 * restore it and force a flush.
 *
 * Flushes are reported through [notifyFlush].
 */
internal class LuxFlushAwareAlarm(private val adapter: LuxComponentAdapter) : Alarm(adapter.disposable) {
    /**
     * Set at construction, so the first inspection measures idle time from creation until
     * notifyFlush is first called.
     */
    private var lastFlushTime: Instant = Instant.now()

    init {
        // The inspection chain starts only here. When flushGate() returns 0 and the feature is
        // enabled, the first check runs after the first-flush delay (2000 ms by default);
        // otherwise this instance never schedules an inspection.
        val flushGate = flushGate()
        if (flushGate == 0 && flushAwareEnabled) {
            schedule(flushAwareFirstFlushDelayMs)
        }
    }

    fun notifyFlush() {
        // Only stores the time; inspect reads it later when computing idle time.
        lastFlushTime = Instant.now()
    }

    private fun inspect() {
        // Serves twice: truncated by toInt to its low 32 bits as the string-table key, and as the
        // long key passed to resolveMethod.
        val inspectKey = 78273664418L
        val stringKey = inspectKey.toInt()

        val currentTime = Instant.now()
        // Elapsed milliseconds since the last recorded flush, despite the Boolean-sounding name; a
        // last flush at 1000 ms and a current time of 1250 ms give 250.
        val hasLongEnoughStopped = currentTime.toEpochMilli() - lastFlushTime.toEpochMilli()
        val inspectGate = inspectGate()
        val drawOperations = adapter.drawOperationsCollected()
        val bound = adapter.isBound()

        // A closed gate skips the inspection and only reschedules while the adapter is not bound
        if (inspectGate == 0) {
            // A bound adapter with a closed gate is not rescheduled, so the chain ends for this
            // instance.
            if (!bound) schedule(flushAwareIntervalMs)
            return
        }

        // The comparison is strict. With the default interval of 100, 250 ms idle and 3 pending
        // operations pass, while exactly 100 ms does not, and zero pending operations never pass.
        val conditionPassed = bound && drawOperations > 0 && hasLongEnoughStopped > flushAwareIntervalMs

        if (conditionPassed) {
            // A bound adapter is expected to have a window that is a RootPaneContainer. Otherwise
            // the !! or the cast throws, and the rescheduling at the end of inspect is never
            // reached.
            val window = adapter.window!!
            val rootPane = (window as RootPaneContainer).rootPane

            val repaintManager = RepaintManager.currentManager(window)!!
            // Reads a RepaintManager property by name through the private get operator; a missing
            // property makes !! throw.
            val volatileImg = repaintManager[decryptString(-964262413, 964249168, stringKey)]!!
            val classType = volatileImg::class.java.name
            // The last dot-separated segment of the runtime class name; it decides below whether
            // the first recovery step runs.
            val className = classType.split(".").last()
            val bufferStrategy = window.bufferStrategy
            val vsyncRequested = SwingUtilities3.isVsyncRequested(window)
            // Null when the window has no root pane, or the named property is missing or not a
            // Boolean. The last recovery step acts only on false, so null skips it.
            val doubleBufferingEnabled = when (rootPane) {
                null -> null
                else -> rootPane[decryptString(-964262411, -964258649, stringKey)] as? Boolean
            }

            if (flushAwareInformEnabled) {
                val forceFlushNote =
                    if (flushAwareForceFlush) decryptString(-964262412, -964233520, stringKey) else ""
                // Interleaves labels with the measured values, then trimIndent removes the common
                // indentation of the assembled lines before logging.
                val message = (decryptString(-964262409, -964233006, stringKey) + hasLongEnoughStopped +
                    decryptString(-964262410, 964232559, stringKey) + drawOperations +
                    decryptString(-964262407, -964256546, stringKey) + forceFlushNote +
                    decryptString(-964262408, -964244544, stringKey) + className +
                    decryptString(-964262405, 964245119, stringKey) + bufferStrategy +
                    decryptString(-964262406, 964245204, stringKey) + vsyncRequested +
                    decryptString(-964262403, 964241554, stringKey) + doubleBufferingEnabled +
                    decryptString(-964262404, -964237362, stringKey)).trimIndent()

                logger.warn(message)
            }

            // The four steps below act independently, each on state captured before any of them
            // ran, and each logs its outcome.
            if (flushAwareAutoRecovery) {
                logger.info(decryptString(-964262401, 964254362, stringKey))
                logger.info(decryptString(-964262402, -964251583, stringKey))

                run {
                    // Runs only when the image class name differs from an expected one; the new
                    // instance is stored into a RepaintManager field through setField.
                    if (className != decryptString(-964262431, -964248153, stringKey)) {
                        logger.info(decryptString(-964262432, 964261623, stringKey))
                        val declaredConstructor =
                            Class.forName(decryptString(-964262429, 964235672, stringKey)).getDeclaredConstructor()
                        val prepareArguments = ReflectiveInvoker.packArguments(true)
                        // The method resolved from the key pair is applied to the constructor with
                        // the single argument true. A second resolved method is then applied with
                        // an empty argument array to produce the instance.
                        val prepareMethod = ReflectiveInvoker.resolveMethod(6208788355486225445L, inspectKey)
                        try {
                            prepareMethod.invoke(declaredConstructor, *prepareArguments)
                        } catch (e: InvocationTargetException) {
                            // Rethrows the exception raised inside the invoked method instead of
                            // the reflection wrapper; the same holds at the second invocation.
                            throw e.targetException
                        }
                        val instanceArguments = ReflectiveInvoker.packArguments(arrayOfNulls<Any>(0))
                        val instantiateMethod = ReflectiveInvoker.resolveMethod(6311579318720442197L, inspectKey)
                        val instance = try {
                            instantiateMethod.invoke(declaredConstructor, *instanceArguments)
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                        setField(repaintManager, decryptString(-964262430, 964260877, stringKey), instance)
                    }
                    logger.info(decryptString(-964262427, 964262715, stringKey))
                }

                run {
                    if (bufferStrategy == null) {
                        logger.info(decryptString(-964262428, 964234155, stringKey))
                        // Two buffers are requested, and only when the window has no buffer
                        // strategy yet.
                        window.createBufferStrategy(2)
                    }
                    logger.info(decryptString(-964262425, 964256465, stringKey))
                }

                run {
                    if (!vsyncRequested) {
                        logger.info(decryptString(-964262426, 964249548, stringKey))
                        // Sets the vsync flag for this window through SwingUtilities3.
                        SwingUtilities3.setVsyncRequested(window, true)
                    }
                    logger.info(decryptString(-964262423, 964241680, stringKey))
                }

                run {
                    // Acts only on an explicit false; a null result leaves the root pane
                    // untouched.
                    if (doubleBufferingEnabled == false) {
                        logger.info(decryptString(-964262424, 964244116, stringKey))
                        setField(rootPane, decryptString(-964262421, 964245663, stringKey), true)
                    }
                }
            }

            // Forces the pipeline to push a frame data
            if (flushAwareForceFlush) {
                // Runs whenever the condition passes and forcing is enabled, independent of the
                // inform and recovery settings.
                adapter.flush()
            }
        }

        // Ends the chain once the alarm's disposable is disposed, so no new request is added
        // afterwards.
        if (isDisposed) return
        schedule(flushAwareIntervalMs)
    }

    private fun schedule(delayMillis: Int) {
        // ModalityState.any() lets the request run even while a modal dialog is open. Each call
        // adds one request, and inspect is the only caller that repeats.
        addRequest(::inspect, delayMillis, ModalityState.any())
    }

    companion object {
        private const val DECODE_KEY = 122817732708458L

        /**
         * Declaration order matters: companion properties initialize top to bottom, so both tables
         * exist before the decryptString calls below.
         */
        private val encodedStrings = unpackEncodedStrings()
        /**
         * Cache indexed by slot, the same size as the pool.
         */
        private val decodedStrings = arrayOfNulls<String>(40)

        // Keys

        private val FLUSH_AWARE_ENABLED_KEY = decryptString(1152079899, -1152086309, DECODE_KEY.toInt())
        private val FLUSH_AWARE_INFORM_KEY = decryptString(1152079898, -1152071505, DECODE_KEY.toInt())
        private val FLUSH_AWARE_INTERVAL_KEY = decryptString(1152079901, -1152065810, DECODE_KEY.toInt())
        private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY = decryptString(1152079900, -1152066488, DECODE_KEY.toInt())
        private val FLUSH_AWARE_FORCE_FLUSH_KEY = decryptString(1152079903, 1152069732, DECODE_KEY.toInt())
        private val FLUSH_AWARE_AUTO_RECOVERY = decryptString(1152079902, 1152066255, DECODE_KEY.toInt())

        /**
         * Each setting is read once at class load, and a null result uses the default. toBoolean
         * yields false for anything but "true" ignoring case, and toIntOrNull falls back to the
         * default for non-numeric text.
         */
        private val flushAwareEnabled: Boolean =
            readSetting(decryptString(1152079906, 1152058847, DECODE_KEY.toInt()))?.toBoolean() ?: true

        private val flushAwareInformEnabled: Boolean =
            readSetting(decryptString(1152079909, -1152084568, DECODE_KEY.toInt()))?.toBoolean() ?: true

        private val flushAwareIntervalMs: Int =
            readSetting(decryptString(1152079908, -1152065076, DECODE_KEY.toInt()))?.toIntOrNull() ?: 100

        private val flushAwareFirstFlushDelayMs =
            readSetting(decryptString(1152079911, 1152070717, DECODE_KEY.toInt()))?.toIntOrNull() ?: 2000

        private val flushAwareForceFlush: Boolean =
            readSetting(decryptString(1152079910, 1152071625, DECODE_KEY.toInt()))?.toBoolean() ?: true

        private val flushAwareAutoRecovery: Boolean =
            readSetting(decryptString(1152079897, 1152077098, DECODE_KEY.toInt()))?.toBoolean() ?: true

        private val logger = Logger.getInstance(LuxFlushAwareAlarm::class.java)

        /**
         * Unpacks the encrypted string table: two segments of length-prefixed entries,
         * each entry masked with the segment's key.
         */
        private fun unpackEncodedStrings(): Array<String?> {
            val pool = arrayOfNulls<String>(40)
            var count = 0
            var data = ""
            var length = data.length
            var entryLength = 7
            var pos = -1
            var key = 52
            var secondSegment = false
            // Each pass decodes the entryLength chars after pos, and the char that follows gives
            // the next entry's length. When a segment runs out, the second starts with key 101 and
            // a first entry length of 25; after it the loop ends. Entries fill the pool in order,
            // so each entry's slot is its position.
            while (true) {
                pos++
                val chars = data.substring(pos, pos + entryLength).toCharArray()
                var index = 0
                do {
                    // The mask cycles through seven values by position within the entry and is
                    // combined with the segment key.
                    val mask = when (index % 7) {
                        0 -> 30; 1 -> 60; 2 -> 14; 3 -> 72; 4 -> 66; 5 -> 85; else -> 78
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                pool[count++] = String(chars).intern()
                pos += entryLength
                if (pos < length) {
                    entryLength = data[pos].code
                    continue
                }
                if (secondSegment) break
                data = ""
                length = data.length
                entryLength = 25
                pos = -1
                key = 101
                secondSegment = true
            }
            return pool
        }

        /** Decrypts an entry of the string table on first use and caches the result. */
        private fun decryptString(id: Int, seed: Int, key: Int): String {
            // The slot is the XOR of id, key and a fixed constant, keeping the low 16 bits; it
            // must be below 40 to index both tables.
            val slot = (id xor key xor 0xffffd053.toInt()) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The low byte of the first encoded char selects the shift; only 255 reaches the
                // else branch, which gives 149.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 75; 1 -> 43; 2 -> 38; 3 -> 22; 4 -> 111; 5 -> 4; 6 -> 10; 7 -> 193
                    8 -> 215; 9 -> 252; 10 -> 92; 11 -> 224; 12 -> 143; 13 -> 207; 14 -> 217; 15 -> 91
                    16 -> 160; 17 -> 186; 18 -> 101; 19 -> 82; 20 -> 6; 21 -> 11; 22 -> 70; 23 -> 124
                    24 -> 5; 25 -> 8; 26 -> 142; 27 -> 234; 28 -> 150; 29 -> 141; 30 -> 17; 31 -> 157
                    32 -> 232; 33 -> 113; 34 -> 108; 35 -> 148; 36 -> 93; 37 -> 241; 38 -> 181; 39 -> 183
                    40 -> 117; 41 -> 86; 42 -> 45; 43 -> 97; 44 -> 83; 45 -> 31; 46 -> 71; 47 -> 118
                    48 -> 84; 49 -> 110; 50 -> 103; 51 -> 179; 52 -> 176; 53 -> 151; 54 -> 44; 55 -> 73
                    56 -> 47; 57 -> 168; 58 -> 1; 59 -> 107; 60 -> 161; 61 -> 158; 62 -> 59; 63 -> 251
                    64 -> 88; 65 -> 51; 66 -> 174; 67 -> 187; 68 -> 94; 69 -> 99; 70 -> 61; 71 -> 243
                    72 -> 165; 73 -> 180; 74 -> 154; 75 -> 19; 76 -> 228; 77 -> 140; 78 -> 210; 79 -> 53
                    80 -> 0; 81 -> 242; 82 -> 89; 83 -> 18; 84 -> 98; 85 -> 205; 86 -> 167; 87 -> 127
                    88 -> 30; 89 -> 184; 90 -> 66; 91 -> 146; 92 -> 244; 93 -> 25; 94 -> 14; 95 -> 236
                    96 -> 78; 97 -> 87; 98 -> 152; 99 -> 12; 100 -> 155; 101 -> 49; 102 -> 33; 103 -> 24
                    104 -> 247; 105 -> 23; 106 -> 63; 107 -> 166; 108 -> 221; 109 -> 240; 110 -> 104; 111 -> 200
                    112 -> 190; 113 -> 153; 114 -> 119; 115 -> 130; 116 -> 178; 117 -> 144; 118 -> 194; 119 -> 239
                    120 -> 202; 121 -> 201; 122 -> 85; 123 -> 56; 124 -> 2; 125 -> 112; 126 -> 206; 127 -> 79
                    128 -> 246; 129 -> 198; 130 -> 42; 131 -> 72; 132 -> 13; 133 -> 231; 134 -> 196; 135 -> 218
                    136 -> 105; 137 -> 95; 138 -> 204; 139 -> 197; 140 -> 164; 141 -> 135; 142 -> 162; 143 -> 21
                    144 -> 29; 145 -> 203; 146 -> 245; 147 -> 67; 148 -> 27; 149 -> 211; 150 -> 74; 151 -> 69
                    152 -> 208; 153 -> 138; 154 -> 80; 155 -> 90; 156 -> 54; 157 -> 52; 158 -> 222; 159 -> 36
                    160 -> 137; 161 -> 128; 162 -> 223; 163 -> 188; 164 -> 9; 165 -> 253; 166 -> 100; 167 -> 177
                    168 -> 116; 169 -> 250; 170 -> 147; 171 -> 238; 172 -> 136; 173 -> 40; 174 -> 248; 175 -> 249
                    176 -> 169; 177 -> 76; 178 -> 156; 179 -> 214; 180 -> 123; 181 -> 106; 182 -> 159; 183 -> 68
                    184 -> 173; 185 -> 220; 186 -> 39; 187 -> 20; 188 -> 50; 189 -> 48; 190 -> 41; 191 -> 189
                    192 -> 216; 193 -> 64; 194 -> 225; 195 -> 55; 196 -> 254; 197 -> 7; 198 -> 57; 199 -> 235
                    200 -> 58; 201 -> 125; 202 -> 114; 203 -> 227; 204 -> 170; 205 -> 115; 206 -> 255; 207 -> 195
                    208 -> 212; 209 -> 37; 210 -> 96; 211 -> 32; 212 -> 230; 213 -> 3; 214 -> 229; 215 -> 109
                    216 -> 35; 217 -> 209; 218 -> 122; 219 -> 46; 220 -> 65; 221 -> 34; 222 -> 60; 223 -> 172
                    224 -> 139; 225 -> 129; 226 -> 185; 227 -> 219; 228 -> 126; 229 -> 133; 230 -> 134; 231 -> 26
                    232 -> 163; 233 -> 175; 234 -> 16; 235 -> 237; 236 -> 102; 237 -> 171; 238 -> 182; 239 -> 77
                    240 -> 28; 241 -> 131; 242 -> 145; 243 -> 192; 244 -> 81; 245 -> 233; 246 -> 121; 247 -> 213
                    248 -> 62; 249 -> 132; 250 -> 199; 251 -> 120; 252 -> 191; 253 -> 226; 254 -> 15
                    else -> 149
                }
                // For example, a low byte of 10 with a shift of 20 gives an evenMask of 10 - 20 +
                // 256 = 246. oddMask is derived the same way from the second byte.
                val mixed = seed xor key
                var evenMask = (mixed and 0xff) - shift
                if (evenMask < 0) evenMask += 256
                var oddMask = ((mixed and 0xffff) ushr 8) - shift
                if (oddMask < 0) oddMask += 256
                for (index in chars.indices) {
                    if (index % 2 == 0) {
                        chars[index] = (chars[index].code xor evenMask).toChar()
                        // After each char, the mask is rotated right by 3 bits within a byte and
                        // XORed with the decoded char, so each mask depends on all earlier chars
                        // of the same parity; a mask of 1 rotates to 32.
                        evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[index].code) and 0xff
                    } else {
                        chars[index] = (chars[index].code xor oddMask).toChar()
                        oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[index].code) and 0xff
                    }
                }
                // Interned and cached, so later calls for the same slot skip decoding.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        private fun readSetting(key: String): String? {
            val arguments = ReflectiveInvoker.packArguments(key)
            // A static method resolved by ReflectiveInvoker is invoked with a null receiver; a
            // non-String result throws ClassCastException.
            val readMethod = ReflectiveInvoker.resolveMethod(-8533115826257032552L, DECODE_KEY)
            return try {
                readMethod.invoke(null, *arguments) as String?
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }

        private operator fun Any.get(name: String): Any? {
            // Searches the runtime class's Kotlin member properties by exact name and returns null
            // when none matches.
            val fieldValue = javaClass.kotlin.memberProperties.find { it.name == name } ?: return null
            // Makes private properties readable before the value is fetched.
            fieldValue.isAccessible = true

            @Suppress("UNCHECKED_CAST")
            return (fieldValue as KProperty1<Any, *>).get(this)
        }

    }
}
