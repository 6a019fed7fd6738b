/*
 * Keeps the per-project view of a shared session: the other users, the local user, the followed
 * lead, the followers and the session flags, all as reactive properties and lists. registerUser
 * routes each incoming user either to the local-user property or to the users list, bound to the
 * lifetime it is given. The init block then derives the guest flag and the connectable-user mirror
 * from that list. Following operations are left to subclasses, and the shared helpers here combine
 * them. Log text and the action name are decoded on demand from a packed string table in the
 * companion.
 */
package com.intellij.cwm.plugin.common.users

import com.intellij.cwm.plugin.common.control.following.CodeWithMeEditorMarkService
import com.intellij.cwm.plugin.common.toolbar.createFollowAction
import com.intellij.cwm.plugin.common.toolbar.createFullSyncAction
import com.intellij.cwm.plugin.common.toolbar.createJumpToAction
import com.intellij.cwm.plugin.common.toolbar.createStopFollowingAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.setValue

/**
 * Subclasses implement following and lookup and write followersList, leadProperty and
 * sessionEnabledProperty; outside callers get only the read-only views.
 */
abstract class UserManager(val project: Project) : LifetimedService() {
  private val usersList: ViewableList<RdUserModel> = ViewableList<RdUserModel>()
  /**
   * Filled only by the flowInto mapping in init, never written directly.
   */
  private val myConnectableUsersList: ViewableList<ConnectableUser> = ViewableList<ConnectableUser>()
  val users: IViewableList<RdUserModel> get() = usersList
  val connectableUsers: IViewableList<ConnectableUser> get() = myConnectableUsersList

  /**
   * Holds the user flagged isMe, which registerUser never adds to usersList.
   */
  private val meProperty = Property<RdUserModel?>(null)
  val me: IPropertyView<RdUserModel?>
    get() = meProperty

  protected val followersList: ViewableList<RdUserModel> = ViewableList<RdUserModel>()
  val followers: IViewableList<RdUserModel> get() = followersList

  protected val leadProperty = Property<RdUserModel?>(null)
  val lead: IPropertyView<RdUserModel?>
    get() = leadProperty

  /**
   * A replaceable var; the default holds null, so hasRecentLead returns false until it is
   * reassigned.
   */
  var recentLead: IPropertyView<RdUserModel?> = Property<RdUserModel?>(null)

  protected val sessionEnabledProperty: Property<Boolean> = Property(false)
  val sessionEnabled: IPropertyView<Boolean> get() = sessionEnabledProperty

  open val cwmActionsAllowed: Boolean
    get() = true

  private val hasGuestsProperty = Property(false)
  val hasGuests: IPropertyView<Boolean> get() = hasGuestsProperty

  init {
    // Recomputed on every list change: with only the owner present it is false, and adding one
    // non-owner, non-local user makes it true.
    usersList.advise(serviceLifetime) {
      hasGuestsProperty.value = usersList.any { !it.isOwner && !it.isMe }
    }
    // Each mapped entry gets a new connected property set to true, so a flag set on a removed user
    // does not carry over if that user is added again.
    usersList.flowInto(serviceLifetime, myConnectableUsersList) {
      ConnectableUser(it, Property(true))
    }
    // initialize editor mark service once the user list changes
    if (!ApplicationManager.getApplication().isHeadlessEnvironment) {
      // Runs only on the first list change and fetches the editor mark service for its side
      // effect; headless runs skip it.
      usersList.adviseOnce(serviceLifetime) { CodeWithMeEditorMarkService.getInstance(project) }
    }
  }

