/*
 * Supports the user-circle panel of a shared session: it picks which users get a circle, toggles
 * following when a circle is clicked, opens the per-user action popup and the "follow you"
 * balloon, and builds tooltip and count texts. Every user-facing text constant comes from
 * decodeString, which turns an entry of encodedStrings into plain text once and then serves it
 * from decodedStrings. Both arrays have 19 slots, so every index decodeString computes must fall
 * in 0..18.
 */
package com.intellij.cwm.plugin.common.control

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.cwm.plugin.common.toolbar.CodeWithMeUsersGroup
import com.intellij.cwm.plugin.common.toolbar.createActionGroup
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.getHost
import com.intellij.cwm.plugin.common.users.isMe
import com.intellij.ide.DataManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsActions
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.GotItComponentBuilder
import com.intellij.ui.awt.RelativePoint
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector

fun getUsersForCirclePanel(prevVisibleUsers: List<RdUserModel>,
                           userManager: UserManager): List<RdUserModel> {
  val connectedUsers = userManager.getConnectedUsers()
  // Previously shown users are kept only while they are still connected or are the local user,
  // capped at three, and padded with nulls so there are exactly three slots.
  val visibleUsers: MutableList<RdUserModel?> = prevVisibleUsers.filter { isMe(it) || connectedUsers.contains(it) }.take(3)
               .toMutableList<RdUserModel?>()

  while (visibleUsers.size < 3) {
    visibleUsers.add(null)
  }
  var currentIndex = 0

  // Priority users overwrite slots from index 0 onward: the local user (new UI only), then the
  // host, then the lead. At most three writes happen, so currentIndex never passes the list size
  // here.
  if (ExperimentalUI.isNewUI()) {
    userManager.me.value?.let {
      visibleUsers[currentIndex++] = it
    }
  }

  getHost(userManager)?.let {
    visibleUsers[currentIndex++] = it
  }

  userManager.lead.value?.let {
    if (!visibleUsers.contains(it) && connectedUsers.contains(it)) {
      visibleUsers[currentIndex++] = it
    }
  }
  // Fills the remaining null slots with connected users not already shown, in connection order.
  // For example, with prev [A, B], connected [A, B, C] and no host or lead, slots 0 and 1 are
  // skipped, A and B are passed over as duplicates, and C fills slot 2, giving [A, B, C].
  var index = 0
  while (currentIndex in visibleUsers.indices && index < connectedUsers.size) {
    if (visibleUsers[currentIndex] != null) {
      currentIndex++
      continue
    }
    val candidate = connectedUsers[index]
    if (!visibleUsers.contains(candidate)) {
      visibleUsers[currentIndex++] = candidate
    }
    index++
  }

  return visibleUsers.filterNotNull()
}

fun showMakeEveryoneFollowYouPopup(project: Project, point: RelativePoint) {
  val userManager = UserManager.getInstance(project)
  // Without a local user there is no header to build, so no balloon is shown.
  val me = userManager.me.value ?: return
  GotItComponentBuilder {
    link(CodeWithMeCommonBundle.message(decodeString(651159756, 651134382, 41644654037671L.toInt()))) {
      userManager.requestOtherToFollow()
    }
  }
    .withHeader(CodeWithMeUsersGroup.getNameWithInfo(me,
                                                     CodeWithMeUsersGroup.getAdditionText(me, CodeWithMeCommonBundle.message(
                                                       decodeString(262597207, 262587191, 33986338785320L.toInt()))),
                                                     false))
    .showButton(false)
    .build(project) {
      // The balloon has no button, so it closes on an outside click or when its link is used.
      hideOnClickOutside = true
      setShowCallout(false)
      setHideOnLinkClick(true)
    }
    .show(point, Balloon.Position.below)
}

fun toggleCircleFollowState(project: Project, user: RdUserModel) {
  val userManager = UserManager.getInstance(project)
  // Clicking the current lead stops following. Clicking anyone else jumps to that user first and
  // then starts following them.
  if (userManager.lead.value == user) {
    CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCircleLeftClickStop(user)
    userManager.stopFollowingOrSync()
  }
  else {
    CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCircleLeftClickStart(user)
    userManager.jumpTo(user)
    userManager.startFollowing(user)
  }
}

fun circleShowUserGroupPopup(project: Project, user: RdUserModel, point: RelativePoint) {
  CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCircleRightClick(user)
  val actionGroup = createActionGroup(UserManager.getInstance(project), user)
  // The popup's data context comes from the component the click point refers to.
  JBPopupFactory.getInstance().createActionGroupPopup(CodeWithMeUsersGroup.getName(user), actionGroup, DataManager.getInstance().getDataContext(point.originalComponent), null, false).show(point)
}

/**
 * The local-user check comes first, so the local user gets its own text even when it is also the
 * lead.
 */
fun getCircleTooltipText(lead: RdUserModel?, user: RdUserModel): String = when {
  isMe(user) -> CodeWithMeCommonBundle.message(decodeString(-1326191085, 1326203581, 62872700030049L.toInt()))
  lead == user -> CodeWithMeCommonBundle.message(decodeString(-1326191088, 1326211397, 62872700030049L.toInt()))
  else -> CodeWithMeCommonBundle.message(decodeString(-1326191087, -1326188112, 62872700030049L.toInt()))
}

fun getUserCountForUserPane(userManager: UserManager): Int {
  // In the new UI with an active session the count is one above the connected users, for example 4
  // connected gives 5.
  return if (ExperimentalUI.isNewUI() && userManager.sessionEnabled.value) {
    userManager.getConnectedUsers().size + 1
  } else {
    userManager.getConnectedUsers().size
  }
}

