/*
 * Chooses how each tool window is extracted for a remote client session, returning a
 * ToolWindowExtractorMode for a given id. getBackendToolWindowMode tries sources in a fixed order:
 * a forced registry override, then a registered view-model extractor, then an extension point
 * entry, then the tool window factory type, and finally a default table keyed by id and by whether
 * the session is the controller. Tool window ids, registry keys and bundle keys come from an
 * encoded string table. That table is unpacked once when the object initializes and then decoded
 * entry by entry on first use through decode, which caches results in decodedStrings.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorEP
import com.intellij.ui.viewModel.extraction.ToolWindowExtractorMode
import com.intellij.ui.viewModel.extraction.ViewModelToolWindowFactory
import com.intellij.util.PlatformUtils
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.debugger.BackendDebuggerHost

object BackendToolWindowModeProvider {
    // Encoded string table, unpacked from two length-prefixed blocks
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(22).also { strings ->
        val count = unpackStrings("", 7, 112, strings, 0)
        unpackStrings("", 49, 121, strings, count)
    }
    /**
     * Cache parallel to encryptedStrings and indexed the same way, so each entry is decoded at
     * most once and later lookups return the stored string.
     */
    private val decodedStrings = arrayOfNulls<String>(22)

    /**
     * 256 entries indexed by the low byte of an entry's first encoded char, giving the offset
     * subtracted from both key bytes in decode.
     */
    private val decodeOffsets = intArrayOf(
        175, 32, 11, 131, 18, 124, 122, 55, 20, 215, 246, 241, 90, 21, 226, 49,
        218, 205, 102, 191, 59, 157, 219, 148, 244, 29, 177, 135, 0, 194, 201, 183,
        117, 86, 28, 106, 81, 189, 162, 85, 139, 128, 234, 125, 156, 248, 132, 190,
        186, 64, 91, 92, 242, 227, 41, 254, 46, 19, 240, 159, 178, 96, 52, 184,
        169, 203, 88, 250, 8, 245, 61, 15, 44, 65, 197, 45, 82, 25, 145, 255,
        5, 40, 247, 199, 76, 12, 155, 7, 98, 229, 108, 153, 207, 113, 53, 68,
        74, 141, 193, 43, 56, 165, 58, 120, 57, 95, 119, 209, 54, 60, 235, 225,
        249, 30, 238, 23, 16, 161, 251, 84, 71, 13, 63, 50, 99, 144, 48, 206,
        100, 136, 39, 230, 211, 253, 69, 179, 121, 130, 51, 170, 37, 107, 195, 114,
        142, 35, 232, 152, 38, 87, 80, 111, 62, 214, 181, 143, 163, 176, 168, 66,
        103, 149, 10, 75, 89, 42, 221, 134, 97, 158, 73, 252, 220, 67, 243, 180,
        213, 160, 185, 223, 187, 109, 93, 182, 198, 116, 188, 26, 112, 2, 212, 118,
        1, 133, 22, 208, 27, 171, 31, 140, 147, 79, 151, 6, 233, 204, 36, 17,
        33, 173, 115, 216, 236, 110, 154, 172, 237, 70, 123, 72, 150, 137, 166, 231,
        224, 47, 222, 105, 239, 192, 14, 104, 210, 78, 146, 94, 200, 228, 196, 101,
        167, 34, 127, 174, 24, 4, 202, 77, 217, 3, 9, 164, 83, 126, 129, 138,
    )

    /**
     * Only the two ids decoded here return true; every other id, including unknown ones, returns
     * false.
     */
    fun isSafeToolWindow(id: String) : Boolean {
        val seed = 39983657976269L.toInt()
        return when(id) {
            decode(-1807447254, -1807428153, seed),
            decode(-1807447244, 1807439321, seed),
            -> true
            else -> false
        }
    }

    /**
     * A null id returns DISABLE without consulting overrides; otherwise a forced registry mode
     * beats every other source, and the first source that yields a mode ends the search via
     * return@run.
     */
    fun getBackendToolWindowMode(id: String?, session: ClientProjectSession): ToolWindowExtractorMode {
        val mode = if (id == null) {
            ToolWindowExtractorMode.DISABLE
        } else getForcedMode(id) ?: run {
            val extractor = findViewModelExtractor(id, session)
            if (extractor != null) return@run extractor.mode
            val extractorEP = ToolWindowExtractorEP.EP_NAME.findFirstSafe { it.id == id }
            if (extractorEP != null) return@run extractorEP.mode
            if (findToolWindowFactory(id) is ViewModelToolWindowFactory) {
                ToolWindowExtractorMode.PER_CLIENT
            } else {
                getDefaultMode(id, session)
            }
        }

        // Unsupported tool windows are disabled for the controller
        if (session.isController && mode!!.isUnsupported()) {
            return ToolWindowExtractorMode.DISABLE
        }
        return mode!!
    }

    /**
     * Fixed ids are checked first regardless of session, then the app-level controller branch,
     * then the non-controller branch.
     */
    private fun getDefaultMode(id: String, session: ClientProjectSession) : ToolWindowExtractorMode {
        val seed = 24527442534649L.toInt()
        when (id) {
            decode(1115712016, -1115715864, seed),
            decode(1115712019, -1115701239, seed),
            decode(1115712018, -1115716578, seed),
            decode(1115712021, 1115700175, seed),
            -> return ToolWindowExtractorMode.MIRROR
            decode(1115712020, 1115702652, seed) -> return ToolWindowExtractorMode.FALLBACK
            decode(1115712023, -1115711497, seed) -> return ToolWindowExtractorMode.DISABLE
        }

        val appSession = session.appSession
        if (appSession.isController) {
            if (id == decode(1115712022, 1115716259, seed)) {
                // The registry flag picks between the two controller modes for this id.
                return if (Registry.`is`(decode(1115712025, -1115696842, seed))) {
                    ToolWindowExtractorMode.PROJECTOR_INSTANCING
                } else {
                    ToolWindowExtractorMode.PER_CLIENT
                }
            }
            // When the flag is on this id falls through, reaching PROJECTOR_STEALING unless a
            // later check matches.
            if (id == decode(1115712024, 1115686922, seed) && !Registry.`is`(decode(1115712027, 1115692168, seed))) {
                return ToolWindowExtractorMode.MIRROR
            }
            // Stays FALLBACK unless BackendDebuggerHost.useLuxDebugger reports true for the app
            // session.
            if (id == decode(1115712026, -1115710734, seed) && !BackendDebuggerHost.useLuxDebugger(appSession)) {
                return ToolWindowExtractorMode.FALLBACK
            }
            // Any other id on the controller side is stolen rather than reported as unsupported.
            return ToolWindowExtractorMode.PROJECTOR_STEALING
        }

        if (id == decode(1115712029, 1115698192, seed) && Registry.`is`(decode(1115712028, -1115694763, seed))) {
            return ToolWindowExtractorMode.MIRROR
        }

        // Non-controller ids not listed anywhere end as UNSUPPORTED.
        return when(id) {
            decode(1115712031, -1115689574, seed) -> ToolWindowExtractorMode.MIRROR
            decode(1115712030, 1115698419, seed) -> ToolWindowExtractorMode.PER_CLIENT
            else -> ToolWindowExtractorMode.UNSUPPORTED
        }
    }

    /**
     * Parses the forced-mode registry value (`id=MODE` pairs separated by `;`) to detect whether given [id] should use forced mode.
     */
    private fun getForcedMode(id: String): ToolWindowExtractorMode? {
        // An empty registry value means no override, and null is returned.
        val registry = Registry.stringValue(decode(1642289225, 1642267337, 103781947462323L.toInt()))
        if (registry.isNotEmpty()) {
            for (modePair in registry.split(';')) {
                // For example, "A=MIRROR; B = PER_CLIENT" yields the pairs "A"/"MIRROR" and
                // "B"/"PER_CLIENT" after trimming. The limit of 2 keeps "x=y=z" as "x" and "y=z",
                // and entries with no '=' are skipped.
                val strings = modePair.split('=', limit = 2)
                if (strings.size == 2) {
                    val toolWindowId = strings[0].trim()
                    val mode = strings[1].trim()
                    if (id == toolWindowId) {
                        try {
                            // The enum lookup is case-sensitive. A bad name is only logged and the
                            // loop continues, so a later valid pair for the same id can still win.
                            return ToolWindowExtractorMode.valueOf(mode)
                        } catch (e: IllegalArgumentException) {
                            Logger.getInstance(BackendToolWindowModeProvider::class.java).warn(e)
                        }
                    }
                }
            }
        }
        return null
    }

    fun getSupportedToolWindowsList(): String {
        val seed = 91669613420033L.toInt()
        // CLion and AppCode get a different bundle message key from every other IDE.
        if (PlatformUtils.isCLion() || PlatformUtils.isAppCode()) {
            return SplitBackendBundle.message(decode(-2126441219, -2126431121, seed))
        }
        return SplitBackendBundle.message(decode(-2126441220, 2126438763, seed))
    }

    // Splits a block of length-prefixed entries, XOR-decodes each one and stores it from index [start]
    private fun unpackStrings(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
        var count = start
        var position = 0
        var length = firstLength
        while (true) {
            val chars = data.substring(position, position + length).toCharArray()
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 126
                    1 -> 77
                    2 -> 5
                    3 -> 5
                    4 -> 105
                    5 -> 118
                    else -> 122
                }
                // The XOR value is key xor mask, with the mask cycling every seven chars; for key
                // 112 at index 0, 112 xor 126 gives 14.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            target[count++] = String(chars).intern()
            position += length
            if (position >= data.length) {
                // The next free slot is returned so that the second block is appended after the
                // first.
                return count
            }
            length = data[position].code
            position++
        }
    }

    // Decodes an entry of the string table on first use and caches it
    private fun decode(slot: Int, key: Int, seed: Int): String {
        // The result must land in 0..21, the table size, or the array access fails.
        val index = (slot xor seed xor 0x8AE8) and 0xFFFF
        if (decodedStrings[index] == null) {
            val chars = encryptedStrings[index]!!.toCharArray()
            val offset = decodeOffsets[chars[0].code and 0xFF]
            val mixed = key xor seed
            // The low byte of key xor seed minus the offset, wrapped into 0..255. For example, a
            // byte of 10 with offset 175 gives -165, then 91.
            var evenKey = (mixed and 0xFF) - offset
            if (evenKey < 0) {
                evenKey += 256
            }
            // The second byte of key xor seed becomes the odd-position key, wrapped the same way.
            var oddKey = ((mixed and 0xFFFF) ushr 8) - offset
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate keys. Each key is rotated right by 3 within 8
            // bits and mixed with the char just decoded, so chars must be decoded in order; for
            // example, a key of 1 rotates to 32 before the XOR.
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xFF
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xFF
                }
            }
            decodedStrings[index] = String(chars).intern()
        }
        return decodedStrings[index]!!
    }
}
