/*
 * Handles the command-line `dialog` request. The command class passes the first argument, plus a
 * ShowDialogStarter built from the first open project, to processExternalCommandLineDialog. That
 * dispatcher matches the argument against strings from an encoded table and then does one of three
 * things: opens the full settings dialog, opens the plugin manager configurable, or passes an
 * action id to the starter. A missing or unmatched argument shows an error dialog and yields exit
 * code 1. The string table is filled once by the file-level initHelper, and decodeString then
 * decodes each entry on first use and caches it.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.CommonBundle
import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.application

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Builds the error text from a bundle key, using requestedDialog, or a decoded fallback when it is
 * null, as the message argument. It shows that text in a modal error dialog with a CommonBundle
 * title and returns a CliResult with exit code 1 and the same text.
 */
private suspend fun showDialogNotFound(requestedDialog: String?, decodeKey : Long): CliResult {
    val message = CodeWithMeUnattendedHostBundle.message(decodeString(424011450 - (-4770).toChar().code, 424011450 - (-610).toChar().code, decodeKey.toInt()), requestedDialog ?: decodeString(424011450 - (-4771).toChar().code, -424011450 - -(-1924).toChar().code, decodeKey.toInt()))
    Messages.showErrorDialog(message, CommonBundle.message(decodeString(424011450 - (-4768).toChar().code, -423880380 + -(-10133).toChar().code, decodeKey.toInt())))
    return CliResult(1, message)
}

/**
 * Returns CliResult.OK for each recognized argument once its branch finishes, and the not-found
 * result otherwise. Recognized branches either run a settings UI directly or delegate to
 * starter.invokeAction.
 */