@NlsActions.ActionText
fun createMoreUsersIconText(moreUsers: Int): String {
  // Kotlin's assert only runs when JVM assertions are enabled. Otherwise a value of zero or less
  // falls through to its plain number text.
  assert(moreUsers > 0) { decodeString(1862702320, -1862708165, 129228838729350L.toInt()) }
  // Any count above 9 gets one fixed text instead of its digits, so 7 yields "7" while 12 does
  // not.
  if (moreUsers > 9) {
    return decodeString(1862702323, -1862715203, 129228838729350L.toInt())
  }
  return "$moreUsers"
}

// Per-position masks applied to each stored chunk of encoded string data.
private val CHUNK_MASKS = intArrayOf(119, 67, 28, 122, 94, 118, 20)

/**
 * Each input entry holds chunks, and the first chunk's length is given separately. Every character
 * at position i of a chunk is XORed with the entry's key XORed with CHUNK_MASKS[i % 7], and the
 * result becomes the next slot in order.
 */
private val encodedStrings: Array<String?> = arrayOfNulls<String>(19).also { strings ->
  var count = 0
  for ((data, firstLength, key) in listOf(Triple("", 16, 54), Triple("", 11, 7))) {
    var length = firstLength
    var start = 0
    while (true) {
      val chars = data.substring(start, start + length).toCharArray()
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor CHUNK_MASKS[i % 7])).toChar()
      }
      strings[count++] = String(chars).intern()
      start += length
      if (start >= data.length) break
      // each further chunk is prefixed by its length
      length = data[start].code
      start++
    }
  }
}

/**
 * Cache of decoded texts, indexed the same way as encodedStrings.
 */
private val decodedStrings = arrayOfNulls<String>(19)

/**
 * Has 256 entries and is indexed by the low byte of the first encoded character, so every lookup
 * is in range.
 */
private val SHIFT_TABLE = intArrayOf(
  202, 193, 252, 224, 50, 98, 101, 140, 244, 69, 15, 118, 110, 208, 245, 43,
  250, 122, 38, 1, 88, 239, 153, 20, 204, 129, 150, 26, 6, 229, 121, 195,
  172, 8, 4, 199, 253, 37, 139, 227, 236, 209, 33, 249, 196, 142, 241, 87,
  174, 42, 52, 183, 115, 80, 10, 91, 63, 211, 179, 206, 76, 200, 155, 218,
  27, 78, 107, 159, 141, 181, 126, 238, 197, 74, 255, 90, 29, 86, 191, 164,
  127, 89, 192, 163, 18, 30, 136, 212, 23, 173, 128, 189, 171, 146, 125, 186,
  217, 58, 55, 73, 79, 61, 64, 134, 148, 32, 117, 237, 205, 165, 156, 203,
  41, 106, 190, 246, 124, 28, 75, 143, 72, 137, 14, 11, 167, 254, 235, 182,
  112, 16, 223, 184, 100, 187, 220, 207, 59, 116, 113, 66, 84, 21, 22, 65,
  60, 95, 135, 180, 161, 70, 228, 145, 24, 17, 216, 46, 54, 7, 123, 53,
  138, 251, 94, 67, 2, 240, 68, 157, 93, 85, 234, 82, 56, 178, 221, 13,
  45, 230, 51, 19, 222, 177, 219, 233, 120, 247, 57, 185, 3, 231, 144, 188,
  170, 47, 12, 48, 92, 114, 83, 108, 9, 105, 5, 215, 36, 44, 198, 166,
  77, 104, 97, 151, 214, 81, 149, 103, 210, 194, 176, 225, 162, 96, 248, 226,
  119, 168, 175, 25, 243, 130, 242, 102, 169, 154, 35, 39, 31, 232, 62, 201,
  0, 160, 34, 99, 152, 158, 71, 109, 213, 40, 132, 111, 147, 133, 49, 131
)

// Decodes one of the encoded string constants and caches the result.
private fun decodeString(key: Int, seed: Int, salt: Int): String {
  // Masking with 0xffff keeps the index non-negative. A value of 19 or more would throw on the
  // arrays.
  val index = (key xor salt xor 0x627b) and 0xffff
  decodedStrings[index]?.let { return it }
  val chars = encodedStrings[index]!!.toCharArray()
  val shift = SHIFT_TABLE[chars[0].code and 0xff]
  val mixed = seed xor salt
  // Both masks are wrapped into 0..255. For example, with mixed = 0x1234 and shift 10, evenMask =
  // 0x34 - 10 = 42 and oddMask = 0x12 - 10 = 8. A low byte of 5 would give -5, and adding 256
  // makes it 251.
  var evenMask = (mixed and 0xff) - shift
  if (evenMask < 0) {
    evenMask += 256
  }
  var oddMask = ((mixed and 0xffff) ushr 8) - shift
  if (oddMask < 0) {
    oddMask += 256
  }
  for (i in chars.indices) {
    // Even and odd positions use separate masks. After each character is decoded, its mask is
    // rotated right by 3 within 8 bits and XORed with the decoded character, so each output
    // depends on the characters before it at the same parity.
    if (i % 2 == 0) {
      chars[i] = (chars[i].code xor evenMask).toChar()
      evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[i].code) and 0xff
    }
    else {
      chars[i] = (chars[i].code xor oddMask).toChar()
      oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[i].code) and 0xff
    }
  }
  // Later calls with the same index return this cached instance without decoding again.
  val decoded = String(chars).intern()
  decodedStrings[index] = decoded
  return decoded
}
