/*
 * Collects what one action update session has cached and turns it into model records for the
 * client. For each cached action it takes a presentation entry or a list of children and turns it
 * into records keyed by an action id. It also adds records for inline actions. Groups whose
 * presentation was not cached are filled in concurrently through fillChildren. When a target group
 * is given, the result is then checked against it and gaps are logged. The cache keys and log
 * texts are recovered at run time by decryptString, which fills an index-addressed cache.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Substitution table used to derive the per-string masks.
private val STRING_SHIFT_TABLE = intArrayOf(
  193, 142, 40, 111, 13, 20, 195, 194, 36, 159,
  133, 104, 168, 114, 223, 131, 240, 228, 188, 0,
  93, 145, 237, 100, 7, 57, 218, 94, 51, 126,
  227, 221, 27, 235, 19, 226, 80, 175, 154, 78,
  151, 210, 47, 34, 206, 245, 251, 171, 15, 181,
  17, 119, 230, 88, 199, 211, 117, 70, 138, 75,
  103, 98, 61, 79, 184, 179, 250, 72, 140, 125,
  219, 254, 141, 39, 157, 56, 76, 158, 65, 101,
  182, 220, 178, 96, 225, 186, 83, 52, 42, 9,
  224, 53, 248, 62, 160, 147, 214, 236, 91, 192,
  122, 241, 24, 174, 165, 234, 217, 233, 82, 54,
  180, 209, 243, 215, 69, 207, 112, 216, 124, 6,
  183, 8, 14, 231, 44, 121, 58, 107, 129, 64,
  71, 173, 135, 189, 110, 99, 12, 229, 90, 97,
  164, 113, 136, 5, 116, 149, 150, 18, 84, 120,
  55, 201, 28, 128, 32, 45, 1, 41, 68, 30,
  222, 16, 29, 127, 109, 3, 198, 185, 244, 92,
  48, 67, 190, 115, 130, 50, 200, 2, 22, 102,
  21, 33, 77, 38, 148, 196, 137, 87, 204, 155,
  205, 26, 25, 253, 242, 197, 95, 167, 163, 23,
  146, 11, 170, 73, 202, 49, 10, 239, 169, 247,
  43, 161, 139, 108, 238, 203, 232, 153, 105, 35,
  31, 208, 156, 191, 187, 246, 118, 212, 177, 66,
  132, 252, 134, 63, 81, 166, 46, 249, 37, 255,
  74, 59, 106, 143, 89, 60, 172, 86, 85, 152,
  162, 213, 144, 4, 176, 123
)

// Strings are stored masked in two length-prefixed blobs, each with its own key.
private val encryptedStrings: Array<String?> = run {
  // Fifteen slots; count keeps running across both blobs, so an entry's index follows its order
  // over the blobs.
  val strings = arrayOfNulls<String>(15)
  var count = 0
  // Each triple holds blob text, the length of the blob's first entry and the blob's own key;
  // later entries are preceded by a single length character.
  for ((blob, firstLength, blobKey) in listOf(Triple("", '/'.code, 127), Triple("", '\u001a'.code, 8))) {
    var length = firstLength
    // Starting at -1 lets the position++ at the loop top land on the first entry and, on later
    // rounds, step past the length character.
    var position = -1
    while (true) {
      position++
      val chars = blob.substring(position, position + length).toCharArray()
      for (j in chars.indices) {
        // The per-character mask cycles through seven values by index modulo 7 and is combined
        // with the blob key by xor.
        val mask = when (j % 7) {
          0 -> 122
          1 -> 74
          2 -> 126
          3 -> 56
          4 -> 122
          5 -> 111
          else -> 98
        }
        chars[j] = (chars[j].code xor (blobKey xor mask)).toChar()
      }
      strings[count++] = String(chars).intern()
      position += length
      // Reading stops once the next length character would lie at or past the blob's end.
      if (position >= blob.length) break
      length = blob[position].code
    }
  }
  strings
}

/**
 * Parallel to encryptedStrings; a slot stays null until its entry is first requested.
 */
private val decryptedStrings = arrayOfNulls<String>(15)

// Decodes a stored string on first use and caches it.
private fun decryptString(id: Int, key: Int, seed: Int): String {
  // The index is id xor seed xor 0x3227, cut to 16 bits; for example id xor seed equal to 0x3227
  // gives slot 0. Callers must supply values that land in 0..14.
  val index = (id xor seed xor 0x3227) and 0xffff
  decryptedStrings[index]?.let { return it }
  val chars = encryptedStrings[index]!!.toCharArray()
  // The low byte of the first character selects a table value that is subtracted from both
  // starting masks.
  val shift = STRING_SHIFT_TABLE[chars[0].code and 0xff]
  val mixed = key xor seed
  // Even positions start from the low byte of key xor seed and odd positions from its second byte,
  // each wrapped back into 0..255.
  var evenMask = (mixed and 0xff) - shift
  if (evenMask < 0) evenMask += 256
  var oddMask = ((mixed and 0xffff) ushr 8) - shift
  if (oddMask < 0) oddMask += 256
  for (j in chars.indices) {
    if (j % 2 == 0) {
      chars[j] = (chars[j].code xor evenMask).toChar()
      // The mask is rotated right by 3 within 8 bits and mixed with the just-decoded character.
      // Each character therefore depends on all earlier ones of the same parity.
      evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[j].code) and 0xff
    }
    else {
      chars[j] = (chars[j].code xor oddMask).toChar()
      oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[j].code) and 0xff
    }
  }
  val decoded = String(chars).intern()
  // Later calls with the same index return this cached value without recomputing it.
  decryptedStrings[index] = decoded
  return decoded
}

