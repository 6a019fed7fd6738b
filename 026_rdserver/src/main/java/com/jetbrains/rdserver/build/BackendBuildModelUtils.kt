/*
 * Converts IntelliJ build events into the rd protocol models used by the backend build host. The
 * public toProtocolModel dispatches on the event's runtime type and passes nested values through
 * private helpers: descriptor, result, message kind and navigatable. Every identity object (build,
 * event, parent, descriptor) becomes a Long through the project's ThreadSafeIdHolder. The one
 * logged message comes from a string table that is built when the file's top-level values
 * initialize, decrypted on first use and cached per index.
 */
package com.jetbrains.rdserver.build

import com.intellij.build.BuildDescriptor
import com.intellij.build.DefaultBuildDescriptor
import com.intellij.build.FileNavigatable
import com.intellij.build.events.BuildEvent
import com.intellij.build.events.EventResult
import com.intellij.build.events.FailureResult
import com.intellij.build.events.FinishBuildEvent
import com.intellij.build.events.FinishEvent
import com.intellij.build.events.MessageEvent
import com.intellij.build.events.OutputBuildEvent
import com.intellij.build.events.ProgressBuildEvent
import com.intellij.build.events.SkippedResult
import com.intellij.build.events.StartBuildEvent
import com.intellij.build.events.StartEvent
import com.intellij.build.events.SuccessResult
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.rd.ide.model.BuildDescriptorModel
import com.jetbrains.rd.ide.model.BuildEventModel
import com.jetbrains.rd.ide.model.BuildResultKindModel
import com.jetbrains.rd.ide.model.FilePositionModel
import com.jetbrains.rd.ide.model.FinishBuildEventModel
import com.jetbrains.rd.ide.model.FinishEventModel
import com.jetbrains.rd.ide.model.MessageEventKind
import com.jetbrains.rd.ide.model.MessageEventModel
import com.jetbrains.rd.ide.model.OutputBuildEventModel
import com.jetbrains.rd.ide.model.PlainBuildEventModel
import com.jetbrains.rd.ide.model.ProgressBuildEventModel
import com.jetbrains.rd.ide.model.StartBuildEventModel
import com.jetbrains.rd.ide.model.StartEventModel
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.platform.codeWithMe.ThreadSafeIdHolder

// Encrypted string table of this file and the cache of its decrypted entries
private val encryptedStrings: Array<String?> = decodeStringTable()
/**
 * Holds one slot per table entry, with 18 entries in both arrays; null means decryptString has not
 * produced that entry yet.
 */
private val decryptedStrings: Array<String?> = arrayOfNulls(18)

/**
 * Every id field in the produced models goes through here, so all of them are numbered by the same
 * project-level service.
 */
private fun getIdFrom(project: Project, obj: Any) : Long {
  return project.service<ThreadSafeIdHolder>().getId(obj)
}

/**
 * The build id is resolved afresh for each event; consoleTextControlId only reaches
 * StartBuildEventModel. FinishBuildEvent is listed before FinishEvent for the same subtype reason
 * as the start events. A MessageEvent without a parent id does not stay null as the other kinds
 * do: logIfNull reports an error and substitutes 0 before the id lookup. Events matching no branch
 * become PlainBuildEventModel, which carries only ids, time and message.
 */
