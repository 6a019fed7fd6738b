/*
 * Represents one remote file on the thin client as a flat, non-directory VirtualFile whose
 * metadata lives in an RdFileProperties snapshot that may arrive after construction. Most getters
 * call getProperties, which busy-waits up to a time limit for that snapshot and throws if it never
 * comes, while getAssignedFileType waits a shorter time and falls back to ThinClientFileType.
 * updateProperties replaces the snapshot: when the name or writability changes it publishes VFS
 * before/after events around the swap inside a write action on the UI thread. Content comes from
 * the snapshot, then from constructor content once, then from the file system stream.
 */
package com.jetbrains.thinclient.fs

import com.intellij.ide.actions.SplitAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.EditorHistoryManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileWithAssignedFileType
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.RdFileProperties
import com.jetbrains.codeWithMe.model.ReflectionBridge
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import com.jetbrains.rd.lang.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.time.Duration
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

/**
 * Has no parent and no children, so it is always a lone leaf file. Passing fileProperties to the
 * constructor makes getters answer without waiting; passing null makes them block until
 * updateProperties supplies a snapshot.
 */
class ThinClientVirtualFile(
  private val vfs: ThinClientVirtualFileSystem,
  private val fileId: RdFileId,
  fileProperties: RdFileProperties? = null,
) :
  VirtualFile(), IProtocolVirtualFile, EditorHistoryManager.IncludeInEditorHistoryFile, VirtualFileWithAssignedFileType {

  override fun getFileId() = fileId

  /**
   * Makes isValid return true until the first updateProperties call, whatever that call passes;
   * internalUpdateProperties clears it.
   */
  @Volatile
  private var initialIsValid = true

  /**
   * Holds the constructor's content so contentsToByteArray can hand it out at most once;
   * getAndSet(null) empties it on first use.
   */
  @Volatile
  private var initialContent: AtomicReference<ByteArray?> = AtomicReference<ByteArray?>(fileProperties?.content)

  /**
   * Written under updateProperties and read without a lock by the wait loop in tryGetProperties;
   * the volatile write makes a new snapshot visible to a thread already spinning.
   */
  @Volatile
  private var fileProperties: RdFileProperties? = fileProperties

  /**
   * Returns the snapshot, or null after logging an error if none arrives within timeout
   * milliseconds. The value from the resolved method is compared with the limit in nanoseconds, so
   * with timeout 3000 the loop stops once the difference passes 3,000,000,000.
   */
  private fun tryGetProperties(timeout: Long): RdFileProperties? {
    val stringSeed = 124536377094729L
    val lifetime = Lifetime.eternal
    val waitLimit = Duration.ofMillis(timeout)

    val beginArguments = ReflectionBridge.invocationArguments()
    val beginMethod = ReflectionBridge.resolveMethod(-5480968653775193055L, stringSeed)
    val begin = try {
      beginMethod.invoke(null, *beginArguments) as Long
    } catch (e: InvocationTargetException) {
      throw e.targetException
    }

    // Spin until the properties arrive, the lifetime ends or the time limit is exceeded
    var spins = 0L
    // Lifetime.eternal stays alive, so in practice the loop ends only when properties appear or
    // the limit is passed.
    while (fileProperties == null && lifetime.isAlive) {
      val arguments = ReflectionBridge.invocationArguments()
      val method = ReflectionBridge.resolveMethod(-5480968653775193055L, stringSeed)
      val now = try {
        method.invoke(null, *arguments) as Long
      } catch (e: InvocationTargetException) {
        throw e.targetException
      }
      if (now - begin > waitLimit.toNanos()) {
        break
      }
      // The first 100 rounds just yield; after that it sleeps spins/100 milliseconds, so round 101
      // sleeps 1 ms and round 250 sleeps 2 ms, which keeps the back-off gentle and growing.
      if (spins++ < 100) {
        Thread.yield()
      } else {
        Thread.sleep(spins / 100)
      }
    }

    // Reads the volatile field once so the null check and the returned value refer to the same
    // snapshot.
    val properties = fileProperties

    if (properties == null) {
      LOG.error(decryptString(494658180 - (-26364).toChar().code, -494658180 - -30749, stringSeed.toInt()) + timeout +
                decryptString(494658180 - (-26371).toChar().code, -494658180 - -(-30953).toChar().code, stringSeed.toInt()) + fileId)
    }

    return properties
  }

  /**
   * Used by getters that cannot answer without metadata; after TIMEOUT with no snapshot it throws
   * instead of returning a default.
   */
  private fun getProperties(): RdFileProperties {
    val stringSeed = 36069440747494L
    return tryGetProperties(TIMEOUT) ?: throw RuntimeException(decryptString(-305393100 - 1547, -305393100 - -4660, stringSeed.toInt()) + fileId)
  }

  override fun getName(): String {
    return getProperties().name
  }

  override fun getFileSystem(): ThinClientVirtualFileSystem {
    return vfs
  }

  override fun getPath(): String {
    return getProperties().path
  }

  override fun getUrl(): String {
    return VirtualFileManager.constructUrl(vfs.protocol, getProperties().path)
  }

  /**
   * Waits only FAST_TIMEOUT. If no snapshot arrives, or the snapshot has no file type, it falls
   * back to ThinClientFileType, so a caller never gets null.
   */
  override fun getAssignedFileType(): FileType {
    return tryGetProperties(FAST_TIMEOUT)?.fileType?.let {
      it.fromModel()
    } ?: ThinClientFileType
  }

  override fun contentsToByteArray(): ByteArray {
    val stringSeed = 4137781882104L
    // Current snapshot content wins. Otherwise the initial content is taken and cleared, so a
    // second call with no snapshot content falls through to the stream read.
    val content = fileProperties?.content ?: initialContent.getAndSet(null)

    if (content != null) {
      return content
    } else {
      // Neither current nor initial content is available: read it through the file system
      LOG.warn(decryptString(-1728420090 - -(-20450).toChar().code, 1728420090 - (-24076).toChar().code, stringSeed.toInt()), Throwable())

      // The warning carries a Throwable so the log shows which caller reached this slower path.
      return getInputStream().readAllBytes()
    }
  }

  override fun getLength(): Long {
    return getProperties().length
  }

  override fun isWritable(): Boolean {
    return getProperties().isWritable
  }

  override fun isDirectory(): Boolean {
    return false
  }

  override fun isValid(): Boolean {
    // After the first update the answer comes only from the snapshot, and a null snapshot counts
    // as invalid.
    return initialIsValid || fileProperties?.isValid ?: false
  }

  override fun getParent(): Nothing? {
    return null
  }

  override fun getChildren(): Array<VirtualFile?> {
    return arrayOfNulls<VirtualFile?>(0)
  }

  /**
   * Follows the cached document's stamp, so it reads 0 when no document is loaded and changes only
   * as that document is edited.
   */
  override fun getModificationStamp(): Long {
    val document = FileDocumentManager.getInstance().getCachedDocument(this)
    return document?.modificationStamp ?: 0
  }

  override fun getTimeStamp(): Long {
    return 0
  }

  /**
   * Does nothing, since the snapshot is pushed in through updateProperties rather than pulled.
   */
  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {
  }

  /**
   * Logs a warning and returns without renaming; the setBinaryContent overloads behave the same
   * way.
   */
  override fun rename(requestor: Any, newName: String) {
    val stringSeed = 21562968127797L
    invalidOperation(decryptString(2062648590 + 15831, -2062648590 - 29461, stringSeed.toInt()))
  }

  override fun getInputStream(): InputStream {
    return vfs.getInputStream(getFileId())
  }

  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
    throw UnsupportedOperationException()
  }

  override fun setBinaryContent(content: ByteArray, newModificationStamp: Long, newTimeStamp: Long) {
    val stringSeed = 122744100082314L
    invalidOperation(decryptString(1770231420 + (-27936).toChar().code, -1770231420 + -(-9907).toChar().code, stringSeed.toInt()))
  }

  override fun setBinaryContent(content: ByteArray, newModificationStamp: Long, newTimeStamp: Long, requestor: Any?) {
    val stringSeed = 8199600597302L
    invalidOperation(decryptString(-508027320 - 2918, 508027320 - 3368, stringSeed.toInt()))
  }

  /**
   * Swaps in the new snapshot, sets the tab-split flag and ends the initial-validity period.
   * Callers must run it under the locks chosen by updateProperties.
   */
  private fun internalUpdateProperties(properties: RdFileProperties?) {
    val stringSeed = 91403011082863L
    LOG.trace {
      decryptString(-1812042750 - 14943, 1812042750 + 14044, stringSeed.toInt()) + fileId +
      decryptString(-1812042750 - 14944, 1812042750 + 3606, stringSeed.toInt()) + properties +
      decryptString(-1812042750 - 14933, 1812042750 + 18228, stringSeed.toInt()) + fileProperties
    }

    this.fileProperties = properties

    // Stores true only when splitting is forbidden; false or a null snapshot stores null and so
    // clears the key.
    putUserData(SplitAction.FORBID_TAB_SPLIT, properties?.isSplitForbidden?.takeIf { it })

    initialIsValid = false
  }

  /**
   * Synchronized so two updates cannot interleave their compare-and-swap of the snapshot.
   */
  @Synchronized
  internal fun updateProperties(fileProperties: RdFileProperties?) {
    val stringSeed = 116936635046636L
    val publisher = application.messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)

    val events = collectPropertyChangeEvents(fileProperties)

    // When no name or writability change is found, the snapshot is swapped directly, with no
    // UI-thread hop or write action.
    if (events.isEmpty()) {
      internalUpdateProperties(fileProperties)
      return
    }

    LOG.trace {
      decryptString(-1855426920 - 19820, -1855426920 - 10414, stringSeed.toInt()) + fileId +
      decryptString(-1855426920 - 19819, 1855426920 + 28235, stringSeed.toInt()) + fileProperties
    }

    // Runs right away on the UI thread, otherwise blocks the caller until the UI thread has
    // finished the swap.
    UIUtil.invokeAndWaitIfNeeded(Runnable {
      val runnableSeed = 130185214866078L
      LOG.trace {
        decryptString(-461104260 + -(-11770).toChar().code, -461104260 + -(-2589).toChar().code, runnableSeed.toInt()) + fileId +
        decryptString(-461104260 + -(-11771).toChar().code, 461104260 + (-3342).toChar().code, runnableSeed.toInt()) + fileProperties
      }

      // The order matters: before() listeners still see the old snapshot through this file's
      // getters, and after() listeners see the new one.
      application.runWriteAction(Runnable {
        publisher.before(events)
        internalUpdateProperties(fileProperties)
        publisher.after(events)
      })
    })
  }

  /**
   * Compares only name and isWritable, giving at most two events. It returns no events when either
   * the old or the new snapshot is null, so the first snapshot and a cleared snapshot never
   * publish. Example: old name a.txt and new name b.txt with equal writability gives one event.
   */
  private fun collectPropertyChangeEvents(newFileProperties: RdFileProperties?): List<VFilePropertyChangeEvent> {
    val stringSeed = 15855564501021L
    val fileProperties = this.fileProperties

    if (fileProperties == null) {
      return emptyList()
    }

    if (newFileProperties == null) {
      return emptyList()
    }

    val nonEmptyEvents = mutableListOf<VFilePropertyChangeEvent>()

    var equal: Boolean;

    equal = fileProperties.name == newFileProperties.name
    if (!equal) {
      LOG.debug {
        decryptString(1454745930 + 8849, -1454745930 - -761, stringSeed.toInt()) + url +
        decryptString(1454745930 + 8848, -1454745930 - -930, stringSeed.toInt()) + fileProperties.name +
        decryptString(1454745930 + 8847, -1454745930 - 3295, stringSeed.toInt()) + newFileProperties.name
      }
      // The requestor is null, and old and new values come straight from the two snapshots.
      nonEmptyEvents.add(VFilePropertyChangeEvent(null, this, decryptString(1454745930 + 8846, -1454745930 - 2826, stringSeed.toInt()),
                                                  fileProperties.name, newFileProperties.name))
    }

    equal = fileProperties.isWritable == newFileProperties.isWritable
    if (!equal) {
      LOG.debug {
        decryptString(1454745930 + 8829, 1454745930 + 5291, stringSeed.toInt()) + url +
        decryptString(1454745930 + 8828, 1454745930 - 1591, stringSeed.toInt()) + fileProperties.isWritable +
        decryptString(1454745930 + 8827, 1454745930 + 21540, stringSeed.toInt()) + newFileProperties.isWritable
      }
      nonEmptyEvents.add(VFilePropertyChangeEvent(null, this, decryptString(1454745930 + 8826, -1454745930 - 6357, stringSeed.toInt()),
                                                  fileProperties.isWritable, newFileProperties.isWritable))
    }

    // Wrapped as unmodifiable because the same list is passed to both before() and after().
    return Collections.unmodifiableList(nonEmptyEvents)
  }

  /**
   * Reads path, which goes through getProperties, so a missing snapshot can make this warning wait
   * up to TIMEOUT and then throw.
   */
  private fun invalidOperation(operationName: String) {
    val stringSeed = 121959310749476L
    val path = path
    LOG.warn(decryptString(580640100 - (-14221).toChar().code, -580640100 - -(-31373).toChar().code, stringSeed.toInt()) + operationName +
             decryptString(580640100 - (-14186).toChar().code, -580640100 - -(-21309).toChar().code, stringSeed.toInt()) + path)
  }

  override fun toString(): String {
    val stringSeed = 87972377682645L
    return decryptString(1437444690 - 4372, 1437444690 + 11029, stringSeed.toInt()) + presentableUrl
  }

  companion object {
    // Per-position keys used when unpacking the string table
    private val SEGMENT_KEYS = intArrayOf(52, 100, 10, 1, 76, 61, 124)

    // Start key for each string, selected by the low byte of its first character
    private val CHAR_KEYS = intArrayOf(
      83, 250, 71, 249, 200, 146, 180, 55, 121, 142,
      102, 100, 59, 86, 165, 152, 219, 181, 220, 233,
      172, 214, 6, 255, 195, 117, 28, 221, 12, 97,
      145, 46, 213, 163, 245, 170, 227, 15, 248, 175,
      125, 76, 191, 38, 33, 201, 34, 74, 189, 113,
      203, 36, 106, 240, 166, 22, 140, 42, 210, 234,
      222, 127, 149, 99, 139, 137, 128, 105, 3, 112,
      87, 54, 90, 49, 179, 24, 126, 236, 52, 30,
      147, 84, 225, 168, 133, 177, 174, 69, 94, 27,
      231, 95, 187, 160, 158, 156, 129, 183, 45, 77,
      212, 202, 120, 5, 119, 0, 80, 25, 251, 68,
      35, 130, 135, 252, 65, 232, 43, 14, 211, 124,
      244, 9, 150, 215, 171, 67, 10, 104, 144, 88,
      204, 207, 197, 108, 48, 141, 196, 143, 92, 18,
      254, 7, 190, 218, 167, 209, 235, 115, 39, 242,
      37, 81, 164, 107, 169, 44, 228, 63, 184, 122,
      208, 154, 78, 40, 192, 70, 148, 26, 17, 20,
      162, 58, 239, 111, 93, 217, 178, 72, 1, 79,
      114, 206, 186, 246, 82, 32, 2, 11, 229, 29,
      19, 216, 64, 53, 61, 75, 247, 116, 253, 56,
      41, 118, 51, 238, 194, 136, 230, 123, 101, 4,
      109, 91, 138, 57, 151, 224, 223, 8, 103, 199,
      159, 193, 60, 89, 157, 47, 23, 66, 134, 176,
      153, 31, 185, 205, 13, 50, 131, 73, 182, 62,
      241, 188, 21, 16, 155, 96, 110, 226, 85, 237,
      243, 161, 198, 132, 173, 98,
    )

    /**
     * Built once when the class loads, before any decryptString call can read it.
     */
    private val encryptedStrings: Array<String?> = decodeStringTable()
    /**
     * A per-slot cache, so each string is computed at most once; unsynchronized races can only
     * rebuild and store the same interned value.
     */
    private val decryptedStrings = arrayOfNulls<String>(37)
    private val LOG: Logger = Logger.getInstance(ThinClientVirtualFile::class.java)
    /**
     * Milliseconds for calls that require metadata; FAST_TIMEOUT is used where a fallback exists.
     */
    private const val TIMEOUT: Long = 3000
    private const val FAST_TIMEOUT: Long = 500

    /**
     * Fills the table in two runs, and the second starts at the count returned by the first so
     * that its entries follow on.
     */
    private fun decodeStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(37)
      val count = decodeSegments("", 3, 87, table, 0)
      decodeSegments("", 18, 122, table, count)
      return table
    }

    // Each segment is preceded by a character holding its length; the first length is given explicitly
    private fun decodeSegments(data: String, firstLength: Int, xorKey: Int, table: Array<String?>, start: Int): Int {
      var count = start
      var position = -1
      var length = firstLength
      while (true) {
        position++
        val chars = data.substring(position, position + length).toCharArray()
        var index = 0
        do {
          // Each character is XORed with xorKey combined with a position key that repeats every 7
          // characters.
          chars[index] = (chars[index].code xor (xorKey xor SEGMENT_KEYS[index % 7])).toChar()
          index++
        } while (index < chars.size)
        table[count++] = String(chars).intern()
        position += length
        if (position >= data.length) {
          return count
        }
        length = data[position].code
      }
    }

    /**
     * Maps index and seed to a table slot using the low 16 bits, returning the cached value when
     * present.
     */
    private fun decryptString(index: Int, mask: Int, seed: Int): String {
      val slot = (index xor seed xor 0xfffffbca.toInt()) and 0xffff
      decryptedStrings[slot]?.let { return it }

      val chars = encryptedStrings[slot]!!.toCharArray()
      val charKey = CHAR_KEYS[chars[0].code and 0xff]
      val mixed = mask xor seed
      // Both keys are brought back into 0 to 255. For example, a low byte of 10 with charKey 83
      // gives -73, which becomes 183.
      var evenKey = (mixed and 0xff) - charKey
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - charKey
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // The key for the next even position is this key rotated right by 3 within a byte and
          // XORed with the character just produced; odd positions use the same rule with their own
          // key.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        } else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      decryptedStrings[slot] = decrypted
      return decrypted
    }
  }
}