@JvmField
internal val LOG = Logger.getInstance(BackendAsyncActionHost::class.java)

/**
 * Key for storing a list of actions under a name recovered by decryptString.
 */
@JvmField
internal val CompositeIdWrapperGroupKey = Key.create<List<AnAction>>(decryptString(1854580483, -1854593748, 1854575913))

/**
 * Returns three lists in this order: presentations (cached or filled in), children per group, and
 * inline actions per action.
 */
suspend fun dumpUpdateSessionCaches(updateSession: SuspendingUpdateSession,
                                    session: ClientAppSession,
                                    converter: BackendActionConverter,
                                    options: BackendActionConverter.Options,
                                    targetGroup: ActionGroup?): Triple<List<ActionIdAndPresentationModel>, List<GroupIdAndChildrenModel>, List<GroupIdAndChildrenModel>> {
  val dynamicIdsHolder = session.serviceAsync<DynamicActionsIdHolder>()
  // Ids that received a cached presentation; the fill step skips these.
  val presentationSet = HashSet<String>()
  // Group id to group action; a repeated id keeps the action visited last.
  val childrenMap = HashMap<String, AnAction>()
  val presentationResult = ArrayList<ActionIdAndPresentationModel>()
  val childrenResult = ArrayList<GroupIdAndChildrenModel>()
  val inlineActions = ArrayList<GroupIdAndChildrenModel>()
  updateSession.visitCaches { action, key, value ->
    if (action is Separator || action is EmptyAction || action is CompositeIdWrapperGroup) {
      return@visitCaches
    }

    // Frontend-only actions produce no records.
    if ((action as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) {
      return@visitCaches
    }

    // The id comes from the provider first, then from the merge id, and otherwise from the holder,
    // which creates one when needed.
    val actionId = BackendActionIdProvider.getId(action, session)
                   ?: (action as? ActionWithMergeId)?.mergeId
                   ?: dynamicIdsHolder.getOrCreateId(action)
    when (key) {
      // One recovered key marks Presentation values and the other marks children lists; values
      // under any other key are ignored.
      decryptString(-955356266, -955371993, -955360840) -> {
        val presentation = value as Presentation
        val presentationModel = presentation.toModel(action)
        presentationResult.add(ActionIdAndPresentationModel(actionId, presentationModel))
        presentationSet.add(actionId)
        // Without inline actions this entry ends here, after its presentation has been recorded.
        val inlineActionsList = presentation.getClientProperty(ActionUtil.INLINE_ACTIONS) as List<AnAction>?
                                ?: return@visitCaches
        // Actions for which the converter returns null are dropped.
        val inlineActionsModel = inlineActionsList.mapNotNull { converter.createModel(it, options) }
        inlineActions.add(GroupIdAndChildrenModel(actionId, inlineActionsModel))
      }
      decryptString(-955356267, -955378257, -955360840) -> {
        val children = value as List<AnAction>
        val childrenModel = children.mapNotNull { child ->
          if ((child as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) null
          else converter.createModel(child, options)
        }
        childrenResult.add(GroupIdAndChildrenModel(actionId, childrenModel))
        childrenMap[actionId] = action
      }
    }
  }

  coroutineScope {
    // coroutineScope waits for every async job, and one failure cancels the rest. Results are
    // appended in the order of childrenResult.
    val fillChildrenJobs = childrenResult
      .filter { it.id !in presentationSet }
      .map { async { fillChildren(childrenMap, it, updateSession) } }
    fillChildrenJobs.awaitAll().toCollection(presentationResult)
  }

  // The check only logs problems and never changes the returned lists.
  if (targetGroup != null) {
    checkResultForTargetGroup(targetGroup, session, presentationResult, childrenResult, childrenMap)
  }

  return Triple(presentationResult, childrenResult, inlineActions)
}

private fun checkResultForTargetGroup(targetGroup: ActionGroup,
                                      session: ClientAppSession,
                                      presentations: List<ActionIdAndPresentationModel>,
                                      children: List<GroupIdAndChildrenModel>,
                                      childrenMap: HashMap<String, AnAction>) {
  // An entirely empty result is reported once, with the group's class and id, and skips the
  // per-group check.
  if (presentations.isEmpty() && children.isEmpty()) {
    val groupActionId = (targetGroup as? CompositeIdWrapperGroup)?.id ?: BackendActionIdProvider.getId(targetGroup, session)
    LOG.error(decryptString(-546258798, -546257955, -546245964) + targetGroup.javaClass.name +
              decryptString(-546258799, 546272419, -546245964) + groupActionId)
    return
  }
  // A wrapper group is checked member by member; any other group is checked as itself.
  val actions = (targetGroup as? CompositeIdWrapperGroup)?.actions ?: listOf(targetGroup)
  val result = actions.asSequence()
    .filterIsInstance<ActionGroup>()
    .mapNotNull { group ->
      val id = BackendActionIdProvider.getId(group, session)
      // A group whose id has no children entry is reported. A null id also finds nothing and is
      // dropped by mapNotNull.
      if (childrenMap[id] == null) id else null
    }
    .joinToString(separator = decryptString(-546258793, 546269123, -546245964))
  // The error is logged only when at least one group is missing.
  if (result.isNotEmpty()) {
    LOG.error(decryptString(-546258794, -546271595, -546245964) + result)
  }
}