fun BuildEvent.toProtocolModel(project: Project, buildId: Any, consoleTextControlId: TextControlId? = null): BuildEventModel {
  return when (this) {
    // StartBuildEvent is a StartEvent, so it has to be matched first
    is StartBuildEvent -> StartBuildEventModel(
      this.buildDescriptor.toProtocolModel(project),
      consoleTextControlId,

      getIdFrom(project, buildId),
      getIdFrom(project, this.id),
      this.parentId?.let { getIdFrom(project, it) },

      this.eventTime,
      this.message
    )
    is StartEvent -> StartEventModel(
      getIdFrom(project, buildId),
      getIdFrom(project, this.id),
      this.parentId?.let { getIdFrom(project, it) },

      this.eventTime,
      this.message
    )
    is FinishBuildEvent -> FinishBuildEventModel(
      this.result.toProtocolModel(),
      getIdFrom(project, buildId),
      getIdFrom(project, this.id),
      this.parentId?.let { getIdFrom(project, it) },
      this.eventTime,
      this.message
    )
    is FinishEvent -> FinishEventModel(
      this.result.toProtocolModel(),

      getIdFrom(project, buildId),
      getIdFrom(project, this.id),
      this.parentId?.let { getIdFrom(project, it) },

      this.eventTime,
      this.message
    )
    is MessageEvent -> MessageEventModel(
      this.kind.toProtocolModel(),
      this.group,
      this.getNavigatable(project)?.toProtocolModel(),
      this.result.details,

      getIdFrom(project, buildId),
      getIdFrom(project, this.id),
      getIdFrom(project, logIfNull(this.parentId, 0)),

      this.eventTime,
      this.message
    )
    is OutputBuildEvent -> OutputBuildEventModel(
      this.isStdOut,

      getIdFrom(project, buildId),
      getIdFrom(project, this.id),
      this.parentId?.let { getIdFrom(project, it) },

      this.eventTime,
      this.message
    )
    is ProgressBuildEvent -> ProgressBuildEventModel(
      this.total,
      this.progress,
      this.unit,

      getIdFrom(project, buildId),
      getIdFrom(project, this.id),
      this.parentId?.let { getIdFrom(project, it) },

      this.eventTime,
      this.message
    )
    else -> PlainBuildEventModel(
      getIdFrom(project, buildId),
      getIdFrom(project, this.id),
      this.parentId?.let { getIdFrom(project, it) },

      this.eventTime,
      this.message
    )
  }
}

/**
 * Only a FileNavigatable with a file descriptor yields a position, using the file path, line and
 * column as stored; any other navigatable gives null, so the message model has no position.
 */
private fun Navigatable.toProtocolModel(): FilePositionModel? {
  if (this !is FileNavigatable) return null
  val fileDescriptor = this.fileDescriptor ?: return null
  return FilePositionModel(fileDescriptor.file.path, fileDescriptor.line, fileDescriptor.column)
}

/**
 * Maps each of the five kinds one to one; because this is an exhaustive when expression, a new
 * constant in MessageEvent.Kind stops this from compiling until it is mapped.
 */
private fun MessageEvent.Kind.toProtocolModel(): MessageEventKind = when (this) {
  MessageEvent.Kind.ERROR -> MessageEventKind.Error
  MessageEvent.Kind.WARNING -> MessageEventKind.Warning
  MessageEvent.Kind.INFO -> MessageEventKind.Info
  MessageEvent.Kind.STATISTICS -> MessageEventKind.Statistics
  MessageEvent.Kind.SIMPLE -> MessageEventKind.Simple
}

/**
 * Any result that is not success, failure or skipped, for example another EventResult
 * implementation, collapses to Other.
 */
private fun EventResult.toProtocolModel(): BuildResultKindModel = when (this) {
  is SuccessResult -> BuildResultKindModel.Success
  is FailureResult -> BuildResultKindModel.Failure
  is SkippedResult -> BuildResultKindModel.Skipped
  else -> BuildResultKindModel.Other
}

/**
 * Only a DefaultBuildDescriptor supplies the three tool-window flags; any other descriptor sends
 * null for all three rather than false.
 */
private fun BuildDescriptor.toProtocolModel(project: Project): BuildDescriptorModel {
  val defaultBuildDescriptor = this as? DefaultBuildDescriptor
  return BuildDescriptorModel(
    getIdFrom(project, id),
    title,
    workingDir,
    startTime,
    defaultBuildDescriptor?.isActivateToolWindowWhenAdded,
    defaultBuildDescriptor?.isActivateToolWindowWhenFailed,
    defaultBuildDescriptor?.isAutoFocusContent
  )
}

/**
 * Returns value untouched when present; otherwise it logs an error through the BuildHost logger
 * and returns default, so the caller still gets a usable value.
 */
private fun <T> logIfNull(value: T?, default: T) : T {
  if (value != null) return value
  // The three arguments are constant expressions and are only combined inside decryptString to
  // select and decrypt a table entry.
  Logger.getInstance(BuildHost::class.java).error(decryptString(1472440380 - 22262, -1472440380 - -21516, 38475789443633L.toInt()))
  return default
}

