/*
 * Keeps the thin client's view of the shared session's users in step with a UserModel: the user
 * list, followers, who this client follows, following requests and per-user connection state.
 * bindWithModel must run first; it stores the model and ties reactive views and advisers to
 * serviceLifetime, so entries added later are handled and cleaned up by their own lifetimes. The
 * follow and request methods write to the same model and signal their results back through it. Log
 * and error texts are stored encoded in the companion and decoded lazily through an index cache.
 */
package com.intellij.cwm.frontend.users

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.cwm.plugin.common.users.UserNotifications
import com.intellij.cwm.plugin.common.users.UserRequestFollowingCookie
import com.intellij.cwm.plugin.common.users.isHost
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.RdUserFollowingRequest
import com.jetbrains.codeWithMe.model.RdUserFollowingRetarget
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.codeWithMe.model.UserModel
import com.jetbrains.rd.platform.RdConstants
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.thinclient.o.f
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost

class ThinClientUserManager(project: Project) : UserManager(project) {
  private lateinit var model: UserModel

  companion object {
    // Per-string shift applied when decoding, indexed by the first encoded character
    private val DECODE_SHIFTS = intArrayOf(
      72, 83, 97, 161, 136, 47, 86, 144, 62, 52,
      252, 140, 191, 48, 218, 78, 0, 188, 133, 162,
      220, 139, 180, 29, 118, 85, 213, 248, 208, 157,
      37, 88, 75, 249, 27, 77, 117, 238, 15, 31,
      202, 79, 19, 201, 197, 70, 239, 74, 163, 128,
      158, 198, 2, 124, 18, 113, 151, 126, 90, 185,
      214, 59, 217, 13, 230, 243, 91, 186, 127, 51,
      67, 96, 233, 247, 148, 254, 125, 167, 7, 141,
      170, 66, 251, 155, 174, 46, 12, 76, 45, 42,
      105, 81, 99, 5, 232, 168, 103, 227, 104, 165,
      222, 149, 190, 43, 242, 119, 229, 178, 246, 193,
      25, 120, 54, 23, 187, 69, 35, 234, 221, 223,
      195, 175, 41, 9, 212, 17, 100, 228, 253, 169,
      241, 22, 199, 4, 137, 107, 94, 184, 122, 98,
      101, 110, 44, 129, 189, 112, 80, 160, 21, 138,
      26, 154, 216, 146, 143, 132, 14, 82, 6, 147,
      150, 89, 11, 183, 210, 38, 39, 219, 204, 109,
      203, 211, 236, 135, 95, 173, 106, 240, 58, 36,
      20, 8, 225, 28, 206, 181, 1, 134, 159, 153,
      207, 192, 115, 65, 123, 84, 30, 63, 121, 177,
      71, 145, 205, 50, 53, 60, 114, 244, 10, 92,
      245, 235, 231, 176, 152, 40, 226, 32, 171, 196,
      142, 166, 57, 3, 111, 255, 237, 250, 55, 194,
      34, 16, 200, 64, 182, 209, 224, 102, 93, 49,
      24, 33, 73, 179, 164, 156, 108, 61, 56, 87,
      130, 172, 131, 116, 215, 68
    )

    /**
     * Built once when the companion initialises and read only by decodeString, whose computed slot
     * indexes this array.
     */
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Cache parallel to encodedStrings; a null entry means that slot has not been decoded yet.
     */
    private val decodedStrings = arrayOfNulls<String>(31)

    private val logger = Logger.getInstance(ThinClientUserManager::class.java)

    // Splits the packed data into length-prefixed chunks and removes the first XOR layer
    private fun unpackStrings(): Array<String?> {
      val xorTable = intArrayOf(121, 110, 31, 41, 104, 48, 33)
      val result = arrayOfNulls<String>(31)
      var count = 0
      var packed = ""
      var packedLength = packed.length
      var chunkLength = 7
      var key = 9
      var position = -1
      var secondPart = false
      while (true) {
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor xorTable[i % 7])).toChar()
        }
        result[count++] = String(chars).intern()
        position += chunkLength
        if (position < packedLength) {
          chunkLength = packed[position].code
          continue
        }
        if (secondPart) break
        packed = ""
        packedLength = packed.length
        chunkLength = 8
        position = -1
        key = 101
        secondPart = true
      }
      return result
    }

    // Strings are kept encoded and decoded once on first use
    private fun decodeString(index: Int, key: Int, seed: Int): String {
      // The result must fall in 0..30, because both string arrays hold 31 entries.
      val slot = (index xor seed xor 0x74e8) and 0xffff
      // A cache hit returns the stored string without touching the encoded data again.
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The first encoded character picks the shift, so the same key and seed give different
      // starting keys for different strings.
      val shift = DECODE_SHIFTS[chars[0].code and 0xff]
      val mixed = key xor seed
      // Subtracting the shift can go negative and is wrapped back into a byte, so 10 minus 200
      // gives -190, which becomes 66.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate rolling keys. After each character its key is rotated
      // right by 3 within a byte and XORed with the decoded character, so every output depends on
      // all earlier ones in the same parity. Example: key 0x10 rotates to 0x02, and after decoding
      // 0x41 the next key is 0x43.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3) or (evenKey shl 5) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3) or (oddKey shl 5) xor chars[i].code) and 0xff
        }
      }
      // Interned and cached so later calls for the same slot return the same instance.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }

  override val cwmActionsAllowed: Boolean
    get() = !f.o.z()

  /**
   * Must run before any override that reads model; until then the lateinit field throws
   * UninitializedPropertyAccessException.
   */
  internal fun bindWithModel(userModel: UserModel) {
    this.model = userModel

    connectableUsers.view(serviceLifetime) { connectableUserLt, _, connectableUser ->
      val properties = model.userProperties[connectableUser.user.userId] ?: return@view
      // Mirrors the connected flag only for as long as this user stays in connectableUsers.
      properties.connected.flowInto(connectableUserLt, connectableUser.connected)
    }

    // Registration is tied to the entry's lifetime, so removing a user from the model ends it.
    // Names are cleaned first.
    model.users.view(serviceLifetime) { lt, _, rdUserModel ->
      registerUser(lt, sanitizeUser(rdUserModel))
    }

    // A follower id missing from users throws IllegalStateException rather than being ignored.
    model.followers.view(serviceLifetime) { lt, _, userId ->
      val user = model.users[userId]
                 ?: error(decodeString(845693806, -845685190, 66731752568713L.toInt()) + userId +
                          decodeString(845693809, 845709009, 66731752568713L.toInt()))
      logger.debug {
        decodeString(845693808, -845683608, 66731752568713L.toInt()) + user.userId.clientIdValue +
        decodeString(845693811, -845695163, 66731752568713L.toInt()) + user.name
      }
      // The entry leaves followersList when the follower's lifetime ends.
      followersList.addUnique(lt, user)
    }

    model.follow.advise(serviceLifetime) { id ->
      if (id == null) {
        logger.debug { decodeString(140267937, 140251759, 78280214193498L.toInt()) }
      }
      else {
        logger.debug { decodeString(140267942, 140275058, 78280214193498L.toInt()) + id }
      }
      // A null id, or an id not present in users, both leave lead as null.
      leadProperty.value = id?.let { model.users[it] }
    }

    model.followingRequest.advise(serviceLifetime) { followingRequest: RdUserFollowingRequest ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      val user = model.users[followingRequest.userId]
                 ?: error(decodeString(-1532536545, -1532533552, 31862829821409L.toInt()) + followingRequest.userId +
                          decodeString(-1532536546, -1532527473, 31862829821409L.toInt()))
      logger.debug {
        decodeString(-1532536559, 1532558063, 31862829821409L.toInt()) + user.userId.clientIdValue +
        decodeString(-1532536560, -1532547759, 31862829821409L.toInt()) + user.name
      }
      // Following starts only if the user accepts the notification.
      UserNotifications.askForFollowOtherUser(project, user, followingRequest.force) {
        startFollowing(user)
      }
    }

    model.stopFollowingRequest.advise(serviceLifetime) { userId ->
      if (UserRequestFollowingCookie.isLocalChange) return@advise
      // A stop request aimed at another user fails the check with IllegalStateException.
      check(me.value?.userId == userId) { decodeString(-567123669, 567147240, 27272475186648L.toInt()) }
      // Only an active lead leads to stopping and notifying. Otherwise the request is dropped
      // silently.
      if (lead.value != null) {
        logger.debug { decodeString(-567123668, 567123431, 27272475186648L.toInt()) }
        stopFollowing()
        GuestNotifications.showFollowingStoppedNotification(project)
      }
    }

    model.followingRetarget.advise(serviceLifetime) { retarget: RdUserFollowingRetarget ->
      UserNotifications.showFollowingRetargetNotification(project, retarget.fromUser, retarget.toUser)
    }

    // Deferred to the application's event queue, so the session is marked enabled only after all
    // bindings above are in place.
    application.invokeLater {
      sessionEnabledProperty.set(true)
    }
  }

  private fun sanitizeUser(user: RdUserModel): RdUserModel {
    // Returns a new model with the same id and colour bucket. Only the name is changed, by
    // deleting every disallowed character.
    return RdUserModel(user.userId, RdConstants.notAllowedNameCharactersRegex.replace(user.name, ""), user.colorBucket)
  }

  override fun jumpTo(user: RdUserModel) {
    logger.debug { decodeString(-620283497, 620293555, 74560011980154L.toInt()) + user.userId }
    // Sends only the id; any resulting navigation is handled by whoever listens to jumpTo.
    model.jumpTo.fire(user.userId)
  }

  override fun startFollowing(user: RdUserModel) {
    // Reverse lookup by value equality. If no entry or several entries match, singleOrNull yields
    // null and the assignment clears follow.
    val followee = model.users.entries.singleOrNull { it.value == user }?.key
    model.follow.value = followee

    // Captured after follow is written, unlike stopFollowing, which captures before clearing.
    recentLead = Property(lead.value)
  }

  override fun stopFollowing() {
    // Taken before follow is cleared, so recentLead keeps the user who was being followed.
    val previousLead = Property(lead.value)
    model.follow.value = null
    recentLead = previousLead
  }

  override fun requestFollowing(user: RdUserModel, force: Boolean) {
    // The cookie is what the isLocalChange checks in bindWithModel test.
    UserRequestFollowingCookie.using {  // To avoid unnecessary echoes of state-changing
      // request to other client
      model.followingRequest.fire(RdUserFollowingRequest(user.userId, force))
    }
  }

  override fun requestStopFollowing(user: RdUserModel) {
    UserRequestFollowingCookie.using {  // To avoid unnecessary echoes of state-changing request to
      // other client
      model.stopFollowingRequest.fire(user.userId)
    }
  }

  override fun getUserById(id: RdUserId): RdUserModel? {
    return model.users[id]
  }

  override fun getUserProperties(user: RdUserModel): RdUserProperties? {
    return model.userProperties[user.userId]
  }

  override fun createUserActions(user: RdUserModel): List<AnAction> {

    val sessionToStop = ThinClientUnattendedHostControlHost.getInstance().session.value?.model?.session?.value
    // The kick action is added only while an unattended host session is active and the target is
    // not the host; otherwise the base actions are returned unchanged.
    if (sessionToStop == null || user.isHost()) {
      return super.createUserActions(user)
    }

    // The separator keeps the kick action visually apart from the inherited ones.
    return super.createUserActions(user) + listOf(Separator(), createKickAction(sessionToStop, user))
  }
}