  companion object {
    /**
     * Built once when the class loads; the cache beside it has the same 15 slots, one per table
     * entry.
     */
    private val encryptedStrings: Array<String?> = buildStringTable()
    private val decryptedStrings = arrayOfNulls<String>(15)
    private val logger = Logger.getInstance(UserManager::class.java)

    private val keySubstitution = intArrayOf(
      255, 217, 101, 196, 13, 169, 51, 235, 239, 104,
      76, 46, 43, 31, 146, 54, 140, 114, 58, 198,
      227, 208, 159, 80, 79, 149, 172, 28, 252, 216,
      180, 120, 161, 56, 89, 121, 18, 82, 33, 244,
      190, 129, 23, 107, 168, 183, 16, 5, 194, 225,
      49, 210, 206, 204, 6, 240, 59, 245, 36, 75,
      150, 4, 83, 52, 34, 214, 238, 179, 119, 71,
      9, 97, 55, 241, 0, 197, 14, 111, 160, 125,
      231, 136, 117, 248, 237, 11, 17, 155, 154, 224,
      53, 215, 74, 200, 113, 44, 10, 166, 15, 170,
      182, 60, 105, 223, 50, 213, 47, 29, 212, 39,
      69, 148, 1, 203, 81, 151, 195, 209, 187, 45,
      116, 222, 87, 236, 147, 112, 84, 38, 65, 88,
      153, 163, 108, 42, 175, 201, 61, 85, 133, 152,
      57, 188, 106, 37, 35, 247, 145, 205, 177, 193,
      124, 66, 96, 3, 27, 100, 22, 174, 48, 228,
      26, 162, 171, 207, 249, 158, 220, 138, 230, 250,
      253, 131, 219, 95, 141, 134, 70, 2, 242, 72,
      123, 94, 135, 64, 91, 8, 191, 246, 156, 7,
      211, 185, 176, 19, 173, 226, 178, 122, 232, 93,
      142, 126, 90, 251, 99, 202, 32, 192, 24, 30,
      233, 102, 68, 63, 167, 234, 109, 20, 41, 189,
      78, 21, 118, 77, 40, 199, 127, 25, 221, 98,
      157, 218, 229, 164, 186, 132, 103, 137, 110, 128,
      12, 181, 184, 115, 243, 67, 144, 165, 62, 143,
      254, 73, 86, 92, 130, 139
    )

    fun getInstance(project: Project): UserManager = project.service<UserManager>()

    /** The users of the last opened project's session, or null when no project has a user manager. */
    fun getLastState(): IViewableList<RdUserModel>? =
      ProjectManager.getInstance().openProjects.lastOrNull()?.getService(UserManager::class.java)?.users

    // Unpacks the encoded string table: two segments, each a run of length-prefixed chunks.
    private fun buildStringTable(): Array<String?> {
      val chunkMask = intArrayOf(59, 63, 103, 48, 3, 29, 119)
      val table = arrayOfNulls<String>(15)
      var count = 0
      // Each segment has its own first chunk length and key; every later chunk is preceded by one
      // character whose code gives its length.
      for ((blob, firstLength, key) in listOf(Triple("", 7, 1), Triple("", 2, 97))) {
        var pos = 0
        var chunkLength = firstLength
        while (true) {
          val chunk = blob.substring(pos, pos + chunkLength).toCharArray()
          for (j in chunk.indices) {
            // The mask cycles every 7 positions within a chunk, combined with the segment key.
            chunk[j] = (chunk[j].code xor (key xor chunkMask[j % 7])).toChar()
          }
          // count runs across both segments, so together they must yield at most 15 chunks.
          table[count++] = String(chunk).intern()
          pos += chunkLength
          if (pos >= blob.length) break
          chunkLength = blob[pos].code
          pos++
        }
      }
      return table
    }

    // Resolves an entry of the encoded string table, caching the decoded value.
    private fun decryptString(selector: Int, mix: Int, seed: Int): String {
      // Only the low 16 bits are kept, and the result must fall in 0..14 or the array access
      // throws.
      val index = (selector xor seed xor 0xffffd199.toInt()) and 0xffff
      // Each entry is decoded on its first request; later calls return the cached interned string.
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The first character's low byte picks a start value, which is subtracted from the low
        // byte of mix xor seed for even positions and from its next byte for odd positions,
        // wrapping into 0..255.
        val start = keySubstitution[chars[0].code and 0xff]
        val mixed = mix xor seed
        var evenKey = (mixed and 0xff) - start
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - start
        if (oddKey < 0) oddKey += 256
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // After each decoded character the key is rotated right by 3 within 8 bits and xored
            // with that character, so each position depends on the ones before it; for example, a
            // key of 1 rotates to 32 before the xor.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }

  /**
   * The debug lambdas build their text only when debug logging is on; in either branch the user's
   * entry is tied to the given lifetime.
   */
  protected fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    val stringKey = -394976476
    when {
      user.isMe -> {
        logger.debug {
          decryptString(394982078, 394968585, stringKey) + user.userId.clientIdValue +
          decryptString(394982073, 394980480, stringKey) + user.name
        }
        meProperty.setValue(lifetime, user)
      }
      else -> {
        logger.debug {
          decryptString(394982072, -394963765, stringKey) + user.userId.clientIdValue +
          decryptString(394982075, 394966487, stringKey) + user.name
        }
        usersList.addUnique(lifetime, user)
      }
    }
  }

  fun getConnectedUsers(): List<RdUserModel> {
    // Works on a snapshot copy and keeps only users whose connected flag is true, which is every
    // user unless flags are changed elsewhere.
    return myConnectableUsersList.toList().filter { it.connected.value }.map { it.user }
  }

  abstract fun jumpTo(user: RdUserModel)
  abstract fun startFollowing(user: RdUserModel)
  fun stopFollowingOrSync() {
    // The lead is captured before stopFollowing runs, and in a two-way sync the lead is first
    // asked to stop following us.
    val leadUser = lead.value
    if (leadUser != null && isFullSyncWith(leadUser)) requestStopFollowing(leadUser)
    stopFollowing()
  }
  abstract fun stopFollowing()
  abstract fun requestFollowing(user: RdUserModel, force: Boolean)
  abstract fun requestStopFollowing(user: RdUserModel)
  /**
   * Stops local following, then sends a forced follow request to every user in users; the local
   * user is never in that list.
   */
  fun requestOtherToFollow() {
    stopFollowing()
    users.forEach {
      requestFollowing(it, true)
    }
  }

  abstract fun getUserById(id: RdUserId): RdUserModel?
  abstract fun getUserProperties(user: RdUserModel): RdUserProperties?

  fun isFullSyncWith(user: RdUserModel): Boolean =
    lead.value == user && followers.contains(user)

  /**
   * Returns jump, follow, stop and full-sync actions in that order; subclasses may override this.
   */
  open fun createUserActions(user: RdUserModel): List<AnAction> {
    return listOf(createJumpToAction(this, user),
                  createFollowAction(this, user),
                  createStopFollowingAction(this, user),
                  createFullSyncAction(this, user))
  }

  fun hasRecentLead(users: IViewableList<RdUserModel>): Boolean {
    if (recentLead.value == null) return false
    val recentClientId = recentLead.value?.userId?.clientIdValue
    // Matches on clientIdValue rather than identity, so a new model for the same client still
    // counts.
    return users.stream().anyMatch { it.userId.clientIdValue == recentClientId }
  }

  fun getCWMActionName(): String {
    val stringKey = -252330922
    // Defaults to the non-host name while the local user is unset.
    val amHost = me.value?.isHost ?: false
    return if (amHost) decryptString(252341701, -252329651, stringKey)
    else decryptString(252341700, -252336027, stringKey)
  }
}
