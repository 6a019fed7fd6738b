/*
 * Keeps track of the editor composites a single client session has open in a project, answering
 * selection and lookup queries from a copy-on-write list plus a state flow for the selected
 * composite. openFile and openFileAsync check visibility, size and providers, then move to the
 * EDT, where doOpenInEdt reuses or registers a composite and publishes open events on the project
 * message bus through the shared FileEditorManagerEx. Selection changes go through
 * changeSelection, which defers its work with notifyPublisher, moves the focus marks and publishes
 * selectionChanged. closeFile and dispose remove composites and publish the close events.
 * Companion helpers turn packed string tables into the text these methods log.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.ad.v2.AdTheManagerV2
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.ClientFileEditorManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorComposite
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerKeys
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileOpenedSyncListener
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.ex.IdeDocumentHistory
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.EditorCompositeModel
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.fileEditor.impl.IdeDocumentHistoryImpl
import com.intellij.openapi.fileEditor.impl.PrecomputedFlow
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.isTooLarge
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.RdEditorAreaFocusLocation
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.document.BackendDocumentHost
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.ui.BackendUserFocusHost
import com.jetbrains.rdserver.vfs.bind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Per-session implementation of ClientFileEditorManager whose listener callbacks are guarded by
 * the LifetimedService serviceLifetime, so deferred events are dropped once the service is gone.
 */
class GuestFileEditorManager(private val session: ClientProjectSession) : LifetimedService(), ClientFileEditorManager {