// Builds the encrypted string table from its two length-prefixed segments
private fun decodeStringTable(): Array<String?> {
  // Both segments write into this one array; the second one starts at the index returned by the
  // first, so the entries fill consecutive slots.
  val table = arrayOfNulls<String>(18)
  var count = 0
  count = decodeSegment("", 6, 93, table, count)
  decodeSegment("", 16, 126, table, count)
  return table
}

/**
 * The first entry's length comes from firstLength, and each later entry is preceded by one char
 * holding its length. Every char is XORed with mask xor segmentKey(i % 7), where i is the position
 * within the entry, so the key repeats every seven chars. For example, position 9 uses
 * segmentKey(2). Returns the next free slot in table.
 */
private fun decodeSegment(data: String, firstLength: Int, mask: Int, table: Array<String?>, start: Int): Int {
  var count = start
  var length = firstLength
  var offset = 0
  while (true) {
    // Each entry must lie entirely within data, because substring throws when offset + length
    // passes its end.
    val chars = data.substring(offset, offset + length).toCharArray()
    for (i in chars.indices) {
      chars[i] = (chars[i].code xor (mask xor segmentKey(i % 7))).toChar()
    }
    // count++ stores into the current slot and advances; more entries than the table holds would
    // throw ArrayIndexOutOfBoundsException.
    table[count++] = String(chars).intern()
    offset += length
    // The loop ends once the last entry reaches the end of data; otherwise the next char is read
    // as a length and skipped.
    if (offset >= data.length) return count
    // each further entry is preceded by its length
    length = data[offset].code
    offset++
  }
}

/**
 * Callers pass i % 7, so only 0 to 6 arrive here; 6 falls to the else branch.
 */
private fun segmentKey(position: Int): Int = when (position) {
  0 -> 112
  1 -> 103
  2 -> 64
  3 -> 114
  4 -> 90
  5 -> 78
  else -> 60
}