private suspend fun CoroutineScope.processExternalCommandLineDialog(requestedDialog: String?, starter: ShowDialogStarter): CliResult {
    // Every decodeString call passes this constant through toInt(), so only its low 32 bits reach
    // the decoder.
    val decodeKey = 115071187716970L
    // A null argument, as when the command has no arguments, takes the same error path as an
    // unknown one before any table entry is compared.
    if (requestedDialog == null) {
        return showDialogNotFound(requestedDialog, decodeKey)
    }
    // Branch strings are decoded in order and compared with equals, so the first equal entry wins
    // and later entries stay undecoded until a call needs them.
    when (requestedDialog) {
        decodeString(424011450 - (-4764).toChar().code, 423880380 + (-4901).toChar().code, decodeKey.toInt()) -> {
            val app = application
            val projectManager = app.serviceAsync<ProjectManager>()
            val project = projectManager.defaultProject
            val util = ShowSettingsUtil.getInstance()
            // The dialog gets the default project's configurable groups, not those of the open
            // project held by the starter.
            util.showSettingsDialog(project, *ShowSettingsUtilImpl.getConfigurableGroups(project, true))
        }
        decodeString(424011450 - (-4763).toChar().code, 423880380 + (-10708).toChar().code, decodeKey.toInt()) -> {
            starter.invokeAction(decodeString(424011450 - (-4772).toChar().code, -423880380 + -(-24998).toChar().code, decodeKey.toInt()))
        }
        decodeString(424011450 - (-4762).toChar().code, -423880380 + -(-23792).toChar().code, decodeKey.toInt()) -> {
            starter.invokeAction(decodeString(424011450 - (-4759).toChar().code, 423880380 + (-16647).toChar().code, decodeKey.toInt()))
        }
        decodeString(424011450 - (-4765).toChar().code, -423880380 + -(-21594).toChar().code, decodeKey.toInt()) -> {
            val app = application
            val projectManager = app.serviceAsync<ProjectManager>()
            val project = projectManager.defaultProject
            // A fresh configurable is created on each request, so its UI resources are owned by
            // this branch.
            val pmc= PluginManagerConfigurable()
            try {
                ShowSettingsUtil.getInstance().editConfigurable(project, pmc)
            }
            finally {
                // Runs even when editConfigurable throws, so the configurable's UI is disposed on
                // every exit from this branch.
                pmc.disposeUIResources()
            }
        }
        decodeString(424011450 - (-4760).toChar().code, 423880380 + (-18764).toChar().code, decodeKey.toInt()) -> {
            starter.invokeAction(decodeString(424011450 - (-4773).toChar().code, -423880380 + -(-21212).toChar().code, decodeKey.toInt()))
        }
        else -> {
            // Any argument that matches none of the decoded names reports failure with exit code
            // 1.
            return showDialogNotFound(requestedDialog, decodeKey)
        }
    }
    return CliResult.OK
}

  /**
   * Holds the encoded entries. It is empty until stringTablesInitializer replaces it, so
   * decodeString cannot run before that.
   */
  private var encodedStrings = arrayOfNulls<String>(0)

  /**
   * Cache of decoded entries, kept index-aligned with encodedStrings. A null slot means the entry
   * has not been decoded yet.
   */
  private var decodedStrings = arrayOfNulls<String>(0)

  // Decodes one entry of the string table on first use and caches the result.
  private fun decodeString(one: Int, two: Int, keyInt: Int): String {
    // The key is reassigned below, so the original keyInt is kept for the second derivation.
    var key = keyInt
    // The computed index must be below the table size of 15 that stringTablesInitializer
    // allocates, or the array access throws.
    val index = ((one xor key) xor 0x723c) and 0xffff
    // A cache hit skips all of the work below and returns the interned string stored on the first
    // call.
    if (decodedStrings[index] == null) {
      val chars = encodedStrings[index]!!.toCharArray()
      var result = 0
      // The low byte of the entry's first char selects a value from 0 to 255 that offsets both
      // starting keys.
      when (chars[0].code and 0xFF) {
        0 -> result = 13
        1 -> result = 150
        2 -> result = 228
        3 -> result = 84
        4 -> result = 40
        5 -> result = 5
        6 -> result = 38
        7 -> result = 136
        8 -> result = 226
        9 -> result = 3
        10 -> result = 101
        11 -> result = 55
        12 -> result = 121
        13 -> result = 68
        14 -> result = 224
        15 -> result = 37
        16 -> result = 11
        17 -> result = 223
        18 -> result = 198
        19 -> result = 78
        20 -> result = 58
        21 -> result = 111
        22 -> result = 149
        23 -> result = 73
        24 -> result = 233
        25 -> result = 0
        26 -> result = 147
        27 -> result = 50
        28 -> result = 159
        29 -> result = 197
        30 -> result = 94
        31 -> result = 177
        32 -> result = 100
        33 -> result = 16
        34 -> result = 175
        35 -> result = 220
        36 -> result = 160
        37 -> result = 190
        38 -> result = 28
        39 -> result = 241
        40 -> result = 246
        41 -> result = 183
        42 -> result = 56
        43 -> result = 89
        44 -> result = 196
        45 -> result = 253
        46 -> result = 35
        47 -> result = 201
        48 -> result = 36
        49 -> result = 237
        50 -> result = 42
        51 -> result = 146
        52 -> result = 210
        53 -> result = 53
        54 -> result = 47
        55 -> result = 126
        56 -> result = 164
        57 -> result = 125
        58 -> result = 124
        59 -> result = 88
        60 -> result = 193
        61 -> result = 167
        62 -> result = 182
        63 -> result = 34
        64 -> result = 151
        65 -> result = 203
        66 -> result = 19
        67 -> result = 95
        68 -> result = 244
        69 -> result = 194
        70 -> result = 137
        71 -> result = 232
        72 -> result = 154
        73 -> result = 162
        74 -> result = 51
        75 -> result = 243
        76 -> result = 218
        77 -> result = 250
        78 -> result = 64
        79 -> result = 161
        80 -> result = 205
        81 -> result = 221
        82 -> result = 169
        83 -> result = 20
        84 -> result = 132
        85 -> result = 79
        86 -> result = 209
        87 -> result = 186
        88 -> result = 14
        89 -> result = 33
        90 -> result = 87
        91 -> result = 98
        92 -> result = 143
        93 -> result = 72
        94 -> result = 22
        95 -> result = 39
        96 -> result = 122
        97 -> result = 103
        98 -> result = 65
        99 -> result = 7
        100 -> result = 60
        101 -> result = 66
        102 -> result = 239
        103 -> result = 21
        104 -> result = 219
        105 -> result = 145
        106 -> result = 189
        107 -> result = 26
        108 -> result = 192
        109 -> result = 27
        110 -> result = 107
        111 -> result = 216
        112 -> result = 9
        113 -> result = 217
        114 -> result = 115
        115 -> result = 142
        116 -> result = 17
        117 -> result = 75
        118 -> result = 171
        119 -> result = 176
        120 -> result = 240
        121 -> result = 6
        122 -> result = 187
        123 -> result = 148
        124 -> result = 85
        125 -> result = 207
        126 -> result = 134
        127 -> result = 108
        128 -> result = 188
        129 -> result = 206
        130 -> result = 63
        131 -> result = 238
        132 -> result = 222
        133 -> result = 119
        134 -> result = 168
        135 -> result = 46
        136 -> result = 116
        137 -> result = 86
        138 -> result = 130
        139 -> result = 54
        140 -> result = 155
        141 -> result = 57
        142 -> result = 120
        143 -> result = 166
        144 -> result = 179
        145 -> result = 152
        146 -> result = 128
        147 -> result = 77
        148 -> result = 114
        149 -> result = 165
        150 -> result = 113
        151 -> result = 236
        152 -> result = 117
        153 -> result = 185
        154 -> result = 99
        155 -> result = 225
        156 -> result = 180
        157 -> result = 184
        158 -> result = 129
        159 -> result = 10
        160 -> result = 213
        161 -> result = 67
        162 -> result = 208
        163 -> result = 247
        164 -> result = 140
        165 -> result = 23
        166 -> result = 70
        167 -> result = 45
        168 -> result = 82
        169 -> result = 69
        170 -> result = 153
        171 -> result = 90
        172 -> result = 144
        173 -> result = 135
        174 -> result = 249
        175 -> result = 123
        176 -> result = 74
        177 -> result = 202
        178 -> result = 83
        179 -> result = 81
        180 -> result = 110
        181 -> result = 93
        182 -> result = 102
        183 -> result = 204
        184 -> result = 211
        185 -> result = 215
        186 -> result = 178
        187 -> result = 96
        188 -> result = 43
        189 -> result = 227
        190 -> result = 242
        191 -> result = 8
        192 -> result = 141
        193 -> result = 191
        194 -> result = 91
        195 -> result = 214
        196 -> result = 245
        197 -> result = 251
        198 -> result = 118
        199 -> result = 29
        200 -> result = 92
        201 -> result = 61
        202 -> result = 138
        203 -> result = 254
        204 -> result = 170
        205 -> result = 25
        206 -> result = 139
        207 -> result = 173
        208 -> result = 31
        209 -> result = 158
        210 -> result = 112
        211 -> result = 235
        212 -> result = 230
        213 -> result = 109
        214 -> result = 48
        215 -> result = 44
        216 -> result = 163
        217 -> result = 12
        218 -> result = 106
        219 -> result = 1
        220 -> result = 231
        221 -> result = 105
        222 -> result = 133
        223 -> result = 248
        224 -> result = 131
        225 -> result = 200
        226 -> result = 199
        227 -> result = 62
        228 -> result = 234
        229 -> result = 172
        230 -> result = 49
        231 -> result = 59
        232 -> result = 174
        233 -> result = 97
        234 -> result = 127
        235 -> result = 71
        236 -> result = 195
        237 -> result = 41
        238 -> result = 32
        239 -> result = 252
        240 -> result = 15
        241 -> result = 30
        242 -> result = 229
        243 -> result = 156
        244 -> result = 52
        245 -> result = 181
        246 -> result = 18
        247 -> result = 2
        248 -> result = 104
        249 -> result = 255
        250 -> result = 157
        251 -> result = 80
        252 -> result = 24
        253 -> result = 4
        254 -> result = 212
        else -> result = 76
      }
      // The second argument, XOR-ed with keyInt, seeds both rolling keys.
      key = two xor keyInt
      // Subtracts the table value from the low byte and wraps into 0..255. For example, a low byte
      // of 10 with result 13 gives -3, plus 256 is 253.
      var keyXor: Int = ((key and 0x00FF) - result).let { if (it < 0) it + 256 else it }
      // Keeps bits 8 to 15 of the seed, so the odd-position key starts from the second byte.
      key = (key and 0xFFFF) ushr 8
      var keyShr: Int = (key - result).let { if (it < 0) it + 256 else it }

      // even and odd positions each use their own rolling key
      for (i in chars.indices) {
        // Each char is decoded first, and the decoded char is then fed into the next key for that
        // parity.
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor keyXor).toChar()
          key = keyXor
          // On the 8-bit key, this shift pair followed by the mask rotates the bits. For example,
          // key 1 becomes 32 before the XOR.
          key = key shl 5 or (key ushr 3)
          key = key xor chars[i].code
          // Masking keeps the key in 0..255 even when a char code is above 255.
          key = key and 0x000000FF
          keyXor = key
        } else {
          chars[i] = (chars[i].code xor keyShr).toChar()
          key = keyShr

          // The key is never negative here, so shr behaves like ushr. After masking, this is the
          // same 8-bit rotation as the even branch.
          key = key shr 3 or (key shl 5)
          key = key xor chars[i].code
          key = key and 0x000000FF
          keyShr = key
        }
      }


      val decrypted = String(chars)
      // The interned result is cached, so equal decoded strings share one instance.
      decodedStrings[index] = decrypted.intern()
    }
    return decodedStrings[index]!!
  }

  // Fills the string table from two length-prefixed segments, each entry XOR-ed with its segment key.
  private fun stringTablesInitializer() {
    // Both segments write into this one array, and keyCount continues across them, so together
    // they may hold at most 15 entries.
    val elements: Array<String?> = arrayOfNulls<String?>(15)
    var keyCount = 0
    var source = ""
    var keyIndex = "".length
    // Cursor into source. It starts at -1 because each pass first steps over a length char, and
    // there is no length char before the first entry, whose length comes from lastOne.
    var fixedKey = -1
    var lastOne = 8
    var key = 52
    var secondPart = false
    while (true) {
      ++fixedKey
      // Reads lastOne chars from the cursor. For example, with the cursor at 0 and lastOne 8,
      // chars 0 to 7 are read and the cursor then moves to 8.
      val encryptedKeyStr: String = source.substring(fixedKey, fixedKey + lastOne)
      val chars: CharArray = encryptedKeyStr.toCharArray()
      val length = chars.size
      var keyIncrementer = 0
      // The body runs before the test, so every entry must be at least one char long.
      do {
        val pattern = when (keyIncrementer % 7) {
          0 -> 93
          1 -> 22
          2 -> 18
          3 -> 113
          4 -> 42
          5 -> 11
          else -> 121
        }
        // Each char is XOR-ed with the segment key combined with a 7-step pattern, so positions 0
        // and 7 use the same mask.
        chars[keyIncrementer] = (chars[keyIncrementer].code xor (key xor pattern)).toChar()
        ++keyIncrementer
      } while (keyIncrementer < length)
      elements[keyCount++] = String(chars).intern()
      fixedKey += lastOne
      // While chars remain, the char at the cursor gives the next entry's length. The next pass's
      // ++fixedKey steps over that length char.
      if (fixedKey < keyIndex) {
        lastOne = source[fixedKey].code
        continue
      }
      if (secondPart) {
        // Only after both segments are read is the table published and a fresh cache of matching
        // size installed.
        encodedStrings = elements
        decodedStrings = arrayOfNulls(15)
        return
      }
      // the second segment starts with an entry of length 2 and uses another key
      source = ""
      keyIndex = "".length
      lastOne = 2
      fixedKey = -1
      key = 106
      secondPart = true
    }
  }

/**
 * Evaluated in declaration order with the other file-level properties, after the two arrays are
 * set to empty. Declaring it earlier would let those initializers reset the filled table.
 */
private val initHelper: Unit = stringTablesInitializer()

/** The `dialog` command of the command line: opens the dialog its argument names, in the first open project. */
internal class ProcessExternalCommandLineDialogCommand : CommandLineProcessor {
  // The name under which this processor answers command-line requests.
  override val command: String = "dialog"

  override suspend fun process(args: List<String>): CliResult = coroutineScope {
    // args.firstOrNull() yields null when no argument is given, which the dispatcher reports as
    // not found. The starter receives the first open project, or null when none is open.
    processExternalCommandLineDialog(args.firstOrNull(), ShowDialogStarter(ProjectManager.getInstance().openProjects.firstOrNull()))
  }
}