  companion object {
    /**
     * Looks the manager up as a service of the client session; if none is registered it fails with
     * error, whose message ends with the session, and the cast fails if a different implementation
     * is registered.
     */
    fun getInstance(session: ClientProjectSession): GuestFileEditorManager {
      // toInt keeps only the low 32 bits of the long literal; that value is the key passed to the
      // decoder.
      val stringKey = 22749229993112L.toInt()
      return ((session as ClientSession).getService(ClientFileEditorManager::class.java)
              ?: error(decodeCompanionString(1211742150 + (-28969).toChar().code, -1211742150 - 18957, stringKey) + session)) as GuestFileEditorManager
    }

    // Strings are kept encoded and decoded on first use
    private val encodedStrings: Array<String?> = arrayOfNulls<String>(51).also {
      // The first call fills slots from index 0 and returns the next free index, which the second
      // call continues from, so both parts land in one array.
      val next = unpackStrings(it, 0, "", 7, 52) { position -> stringChunkMask(position) }
      unpackStrings(it, next, "", 96, 83) { position -> stringChunkMask(position) }
    }
    /**
     * Cache parallel to encodedStrings; decode fills a slot the first time it is asked for it and
     * returns the cached string afterwards.
     */
    private val decodedStrings = arrayOfNulls<String>(51)

    /**
     * Separate, smaller table used only by getInstance through decodeCompanionString.
     */
    private val companionEncodedStrings: Array<String?> = arrayOfNulls<String>(3).also {
      unpackStrings(it, 0, "", 7, 124) { position -> companionStringChunkMask(position) }
    }
    private val companionDecodedStrings = arrayOfNulls<String>(3)

    /**
     * Binds decode to the instance tables with their own index mask and shift lookup, so the same
     * slot, seed and key give different results than decodeCompanionString.
     */
    private fun decodeString(slot: Int, seed: Int, key: Int): String =
      decode(encodedStrings, decodedStrings, 0xffff9618.toInt(), { first -> stringKeyShift(first) }, slot, seed, key)

    private fun decodeCompanionString(slot: Int, seed: Int, key: Int): String =
      decode(companionEncodedStrings, companionDecodedStrings, 0xffff8a04.toInt(), { first -> companionStringKeyShift(first) }, slot, seed, key)

    /**
     * Splits data into chunks: the first chunk is firstLength chars long, and each later chunk is
     * preceded by one char whose code is that chunk's length. Each char is XORed with key XOR
     * chunkMask(i), where i is its index inside the chunk, so the mask pattern restarts every
     * chunk. Each result is interned and stored at the next index, and the index after the last
     * written slot is returned.
     */
    private fun unpackStrings(target: Array<String?>, startIndex: Int, data: String, firstLength: Int, key: Int, chunkMask: (Int) -> Int): Int {
      var index = startIndex
      var position = 0
      var length = firstLength
      while (true) {
        val chars = data.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor chunkMask(i))).toChar()
        }
        target[index++] = String(chars).intern()
        position += length
        // Stops once the read position reaches or passes the end of data, so no length char is
        // read past the last chunk.
        if (position >= data.length) return index
        length = data[position].code
        position++
      }
    }

    /**
     * Picks the slot from slot XOR key XOR indexMask, kept to 16 bits, and returns the cached
     * string if there is one; otherwise the slot must already hold a packed string, or the !!
     * throws.
     */
    private fun decode(
      encoded: Array<String?>,
      decoded: Array<String?>,
      indexMask: Int,
      keyShift: (Int) -> Int,
      slot: Int,
      seed: Int,
      key: Int,
    ): String {
      val index = (slot xor key xor indexMask) and 0xffff
      decoded[index]?.let { return it }
      val chars = encoded[index]!!.toCharArray()
      // The shift comes from the low byte of the first packed char, looked up through keyShift,
      // before any char is changed.
      val shift = keyShift(chars[0].code and 0xff)
      val mixed = seed xor key
      // Two running keys start from the low byte and the second byte of seed XOR key, each minus
      // the shift and wrapped into 0..255; for example a low byte of 10 with a shift of 30 gives
      // -20, which becomes 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even positions use evenKey and odd positions use oddKey, the first char included. After
      // each char, its key is rotated right by 3 within 8 bits and XORed with the char just
      // produced, so every later char depends on the ones before it.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Interned and cached, so repeated calls for the same slot return the same instance without
      // decoding again.
      val result = String(chars).intern()
      decoded[index] = result
      return result
    }

    /**
     * Per-position mask for unpackStrings that repeats with a period of 7 along each chunk.
     */
    private fun stringChunkMask(position: Int): Int = when (position % 7) {
      0 -> 64; 1 -> 108; 2 -> 76; 3 -> 80; 4 -> 36; 5 -> 26
      else -> 31
    }

    private fun companionStringChunkMask(position: Int): Int = when (position % 7) {
      0 -> 108; 1 -> 7; 2 -> 108; 3 -> 43; 4 -> 78; 5 -> 114
      else -> 37
    }

    /**
     * Lookup from a byte to a shift for decode; the caller masks its argument to 0..255, so only
     * an input of 255 reaches the else branch.
     */
    private fun stringKeyShift(first: Int): Int = when (first) {
      0 -> 222; 1 -> 213; 2 -> 92; 3 -> 134; 4 -> 132; 5 -> 189; 6 -> 94; 7 -> 181
      8 -> 239; 9 -> 156; 10 -> 83; 11 -> 238; 12 -> 161; 13 -> 36; 14 -> 143; 15 -> 108
      16 -> 236; 17 -> 32; 18 -> 215; 19 -> 46; 20 -> 62; 21 -> 230; 22 -> 169; 23 -> 40
      24 -> 188; 25 -> 71; 26 -> 227; 27 -> 160; 28 -> 207; 29 -> 31; 30 -> 249; 31 -> 119
      32 -> 27; 33 -> 30; 34 -> 38; 35 -> 86; 36 -> 194; 37 -> 248; 38 -> 23; 39 -> 107
      40 -> 198; 41 -> 250; 42 -> 240; 43 -> 184; 44 -> 114; 45 -> 252; 46 -> 144; 47 -> 122
      48 -> 179; 49 -> 103; 50 -> 117; 51 -> 109; 52 -> 146; 53 -> 191; 54 -> 116; 55 -> 138
      56 -> 225; 57 -> 200; 58 -> 100; 59 -> 197; 60 -> 97; 61 -> 168; 62 -> 142; 63 -> 145
      64 -> 125; 65 -> 162; 66 -> 19; 67 -> 43; 68 -> 37; 69 -> 51; 70 -> 99; 71 -> 44
      72 -> 190; 73 -> 82; 74 -> 34; 75 -> 56; 76 -> 218; 77 -> 57; 78 -> 203; 79 -> 152
      80 -> 177; 81 -> 183; 82 -> 26; 83 -> 244; 84 -> 75; 85 -> 149; 86 -> 22; 87 -> 204
      88 -> 55; 89 -> 151; 90 -> 180; 91 -> 81; 92 -> 53; 93 -> 29; 94 -> 223; 95 -> 255
      96 -> 6; 97 -> 130; 98 -> 91; 99 -> 7; 100 -> 173; 101 -> 217; 102 -> 199; 103 -> 192
      104 -> 85; 105 -> 139; 106 -> 16; 107 -> 154; 108 -> 208; 109 -> 174; 110 -> 127; 111 -> 147
      112 -> 158; 113 -> 212; 114 -> 202; 115 -> 171; 116 -> 61; 117 -> 201; 118 -> 14; 119 -> 76
      120 -> 41; 121 -> 254; 122 -> 166; 123 -> 242; 124 -> 105; 125 -> 246; 126 -> 25; 127 -> 67
      128 -> 84; 129 -> 45; 130 -> 241; 131 -> 72; 132 -> 196; 133 -> 175; 134 -> 121; 135 -> 8
      136 -> 231; 137 -> 167; 138 -> 120; 139 -> 49; 140 -> 3; 141 -> 247; 142 -> 5; 143 -> 52
      144 -> 136; 145 -> 170; 146 -> 237; 147 -> 209; 148 -> 234; 149 -> 20; 150 -> 63; 151 -> 106
      152 -> 178; 153 -> 15; 154 -> 193; 155 -> 35; 156 -> 220; 157 -> 214; 158 -> 12; 159 -> 28
      160 -> 101; 161 -> 133; 162 -> 48; 163 -> 157; 164 -> 4; 165 -> 195; 166 -> 10; 167 -> 24
      168 -> 18; 169 -> 126; 170 -> 118; 171 -> 128; 172 -> 135; 173 -> 33; 174 -> 2; 175 -> 163
      176 -> 21; 177 -> 58; 178 -> 104; 179 -> 164; 180 -> 219; 181 -> 172; 182 -> 93; 183 -> 150
      184 -> 186; 185 -> 187; 186 -> 78; 187 -> 216; 188 -> 251; 189 -> 115; 190 -> 245; 191 -> 69
      192 -> 80; 193 -> 211; 194 -> 90; 195 -> 159; 196 -> 89; 197 -> 123; 198 -> 73; 199 -> 59
      200 -> 39; 201 -> 13; 202 -> 47; 203 -> 124; 204 -> 153; 205 -> 70; 206 -> 235; 207 -> 0
      208 -> 176; 209 -> 88; 210 -> 87; 211 -> 137; 212 -> 165; 213 -> 210; 214 -> 229; 215 -> 148
      216 -> 131; 217 -> 1; 218 -> 232; 219 -> 54; 220 -> 17; 221 -> 113; 222 -> 140; 223 -> 50
      224 -> 221; 225 -> 60; 226 -> 68; 227 -> 185; 228 -> 98; 229 -> 79; 230 -> 65; 231 -> 111
      232 -> 155; 233 -> 102; 234 -> 42; 235 -> 226; 236 -> 129; 237 -> 64; 238 -> 228; 239 -> 233
      240 -> 206; 241 -> 243; 242 -> 110; 243 -> 205; 244 -> 77; 245 -> 112; 246 -> 224; 247 -> 253
      248 -> 141; 249 -> 66; 250 -> 95; 251 -> 9; 252 -> 11; 253 -> 96; 254 -> 182
      else -> 74
    }

    /**
     * Same kind of byte-to-shift lookup, used only for the companion table.
     */
    private fun companionStringKeyShift(first: Int): Int = when (first) {
      0 -> 183; 1 -> 37; 2 -> 79; 3 -> 115; 4 -> 58; 5 -> 139; 6 -> 16; 7 -> 248
      8 -> 104; 9 -> 135; 10 -> 176; 11 -> 101; 12 -> 171; 13 -> 207; 14 -> 24; 15 -> 182
      16 -> 225; 17 -> 159; 18 -> 46; 19 -> 228; 20 -> 68; 21 -> 222; 22 -> 5; 23 -> 109
      24 -> 223; 25 -> 99; 26 -> 255; 27 -> 208; 28 -> 252; 29 -> 54; 30 -> 114; 31 -> 188
      32 -> 77; 33 -> 173; 34 -> 65; 35 -> 83; 36 -> 3; 37 -> 20; 38 -> 18; 39 -> 218
      40 -> 50; 41 -> 158; 42 -> 67; 43 -> 190; 44 -> 32; 45 -> 212; 46 -> 149; 47 -> 134
      48 -> 19; 49 -> 122; 50 -> 238; 51 -> 15; 52 -> 27; 53 -> 167; 54 -> 17; 55 -> 42
      56 -> 201; 57 -> 243; 58 -> 154; 59 -> 166; 60 -> 91; 61 -> 113; 62 -> 70; 63 -> 100
      64 -> 41; 65 -> 21; 66 -> 155; 67 -> 44; 68 -> 9; 69 -> 232; 70 -> 179; 71 -> 80
      72 -> 121; 73 -> 203; 74 -> 132; 75 -> 178; 76 -> 13; 77 -> 40; 78 -> 185; 79 -> 69
      80 -> 7; 81 -> 138; 82 -> 23; 83 -> 136; 84 -> 206; 85 -> 11; 86 -> 57; 87 -> 175
      88 -> 28; 89 -> 105; 90 -> 98; 91 -> 130; 92 -> 237; 93 -> 193; 94 -> 84; 95 -> 247
      96 -> 148; 97 -> 35; 98 -> 244; 99 -> 110; 100 -> 250; 101 -> 202; 102 -> 106; 103 -> 205
      104 -> 78; 105 -> 229; 106 -> 141; 107 -> 211; 108 -> 118; 109 -> 129; 110 -> 204; 111 -> 56
      112 -> 64; 113 -> 241; 114 -> 120; 115 -> 231; 116 -> 29; 117 -> 48; 118 -> 249; 119 -> 137
      120 -> 216; 121 -> 125; 122 -> 196; 123 -> 95; 124 -> 197; 125 -> 45; 126 -> 55; 127 -> 127
      128 -> 26; 129 -> 221; 130 -> 251; 131 -> 86; 132 -> 119; 133 -> 194; 134 -> 163; 135 -> 219
      136 -> 123; 137 -> 47; 138 -> 62; 139 -> 108; 140 -> 6; 141 -> 93; 142 -> 85; 143 -> 81
      144 -> 22; 145 -> 75; 146 -> 224; 147 -> 116; 148 -> 253; 149 -> 235; 150 -> 168; 151 -> 73
      152 -> 164; 153 -> 97; 154 -> 144; 155 -> 210; 156 -> 198; 157 -> 187; 158 -> 4; 159 -> 53
      160 -> 147; 161 -> 200; 162 -> 189; 163 -> 209; 164 -> 150; 165 -> 180; 166 -> 234; 167 -> 87
      168 -> 1; 169 -> 36; 170 -> 161; 171 -> 60; 172 -> 94; 173 -> 184; 174 -> 0; 175 -> 140
      176 -> 31; 177 -> 152; 178 -> 89; 179 -> 177; 180 -> 215; 181 -> 59; 182 -> 103; 183 -> 96
      184 -> 151; 185 -> 39; 186 -> 92; 187 -> 102; 188 -> 191; 189 -> 213; 190 -> 195; 191 -> 199
      192 -> 33; 193 -> 117; 194 -> 230; 195 -> 63; 196 -> 8; 197 -> 233; 198 -> 131; 199 -> 227
      200 -> 52; 201 -> 165; 202 -> 214; 203 -> 88; 204 -> 146; 205 -> 239; 206 -> 192; 207 -> 181
      208 -> 172; 209 -> 162; 210 -> 51; 211 -> 174; 212 -> 30; 213 -> 242; 214 -> 124; 215 -> 25
      216 -> 220; 217 -> 12; 218 -> 74; 219 -> 76; 220 -> 43; 221 -> 66; 222 -> 14; 223 -> 186
      224 -> 169; 225 -> 145; 226 -> 246; 227 -> 142; 228 -> 112; 229 -> 226; 230 -> 126; 231 -> 107
      232 -> 245; 233 -> 2; 234 -> 71; 235 -> 10; 236 -> 240; 237 -> 153; 238 -> 133; 239 -> 72
      240 -> 156; 241 -> 170; 242 -> 160; 243 -> 38; 244 -> 34; 245 -> 82; 246 -> 49; 247 -> 254
      248 -> 217; 249 -> 157; 250 -> 61; 251 -> 236; 252 -> 128; 253 -> 111; 254 -> 143
      else -> 90
    }
  }

  /**
   * Copy-on-write, so code that iterates it, such as dispose, walks a snapshot while
   * removeComposite removes entries, and every composite present at the start is visited. Order is
   * insertion order, which getComposite(file) relies on when several copies of a file are open.
   */
  private val composites = CopyOnWriteArrayList<EditorComposite>()

  /**
   * Null when nothing is selected; removeComposite and dispose clear it, and changeSelection is
   * the main writer.
   */
  private val selectedComposite = MutableStateFlow<EditorComposite?>(null)

  /**
   * The editor that currently carries the focus marks, kept apart from selectedComposite so
   * updateFocusedEditor can unmark the old editor before marking a new one.
   */
  private var selectedEditor: FileEditor? = null

  override fun getSelectedEditor(): FileEditor? {
    return selectedComposite.value?.selectedWithProvider?.fileEditor
  }

  override fun getSelectedEditorWithProvider(file: VirtualFile): FileEditorWithProvider? {
    return getComposite(file)?.selectedWithProvider
  }

  override fun getSelectedEditorWithProvider(): FileEditorWithProvider? {
    return selectedComposite.value?.selectedWithProvider
  }

  /**
   * flatMapLatest switches to the new composite's own selected-editor flow each time the selection
   * changes and cancels the previous one. A null selection maps to an empty flow, so collectors
   * get no emission for it rather than a null.
   */
  override val selectedEditorWithProviderFlow: Flow<FileEditorWithProvider?>
    get() = selectedComposite.flatMapLatest {
      @Suppress("DEPRECATION")
      if (it != null) it.selectedEditorWithProvider
      else emptyFlow()
    }

  /**
   * Holds at most one editor because the session tracks a single selected composite.
   */
  override fun getSelectedEditors(): List<FileEditor> = (getSelectedEditor()?.let { listOf(it) }) ?: emptyList()

  override fun getSelectedTextEditor(): Editor? = (getSelectedEditor() as? TextEditor)?.editor

  override fun getAllEditors(): List<FileEditor> {
    return composites.flatMap { it.allEditors }
  }

  override fun getEditors(file: VirtualFile): List<FileEditor> {
    return getEditorsWithProviders(file).map { it.fileEditor }
  }

  /**
   * Checks the selected composite first, comparing files before the more costly list scan, then
   * searches every composite; null if no composite holds the editor.
   */
  override fun getComposite(editor: FileEditor): EditorComposite? {
    val selected = selectedComposite.value
    if (selected != null && selected.file == editor.file && selected.allEditors.contains(editor)) {
      return selected
    }
    return composites.find { it.allEditors.contains(editor) }
  }

  /**
   * When several composites show the same file, the selected one wins; otherwise the earliest
   * registered one is returned. A null selection never matches because file is not null.
   */
  override fun getComposite(file: VirtualFile): EditorComposite? {
    val selected = selectedComposite.value
    val selectedFile = selected?.file
    if (selectedFile == file) return selected
    return getAllComposites(file).firstOrNull()
  }

  override fun getAllComposites(file: VirtualFile): List<EditorComposite> {
    return composites.filter { it.file == file }
  }

  /**
   * Returns a copy, so callers can keep it while composites change.
   */
  override fun getAllComposites(): List<EditorComposite> {
    return composites.toList()
  }

  override fun getEditorsWithProviders(file: VirtualFile): List<FileEditorWithProvider> {
    return getAllComposites(file).flatMapTo(mutableListOf()) { it.getAllEditorsWithProviders() }
  }

  /**
   * Publishes no listener events by itself; closeFile and dispose send the before and after events
   * around their calls to it.
   */
  override fun removeComposite(composite: EditorComposite) {
    val stringKey = 43193530703636L.toInt()
    LOG.info(decodeString(955369230 + (-32263).toChar().code, 955369230 + (-31989).toChar().code, stringKey) + composite.file.presentableUrl +
             decodeString(955369230 + (-32270).toChar().code, 955369230 + 30103, stringKey) + session.clientId)
    // Clears the selection only if this composite is the selected one, so getSelected* stops
    // returning an editor that is about to be disposed.
    selectedComposite.compareAndSet(composite, null)
    composites.remove(composite)
    // Disposed after removal, so no lookup can return a disposed composite.
    Disposer.dispose(composite)
  }

  override fun getSelectedFile(): VirtualFile? {
    return selectedComposite.value?.file
  }

  override fun getSelectedFiles(): List<VirtualFile> = (getSelectedFile()?.let { listOf(it) }) ?: emptyList()

  /**
   * Does nothing when the file has no composite.
   */
  override fun setSelectedEditor(file: VirtualFile, providerId: String) {
    getComposite(file)?.let { it.setSelectedEditor(providerId) }
  }

  /**
   * Blocking variant; each rejected check returns FileEditorComposite.EMPTY. The size and provider
   * failures also show a notification to the client, the visibility failure only logs.
   */
  override fun openFile(file: VirtualFile, options: FileEditorOpenOptions): FileEditorComposite {
    val stringKey = 26806640909349L.toInt()
    LOG.debug { decodeString(-1750046640 - -8674, -1750046640 - -21883, stringKey) + file.canonicalPath }
    if (!ClientPermissionManager.getInstance(session).isVisible(file)) {
      LOG.warn(decodeString(-1750046640 - -8669, -1750046640 - -18152, stringKey) + session.clientId +
               decodeString(-1750046640 - -8668, -1750046640 - -(-32383).toChar().code, stringKey) + file)
      return FileEditorComposite.EMPTY
    }
    if (file.isTooLarge()) {
      LOG.info(decodeString(-1750046640 - -8671, 1750046640 - 12405, stringKey) + file.name +
               decodeString(-1750046640 - -8670, 1750046640 - 10507, stringKey) + session.clientId +
               decodeString(-1750046640 - -8665, -1750046640 - -22992, stringKey) + file.length)
      showUnableToOpenFileNotification(session, file, SplitBackendBundle.message(
        decodeString(-1750046640 - -8664, -1750046640 - -(-30330).toChar().code, stringKey)))
      return FileEditorComposite.EMPTY
    }

    val project = session.project
    val providers = FileEditorProviderManager.getInstance().getProviderList(project, file)

    if (providers.isEmpty()) {
      LOG.info(decodeString(-1750046640 - -8667, -1750046640 - -32717, stringKey) + file +
               decodeString(-1750046640 - -8666, -1750046640 - -26193, stringKey) + session.clientId +
               decodeString(-1750046640 - -8661, 1750046640 - 21592, stringKey))
      showUnableToOpenFileNotification(session, file, SplitBackendBundle.message(
        decodeString(-1750046640 - -8660, -1750046640 - -22904, stringKey)))
      return FileEditorComposite.EMPTY
    }

    // Done only after every check has passed, so rejected files are never bound.
    file.bindDocEntity()

    var composite = FileEditorComposite.EMPTY
    val sharedFileEditorManager = FileEditorManagerEx.getInstanceEx(project)

    // Blocks the calling thread until doOpenInEdt has run on the EDT; the result reaches the
    // caller through the captured variable.
    ApplicationManager.getApplication().invokeAndWait {
      composite = doOpenInEdt(file, options, project, providers, sharedFileEditorManager)
    }

    return composite
  }

  /**
   * Suspending counterpart of openFile with the same checks; the visibility check runs inside a
   * read action, and providers are fetched with getProvidersAsync.
   */
  override suspend fun openFileAsync(file: VirtualFile, options: FileEditorOpenOptions): FileEditorComposite {
    val stringKey = 104481327059310L.toInt()
    LOG.debug {
      decodeString(-1952680860 - -(-27896).toChar().code, -1952680860 - -(-22031).toChar().code, stringKey) + file.canonicalPath
    }
    if (!readAction { ClientPermissionManager.getInstance(session).isVisible(file) }) {
      LOG.warn(decodeString(-1952680860 - -(-27895).toChar().code, -1952680860 - -(-18569).toChar().code, stringKey) + session.clientId +
               decodeString(-1952680860 - -(-27898).toChar().code, 1952680860 - (-28092).toChar().code, stringKey) + file)
      return FileEditorComposite.EMPTY
    }
    if (file.isTooLarge()) {
      LOG.info(decodeString(-1952680860 - -(-27908).toChar().code, -1952680860 - -(-3854).toChar().code, stringKey) + file.name +
               decodeString(-1952680860 - -(-27907).toChar().code, -1952680860 - -(-12410).toChar().code, stringKey) + session.clientId +
               decodeString(-1952680860 - -(-27897).toChar().code, 1952680860 - (-28297).toChar().code, stringKey) + file.length)
      showUnableToOpenFileNotification(session, file, SplitBackendBundle.message(
        decodeString(-1952680860 - -(-27900).toChar().code, 1952680860 - (-24678).toChar().code, stringKey)))
      return FileEditorComposite.EMPTY
    }

    val providerManager = FileEditorProviderManager.getInstance()
    val providers = providerManager.getProvidersAsync(session.project, file)
    if (providers.isEmpty()) {
      LOG.info(decodeString(-1952680860 - -(-27908).toChar().code, -1952680860 - -(-3854).toChar().code, stringKey) + file +
               decodeString(-1952680860 - -(-27907).toChar().code, -1952680860 - -(-12410).toChar().code, stringKey) + session.clientId +
               decodeString(-1952680860 - -(-27899).toChar().code, -1952549790 + -(-2879).toChar().code, stringKey))
      showUnableToOpenFileNotification(session, file, SplitBackendBundle.message(
        decodeString(-1952680860 - -(-27918).toChar().code, -1952680860 - -(-9083).toChar().code, stringKey)))
      return FileEditorComposite.EMPTY
    }
    file.bindDocEntity()
    val project = session.project
    val fileEditorManager = project.serviceAsync<FileEditorManager>() as FileEditorManagerEx
    // Switches to the EDT only for doOpenInEdt, so the checks above do not hold the UI thread.
    return withContext(Dispatchers.EDT) {
      doOpenInEdt(file, options, project, providers, fileEditorManager)
    }
  }

  /**
   * Reuses the composite found by getComposite(file) only when options.reuseOpen is set; otherwise
   * it registers a new one even if the file is already open, leaving several copies of it. Must
   * run on the EDT because registerComposite asserts it.
   */
  private fun doOpenInEdt(
    file: VirtualFile,
    options: FileEditorOpenOptions,
    project: Project,
    providers: List<FileEditorProvider>,
    sharedFileEditorManager: FileEditorManagerEx,
  ): FileEditorComposite {
    val stringKey = 89615066782716L.toInt()
    val bus = project.messageBus
    val existingComposite = getComposite(file)
    var isNewlyCreated: Boolean
    val composite = if (existingComposite != null && options.reuseOpen) {
      isNewlyCreated = false
      existingComposite
    }
    else {
      isNewlyCreated = true
      val newComposite = registerComposite(file, providers)

      // registerComposite returns null when the file cannot be bound for the session; the client
      // is notified and nothing is selected or published.
      if (newComposite == null) {
        LOG.info(decodeString(-574086600 + -(-11194).toChar().code, -574086600 + -(-3468).toChar().code, stringKey) + file +
                 decodeString(-574086600 + -(-11195).toChar().code, -574217670 - -(-6338).toChar().code, stringKey) + session.clientId +
                 decodeString(-574086600 + -(-11144).toChar().code, -574086600 + -(-7368).toChar().code, stringKey))
        showUnableToOpenFileNotification(session, file)
        return FileEditorComposite.EMPTY
      }

      // The logged flag records whether the file had no composite before, which tells a first open
      // from an extra copy.
      LOG.info(decodeString(-574086600 + -(-11145).toChar().code, 574086600 + (-19220).toChar().code, stringKey) + options +
               decodeString(-574086600 + -(-11146).toChar().code, 574086600 + (-2950).toChar().code, stringKey) + (existingComposite == null))
      // beforeFileOpened is sent only for new composites, and only after registration has
      // succeeded.
      bus.syncPublisher(FileEditorManagerListener.Before.FILE_EDITOR_MANAGER)
        .beforeFileOpened(sharedFileEditorManager, file)
      newComposite
    }

    // Without selectAsCurrent the composite is opened but the current selection is left unchanged.
    if (options.selectAsCurrent) {
      setSelectedComposite(composite)
    }
    // The client is asked to open the editor for both reused and new composites.
    BackendFileEditorHost.getInstance(session).requestEditorOpeningOnClient(composite, options)
    IdeDocumentHistory.getInstance(project).onSelectionChanged()

    // Open events fire only for a new composite: the two fileOpenedSync calls run at once, while
    // fileOpened is deferred and skipped if the file was closed before it runs.
    if (isNewlyCreated) {
      val editorsWithProviders = composite.getAllEditorsWithProviders()
      bus.syncPublisher<FileOpenedSyncListener>(FileOpenedSyncListener.TOPIC).fileOpenedSync(sharedFileEditorManager, file, editorsWithProviders)
      bus.syncPublisher<FileEditorManagerListener>(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpenedSync(sharedFileEditorManager, file, editorsWithProviders)
      sharedFileEditorManager.notifyPublisher {
        if (!isFileOpen(file)) return@notifyPublisher
        bus.syncPublisher<FileEditorManagerListener>(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(sharedFileEditorManager, file)
      }
    }
    return composite
  }

  /**
   * Does nothing, and publishes nothing, when the file has no composites. closeAllCopies only
   * decides whether the host is asked to close the copies through the first composite; every
   * composite for the file is removed here in either case.
   */
  override fun closeFile(file: VirtualFile, closeAllCopies: Boolean) {
    LOG.debug {
      decodeString(-1956350820 - 30444, 1956350820 + (-24680).toChar().code, 76366474931073L.toInt()) + file.canonicalPath
    }
    val composites = getAllComposites(file)
    if (composites.isNotEmpty()) {
      if (closeAllCopies) {
        BackendFileEditorHost.getInstance(session).closeFileWithCopies(composites.first())
      }

      val project = session.project
      val instanceEx = FileEditorManagerEx.getInstanceEx(project)
      // The finally block still sends fileClosed when a listener or a removal throws, which keeps
      // the before and after events paired.
      try {
        project.messageBus.syncPublisher(FileEditorManagerListener.Before.FILE_EDITOR_MANAGER)
          .beforeFileClosed(instanceEx, file)

        composites.forEach { removeComposite(it) }
      }
      finally {
        instanceEx.notifyPublisher {
          // The deferred callback can run after this service has been disposed, so the lifetime is
          // checked when it runs, not when it is queued.
          if (serviceLifetime.isAlive)
          {
            // validate lifetime inside publisher
            project.messageBus.syncPublisher<FileEditorManagerListener>(FileEditorManagerListener.FILE_EDITOR_MANAGER)
              .fileClosed(instanceEx, file)
          }
        }
      }
    }
  }

  override fun isFileOpen(file: VirtualFile): Boolean {
    return getComposite(file) != null
  }

  /**
   * A no-op when the composite is already selected; otherwise it hands the old and new selected
   * editors to changeSelection.
   */
  private fun setSelectedComposite(composite: EditorComposite?) {
    if (composite == selectedComposite.value) return

    val currentSelectedEditorWithProvider = selectedComposite.value?.selectedWithProvider
    val newSelectedEditorWithProvider = composite?.selectedWithProvider

    changeSelection(currentSelectedEditorWithProvider, newSelectedEditorWithProvider)
  }

  /**
   * Does nothing when both sides are equal; otherwise the work is deferred through notifyPublisher
   * and dropped if the service lifetime has ended by then. The new composite is found from the new
   * editor, so an editor that belongs to no composite leaves the selection null.
   */
  fun changeSelection(
    oldEditorWithProvider: FileEditorWithProvider?,
    newEditorWithProvider: FileEditorWithProvider?,
  ) {
    if (oldEditorWithProvider == newEditorWithProvider) return

    val sharedFileEditorManager = FileEditorManagerEx.getInstanceEx(session.project)
    sharedFileEditorManager.notifyPublisher {
      if (serviceLifetime.isNotAlive) return@notifyPublisher

      val oldEditor = oldEditorWithProvider?.fileEditor
      val newEditor = newEditorWithProvider?.fileEditor
      val newSelectedComposite = newEditor?.let { getComposite(it) }

      // Focus marks move before the selection state changes; for example, going from editor A of
      // one file to editor B of another unmarks A, marks B if the editor area has focus, and then
      // selects B's composite.
      updateFocusedEditor(newEditor)

      val updateSelection = Runnable {
        val stringKey = 9493871444003L.toInt()
        LOG.info(decodeString(-1993705770 - 8385, -1993705770 - 1209, stringKey) + session.clientId +
                 decodeString(-1993705770 - 8386, 1993705770 + 4024, stringKey) + oldEditor +
                 decodeString(-1993705770 - 8395, 1993705770 + 6127, stringKey) + newEditor)

        if (newEditorWithProvider != null && newSelectedComposite != null) {
          // Makes the new editor the selected tab inside its composite before the composite itself
          // becomes the selected one.
          newSelectedComposite.setSelectedEditor(newEditorWithProvider)
        }

        if (oldEditorWithProvider != newEditorWithProvider) {
          selectedComposite.value = newSelectedComposite

          // The event carries the old and new editors with their providers, so listeners see both
          // ends of the change.
          val event = FileEditorManagerEvent(sharedFileEditorManager, oldEditorWithProvider, newEditorWithProvider)
          session.project.messageBus.syncPublisher<FileEditorManagerListener>(FileEditorManagerListener.FILE_EDITOR_MANAGER)
            .selectionChanged(event)
          (IdeDocumentHistory.getInstance(session.project) as IdeDocumentHistoryImpl).onSelectionChanged()
        }
      }
      // For the controller session the update runs through CommandProcessor.executeCommand with no
      // project, name or group id; for other sessions it runs directly.
      if (session.isController) {
        CommandProcessor.getInstance().executeCommand(null, updateSelection, null, null)
      }
      else {
        updateSelection.run()
      }
    }
  }

  /**
   * A set removes files that have several copies; mutableSetOf keeps insertion order, so files
   * come back in first-open order.
   */
  override fun getAllFiles(): List<VirtualFile> {
    return mutableSetOf<VirtualFile>().apply {
      composites.forEach { add(it.file) }
    }.toList()
  }

  /**
   * Clears the selection and the focused editor field without removing the focus marks, then sends
   * each composite's before-close event, removes it, and queues fileClosed unless the project is
   * already disposed.
   */
  override fun dispose() {
    LOG.debug(decodeString(2047051260 + (-23311).toChar().code, 2047051260 + (-17433).toChar().code, 55428800822494L.toInt()))
    selectedComposite.value = null
    selectedEditor = null
    composites.forEach {
      val instanceEx = FileEditorManagerEx.getInstanceEx(session.project)
      session.project.messageBus.syncPublisher(FileEditorManagerListener.Before.FILE_EDITOR_MANAGER)
        .beforeFileClosed(instanceEx, it.file)
      removeComposite(it)
      instanceEx.notifyPublisher {
        if (!session.project.isDisposed) {
          session.project.messageBus.syncPublisher<FileEditorManagerListener>(FileEditorManagerListener.FILE_EDITOR_MANAGER)
            .fileClosed(instanceEx, it.file)
        }
      }
    }
  }

  /**
   * Re-applies the focus marks to the current editor: it is unmarked, then marked again only if
   * the editor area still has the user's focus.
   */
  fun updateFocusedEditor() {
    updateFocusedEditor(selectedEditor)
  }

  /**
   * The previous editor is always unmarked, even when the editor area is not focused, so the marks
   * never stay on an editor that is no longer current.
   */
  private fun updateFocusedEditor(newSelectedEditor: FileEditor?) {
    markAsFocused(selectedEditor, false)
    selectedEditor = newSelectedEditor
    if (isEditorAreaFocused()) {
      markAsFocused(newSelectedEditor, true)
    }
  }

  /**
   * True only when the user's current focus location for this session is the editor area.
   */
  private fun isEditorAreaFocused(): Boolean {
    return BackendUserFocusHost.getInstance(session).currentFocus is RdEditorAreaFocusLocation
  }

  /**
   * A null editor is ignored; text editors also mark their content component, not just the outer
   * component.
   */
  private fun markAsFocused(editor: FileEditor?, focused: Boolean) {
    if (editor == null) return
    UIUtil.markAsFocused(editor.component, focused)
    if (editor is TextEditor) {
      UIUtil.markAsFocused(editor.editor.contentComponent, focused)
    }
  }

  /**
   * Registers the file with AdTheManagerV2, which is given a factory that takes the id from the
   * application-level BackendDocumentHost of this session.
   */
  private fun VirtualFile.bindDocEntity() {
    AdTheManagerV2.getInstance().bindBackendDocEntity(this) {
      BackendDocumentHost.getInstance(session.appSession).createId(it)
    }
  }

  /**
   * Returns null when the file cannot be bound for the session. Otherwise it creates one editor
   * for each provider accepted by a BackendFileEditorModelCreator extension, adds the composite to
   * the list and binds it to the file id on the host.
   */
  @RequiresEdt
  private fun registerComposite(file: VirtualFile, providers: List<FileEditorProvider>): EditorComposite? {
    ThreadingAssertions.assertEventDispatchThread()
    val fileId: RdFileId = file.bind(session.appSession, true) ?: return null

    val stringKey = 28727070297205L.toInt()
    LOG.info(decodeString(1965918930 + 3994, 1965918930 + 27028, stringKey) + file.presentableUrl +
             decodeString(1965918930 + 3997, -1965918930 - 28166, stringKey) + session.clientId)

    val editorsWithProviders: MutableList<FileEditorWithProvider> = ArrayList()
    providers.forEach { provider ->
      runCatching {
        val extensionPoint: ExtensionPointName<BackendFileEditorModelCreator> = BackendFileEditorModelCreator.EP
        // A provider that no extension accepts is skipped; for example, with a text and an image
        // provider where only the text one is accepted, the composite gets one editor.
        extensionPoint.findFirstSafe {
          it.accept(session, file, provider)
        } ?: return@runCatching

        val editor = provider.createEditor(session.project, file)
        editor.putUserData(FileEditorManagerKeys.DUMB_AWARE, DumbService.isDumbAware(provider))
        // runCatching with getOrLogException logs a failure from one provider and moves on to the
        // next, so a composite can still be built with no editors at all.
        editorsWithProviders.add(FileEditorWithProvider(editor, provider))
      }.getOrLogException(LOG)
    }

    // The editor list is fixed here: the model is wrapped once in PrecomputedFlow instead of being
    // recomputed later.
    val model = PrecomputedFlow(EditorCompositeModel(editorsWithProviders), false)

    val guestFileEditorManagerScopeHolder = session.project.service<GuestFileEditorManagerScopeHolder>()
    // Each composite gets a child of the project-level holder scope, so cancelling that scope also
    // cancels every composite's coroutines.
    val composite = createComposite(file, guestFileEditorManagerScopeHolder.coroutineScope.childScope(
      decodeString(1965918930 + 3991, 1965918930 + 6031, stringKey)), model)

    // Added before the host binding, so the composite can already be found through lookups while
    // bindComposite runs.
    composites.add(composite)

    BackendFileEditorHost.getInstance(session).bindComposite(fileId, composite)
    return composite
  }

  /**
   * Every composite this manager creates is a BackendEditorComposite tied to the session's project
   * and the given scope.
   */
  override fun createComposite(file: VirtualFile, coroutineScope: CoroutineScope, model: Flow<EditorCompositeModel>): EditorComposite {
    return BackendEditorComposite(file, model, session.project, coroutineScope)
  }
}