// Decrypts an entry of the string table once and caches the result
private fun decryptString(id: Int, seed: Int, key: Int): String {
  // Only the low 16 bits are kept, and the result must fall within the 18 slots of both arrays.
  // Decryption runs only on the first request for an index.
  val index = (id xor key xor 0x7366) and 0xffff
  if (decryptedStrings[index] == null) {
    val chars = encryptedStrings[index]!!.toCharArray()
    // The low byte of the first encrypted char picks the shift that offsets both starting keys.
    val shift = stringKeyShift(chars[0].code and 0xff)
    // evenKey starts from the low byte of seed xor key and oddKey from the second byte, each minus
    // shift. A negative result wraps by adding 256; for example, a byte of 10 with a shift of 30
    // gives -20, which becomes 236.
    val mixed = seed xor key
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    // Even and odd positions use separate keys. After each char, its key is rotated right by 3
    // within 8 bits and XORed with the char just decrypted. For example, 9 (00001001) rotates to
    // 33 (00100001). Each char therefore depends on the earlier ones of the same parity, so
    // decryption has to run in order from the start.
    for (i in chars.indices) {
      if (i % 2 == 0) {
        chars[i] = (chars[i].code xor evenKey).toChar()
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
      } else {
        chars[i] = (chars[i].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
      }
    }
    // Later calls with the same index return this cached, interned string without decrypting
    // again.
    decryptedStrings[index] = String(chars).intern()
  }
  return decryptedStrings[index]!!
}

/**
 * The caller masks its input to 0 to 255, so only 255 reaches the else branch.
 */
private fun stringKeyShift(code: Int): Int = when (code) {
  0 -> 105
  1 -> 178
  2 -> 52
  3 -> 123
  4 -> 141
  5 -> 241
  6 -> 10
  7 -> 212
  8 -> 84
  9 -> 154
  10 -> 219
  11 -> 97
  12 -> 225
  13 -> 201
  14 -> 145
  15 -> 49
  16 -> 58
  17 -> 73
  18 -> 251
  19 -> 166
  20 -> 59
  21 -> 237
  22 -> 170
  23 -> 110
  24 -> 32
  25 -> 56
  26 -> 33
  27 -> 193
  28 -> 102
  29 -> 115
  30 -> 90
  31 -> 1
  32 -> 86
  33 -> 15
  34 -> 172
  35 -> 91
  36 -> 117
  37 -> 39
  38 -> 233
  39 -> 25
  40 -> 232
  41 -> 235
  42 -> 103
  43 -> 174
  44 -> 162
  45 -> 63
  46 -> 19
  47 -> 62
  48 -> 216
  49 -> 250
  50 -> 2
  51 -> 221
  52 -> 111
  53 -> 89
  54 -> 27
  55 -> 176
  56 -> 125
  57 -> 126
  58 -> 127
  59 -> 137
  60 -> 61
  61 -> 118
  62 -> 24
  63 -> 82
  64 -> 215
  65 -> 26
  66 -> 229
  67 -> 155
  68 -> 203
  69 -> 44
  70 -> 220
  71 -> 139
  72 -> 254
  73 -> 208
  74 -> 107
  75 -> 81
  76 -> 100
  77 -> 223
  78 -> 190
  79 -> 140
  80 -> 248
  81 -> 213
  82 -> 23
  83 -> 45
  84 -> 210
  85 -> 130
  86 -> 197
  87 -> 188
  88 -> 57
  89 -> 18
  90 -> 204
  91 -> 138
  92 -> 13
  93 -> 157
  94 -> 163
  95 -> 187
  96 -> 182
  97 -> 255
  98 -> 95
  99 -> 43
  100 -> 75
  101 -> 30
  102 -> 121
  103 -> 133
  104 -> 206
  105 -> 177
  106 -> 230
  107 -> 160
  108 -> 79
  109 -> 173
  110 -> 151
  111 -> 67
  112 -> 48
  113 -> 159
  114 -> 87
  115 -> 189
  116 -> 114
  117 -> 181
  118 -> 217
  119 -> 242
  120 -> 195
  121 -> 168
  122 -> 72
  123 -> 113
  124 -> 240
  125 -> 218
  126 -> 147
  127 -> 228
  128 -> 252
  129 -> 116
  130 -> 16
  131 -> 28
  132 -> 50
  133 -> 78
  134 -> 37
  135 -> 135
  136 -> 167
  137 -> 184
  138 -> 239
  139 -> 8
  140 -> 36
  141 -> 109
  142 -> 65
  143 -> 96
  144 -> 156
  145 -> 106
  146 -> 149
  147 -> 99
  148 -> 122
  149 -> 51
  150 -> 77
  151 -> 55
  152 -> 202
  153 -> 35
  154 -> 60
  155 -> 214
  156 -> 153
  157 -> 29
  158 -> 205
  159 -> 231
  160 -> 74
  161 -> 199
  162 -> 9
  163 -> 131
  164 -> 124
  165 -> 6
  166 -> 0
  167 -> 175
  168 -> 238
  169 -> 22
  170 -> 143
  171 -> 211
  172 -> 21
  173 -> 80
  174 -> 207
  175 -> 183
  176 -> 191
  177 -> 120
  178 -> 246
  179 -> 180
  180 -> 93
  181 -> 185
  182 -> 161
  183 -> 152
  184 -> 169
  185 -> 158
  186 -> 7
  187 -> 236
  188 -> 200
  189 -> 68
  190 -> 20
  191 -> 69
  192 -> 247
  193 -> 165
  194 -> 83
  195 -> 249
  196 -> 198
  197 -> 92
  198 -> 150
  199 -> 12
  200 -> 17
  201 -> 132
  202 -> 88
  203 -> 4
  204 -> 85
  205 -> 46
  206 -> 94
  207 -> 54
  208 -> 40
  209 -> 148
  210 -> 136
  211 -> 64
  212 -> 119
  213 -> 171
  214 -> 196
  215 -> 179
  216 -> 31
  217 -> 209
  218 -> 194
  219 -> 34
  220 -> 227
  221 -> 144
  222 -> 164
  223 -> 47
  224 -> 224
  225 -> 101
  226 -> 226
  227 -> 253
  228 -> 142
  229 -> 41
  230 -> 129
  231 -> 104
  232 -> 243
  233 -> 14
  234 -> 112
  235 -> 53
  236 -> 66
  237 -> 186
  238 -> 70
  239 -> 38
  240 -> 244
  241 -> 76
  242 -> 245
  243 -> 222
  244 -> 5
  245 -> 192
  246 -> 134
  247 -> 146
  248 -> 3
  249 -> 234
  250 -> 128
  251 -> 108
  252 -> 11
  253 -> 98
  254 -> 42
  else -> 71
}
