/*
 * Serves browser resource requests from the embedded Chromium (CEF) by forwarding each one to a
 * java.net URLConnection and streaming the answer back. CEF calls processRequest first, which
 * opens the connection and copies the headers, method and any body. getResponseHeaders then
 * reports status, MIME type and length, and readResponse is called repeatedly to pull the body
 * until it returns false. The connection field is the only per-request state the callbacks share,
 * so one instance handles one request. Log texts come from the companion, which decodes each
 * stored string on first use and caches it.
 */
package com.jetbrains.rdserver.cef

import com.jetbrains.rd.platform.codeWithMe.cef.asByteArray
import org.cef.callback.CefCallback
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

class BackendDefaultCefResourceHandler : CefResourceHandler {

    /**
     * Set only by processRequest; getResponseHeaders and readResponse assume it is set, while
     * cancel checks first.
     */
    private lateinit var connection: URLConnection

    override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
        try {
            connection = URL(request.url).openConnection()
            val headers = hashMapOf<String, String>()
            request.getHeaderMap(headers)
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            (connection as? HttpURLConnection)?.apply {
                // With redirects off, a 3xx response reaches getResponseHeaders as is instead of
                // being followed inside the connection.
                instanceFollowRedirects = false
                requestMethod = request.method

                // The body is sent only when asByteArray yields non-null data; doOutput must be
                // set before outputStream is requested.
                request.postData.asByteArray()?.also { data ->
                    doOutput = true
                    outputStream.buffered().use { it.write(data) }
                }
            }
        } catch (e: IOException) {
            LOG.debug(
                decodeString(-166630268, 166635825, 81367988769204L.toInt()) + request.url,
                e
            )
            // Returning false tells CEF this handler will not serve the request, so no further
            // callbacks should follow.
            return false
        }

        // Continue signals that headers can be read, which leads CEF to call getResponseHeaders.
        callback.Continue()
        return true
    }

    override fun getResponseHeaders(response: CefResponse, responseLength: IntRef, redirectUrl: StringRef) {
        // HttpURLConnection lists the status line under a null key, so it is skipped; repeated
        // headers are joined as "a, b".
        connection.headerFields.forEach { (k, v) ->
            k?.also { response.setHeaderByName(k, v.joinToString(), true) }
        }
        // Non-HTTP connections have no response code and report 200, and a failed HTTP status read
        // reports -1.
        val status = (connection as? HttpURLConnection)?.let {
            try {
                it.responseCode
            } catch (e: IOException) {
                LOG.debug(decodeString(1710655971, -1710684737, 130658910794972L.toInt()), e)
                -1
            }
        } ?: 200
        response.status = status
        // Drops parameters, so "text/html; charset=utf-8" becomes "text/html"; a missing type
        // stays null.
        response.mimeType = connection.contentType?.substringBefore(';')
        // contentLength is -1 when the length is unknown, which CEF accepts as an unknown length.
        responseLength.set(connection.contentLength)
    }

    override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
        val read = try {
            // Fills dataOut from offset 0 with at most bytesToRead bytes; an IOException is mapped
            // to -1.
            connection.getInputStream().read(dataOut, 0, bytesToRead)
        } catch (e: IOException) {
            LOG.debug(decodeString(1487507602, 1487521790, 100847319641512L.toInt()), e)
            -1
        }

        // End of stream (-1), a read error and a zero-byte read all end the response with false.
        return if (read > 0) {
            bytesRead.set(read)
            true
        } else {
            false
        }
    }

    override fun cancel() {
        // CEF may cancel before processRequest assigned the connection, and reading the field then
        // would throw.
        if (!::connection.isInitialized) {
            return
        }
        try {
            connection.getInputStream().close()
        } catch (e: IOException) {
            // closing a stream that is already broken is not an error here
        }
    }

    private companion object {
        private val PART_KEYS = intArrayOf(27, 6, 50, 94, 81, 39, 7)

        private val SHIFT_TABLE = intArrayOf(
            210, 117, 211, 170, 9, 152, 164, 135, 169, 22,
            148, 114, 236, 116, 160, 26, 244, 60, 205, 252,
            23, 212, 95, 74, 11, 67, 217, 129, 5, 201,
            157, 101, 163, 79, 145, 140, 186, 80, 108, 176,
            174, 180, 166, 178, 120, 112, 144, 37, 197, 225,
            85, 150, 35, 192, 58, 173, 233, 191, 161, 107,
            232, 181, 224, 131, 156, 73, 13, 128, 209, 165,
            240, 56, 167, 7, 12, 31, 96, 19, 84, 147,
            46, 208, 106, 231, 81, 66, 223, 123, 196, 122,
            119, 221, 220, 182, 25, 40, 124, 4, 28, 194,
            228, 158, 255, 126, 52, 113, 243, 87, 111, 88,
            213, 78, 134, 24, 214, 48, 65, 195, 115, 18,
            36, 227, 2, 143, 44, 41, 77, 103, 50, 29,
            203, 137, 216, 10, 247, 8, 75, 94, 230, 27,
            248, 83, 93, 54, 43, 189, 222, 141, 49, 97,
            109, 57, 127, 132, 89, 91, 183, 179, 118, 253,
            63, 130, 51, 64, 235, 15, 6, 99, 254, 229,
            155, 68, 39, 0, 61, 133, 34, 32, 90, 14,
            104, 251, 121, 47, 206, 102, 70, 30, 245, 86,
            237, 76, 185, 139, 215, 226, 33, 45, 204, 42,
            171, 3, 188, 20, 98, 187, 142, 239, 184, 16,
            38, 198, 153, 100, 200, 238, 138, 21, 55, 59,
            110, 162, 71, 172, 177, 219, 175, 151, 69, 207,
            92, 202, 249, 125, 72, 1, 218, 242, 199, 241,
            168, 234, 190, 105, 154, 17, 193, 62, 250, 53,
            246, 82, 149, 159, 136, 146
        )

        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(16)
            var count = 0
            // each blob holds length-prefixed parts; the length of the first part is given separately
            for ((blob, firstLength, key) in arrayOf(Triple("", 7, 45), Triple("", 8, 118))) {
                var length = firstLength
                var pos = 0
                while (true) {
                    strings[count++] = decodePart(blob.substring(pos, pos + length), key)
                    pos += length
                    if (pos >= blob.length) break
                    length = blob[pos].code
                    pos++
                }
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(16)
        }

        /**
         * XORs each char with key combined with PART_KEYS, cycling through its 7 entries by
         * position.
         */
        private fun decodePart(part: String, key: Int): String {
            val chars = part.toCharArray()
            for (j in chars.indices) {
                chars[j] = (chars[j].code xor (key xor PART_KEYS[j % 7])).toChar()
            }
            return String(chars).intern()
        }

        // Decodes a stored message once and caches it
        private fun decodeString(id: Int, seed: Int, methodKey: Int): String {
            // The 16-bit index must fall below the 16 slots of both arrays; a cached entry is
            // returned without decoding again.
            val index = (id xor methodKey xor 0x7d35) and 0xffff
            decodedStrings[index]?.let { return it }

            val chars = encodedStrings[index]!!.toCharArray()
            val shift = SHIFT_TABLE[chars[0].code and 0xff]
            val mixed = seed xor methodKey
            // Both starting keys come from the low and second bytes of seed xor methodKey, each
            // reduced by the table shift and wrapped into 0..255.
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
                    // Each decoded char, rotated into the key of its parity, sets the key for the
                    // next char of that parity, so decoding must run left to right.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            decodedStrings[index] = decoded
            return decoded
        }
    }
}
