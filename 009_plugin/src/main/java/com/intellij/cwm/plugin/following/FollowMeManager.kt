/*
 * Keeps the registry of session users, keyed by ClientId, together with each user's properties,
 * color bucket and who is following whom, all held in reactive maps that other code can observe.
 * registerUser fills the maps and ties cleanupUser to the lifetime it is given, so removal happens
 * when that lifetime ends. registerFollower records a follow and, if the followed user already
 * follows someone else, redirects the follower one step and reports it through
 * onFollowingRetargeted. Every public mutator first calls assertIsDispatchThread, which subclasses
 * provide. Message text for asserts, checks and logs comes from decodeString.
 */
package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.cwm.plugin.common.users.ConnectableUser
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RdUserProperties
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rdserver.BackendUserSettings

/**
 * The constructor lifetime bounds only the mirroring of users into connectable users set up in
 * init; each user's own lifetime is passed to registerUser.
 */
abstract class FollowMeManager(private val lifetime: Lifetime) {

  companion object {
    /**
     * Both arrays have 33 slots, so every index produced in decodeString must fall in 0..32;
     * decodedStrings is filled lazily as a cache.
     */
    private val encodedStrings: Array<String?> = buildStringTable()
    private val decodedStrings = arrayOfNulls<String>(33)

    fun getInstance(project: Project): FollowMeManager = project.service()

    @JvmStatic
    private val LOG = Logger.getInstance(FollowMeManager::class.java)

    // Each chunk is a run of pieces; the char following a piece holds the length of the next one.
    private fun buildStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(33)
      var count = 0
      // Each triple supplies a chunk, the length of its first piece and the key XORed into every
      // character of that chunk.
      for ((chunk, firstLength, key) in listOf(Triple("", 8, 50), Triple("", 13, 34))) {
        var length = firstLength
        var start = 0
        while (true) {
          val chars = chunk.substring(start, start + length).toCharArray()
          for (position in chars.indices) {
            // The effective key changes with position on a seven-step cycle taken from pieceMask.
            chars[position] = (chars[position].code xor (key xor pieceMask(position))).toChar()
          }
          // count runs across all chunks, so the pieces in all chunks together must not exceed the
          // 33 table slots.
          table[count++] = String(chars).intern()
          start += length
          if (start >= chunk.length) break
          // The character right after a piece is a length marker rather than data, so start is
          // moved past it before the next substring.
          length = chunk[start].code
          start++
        }
      }
      return table
    }

    private fun pieceMask(position: Int): Int = when (position % 7) {
      0 -> 54; 1 -> 103; 2 -> 5; 3 -> 118; 4 -> 73; 5 -> 51
      else -> 124
    }

    // Decodes the table entry picked by selector and salt, caching the result.
    private fun decodeString(selector: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits are kept, and the result is used directly as an index into both
      // 33-entry arrays.
      val index = (selector xor salt xor 0x9c2) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The first encoded character, passed through substitution, gives an offset that is
        // subtracted from both starting keys.
        val offset = substitution(chars[0].code and 0xff)
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - offset
        // Adding 256 wraps a negative difference back into the 0..255 byte range.
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // The key rolls right by 3 within 8 bits and then mixes in the character just decoded,
            // so each even position depends on the previous even one. For example, key 16 and
            // decoded 'A' (65) give (2 or 512) xor 65 = 579, and 579 and 255 = 67.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // Once cached, later calls with the same index return the stored string without decoding
        // again.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    /**
     * Maps a byte value to another byte; any value outside the listed cases falls to the else
     * branch.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 134; 1 -> 209; 2 -> 204; 3 -> 188; 4 -> 50; 5 -> 198; 6 -> 248; 7 -> 13
      8 -> 76; 9 -> 162; 10 -> 18; 11 -> 128; 12 -> 174; 13 -> 65; 14 -> 114; 15 -> 130
      16 -> 236; 17 -> 193; 18 -> 157; 19 -> 36; 20 -> 210; 21 -> 11; 22 -> 133; 23 -> 127
      24 -> 215; 25 -> 79; 26 -> 144; 27 -> 40; 28 -> 48; 29 -> 87; 30 -> 2; 31 -> 43
      32 -> 45; 33 -> 93; 34 -> 223; 35 -> 89; 36 -> 145; 37 -> 34; 38 -> 139; 39 -> 96
      40 -> 146; 41 -> 137; 42 -> 143; 43 -> 107; 44 -> 170; 45 -> 242; 46 -> 166; 47 -> 196
      48 -> 39; 49 -> 105; 50 -> 100; 51 -> 15; 52 -> 165; 53 -> 70; 54 -> 218; 55 -> 29
      56 -> 126; 57 -> 77; 58 -> 195; 59 -> 54; 60 -> 102; 61 -> 200; 62 -> 155; 63 -> 208
      64 -> 110; 65 -> 229; 66 -> 171; 67 -> 111; 68 -> 181; 69 -> 169; 70 -> 227; 71 -> 191
      72 -> 59; 73 -> 117; 74 -> 149; 75 -> 91; 76 -> 185; 77 -> 35; 78 -> 205; 79 -> 211
      80 -> 85; 81 -> 172; 82 -> 80; 83 -> 82; 84 -> 64; 85 -> 98; 86 -> 206; 87 -> 246
      88 -> 142; 89 -> 20; 90 -> 216; 91 -> 90; 92 -> 138; 93 -> 164; 94 -> 219; 95 -> 173
      96 -> 148; 97 -> 113; 98 -> 66; 99 -> 192; 100 -> 187; 101 -> 197; 102 -> 30; 103 -> 81
      104 -> 26; 105 -> 106; 106 -> 116; 107 -> 131; 108 -> 109; 109 -> 46; 110 -> 52; 111 -> 51
      112 -> 16; 113 -> 228; 114 -> 53; 115 -> 184; 116 -> 119; 117 -> 73; 118 -> 0; 119 -> 42
      120 -> 17; 121 -> 237; 122 -> 58; 123 -> 176; 124 -> 186; 125 -> 63; 126 -> 68; 127 -> 234
      128 -> 6; 129 -> 124; 130 -> 19; 131 -> 213; 132 -> 251; 133 -> 152; 134 -> 49; 135 -> 240
      136 -> 255; 137 -> 168; 138 -> 112; 139 -> 239; 140 -> 78; 141 -> 245; 142 -> 74; 143 -> 37
      144 -> 183; 145 -> 252; 146 -> 151; 147 -> 179; 148 -> 161; 149 -> 12; 150 -> 194; 151 -> 28
      152 -> 135; 153 -> 180; 154 -> 154; 155 -> 247; 156 -> 129; 157 -> 69; 158 -> 4; 159 -> 250
      160 -> 61; 161 -> 7; 162 -> 159; 163 -> 115; 164 -> 158; 165 -> 121; 166 -> 141; 167 -> 92
      168 -> 123; 169 -> 175; 170 -> 25; 171 -> 160; 172 -> 71; 173 -> 57; 174 -> 226; 175 -> 67
      176 -> 241; 177 -> 10; 178 -> 86; 179 -> 167; 180 -> 214; 181 -> 243; 182 -> 47; 183 -> 97
      184 -> 31; 185 -> 23; 186 -> 8; 187 -> 233; 188 -> 88; 189 -> 253; 190 -> 95; 191 -> 99
      192 -> 222; 193 -> 190; 194 -> 132; 195 -> 55; 196 -> 244; 197 -> 231; 198 -> 230; 199 -> 21
      200 -> 24; 201 -> 225; 202 -> 147; 203 -> 14; 204 -> 189; 205 -> 62; 206 -> 94; 207 -> 224
      208 -> 203; 209 -> 27; 210 -> 44; 211 -> 118; 212 -> 108; 213 -> 156; 214 -> 60; 215 -> 140
      216 -> 220; 217 -> 136; 218 -> 104; 219 -> 9; 220 -> 38; 221 -> 163; 222 -> 75; 223 -> 22
      224 -> 217; 225 -> 221; 226 -> 238; 227 -> 84; 228 -> 83; 229 -> 3; 230 -> 201; 231 -> 202
      232 -> 182; 233 -> 207; 234 -> 153; 235 -> 56; 236 -> 1; 237 -> 199; 238 -> 212; 239 -> 177
      240 -> 150; 241 -> 101; 242 -> 125; 243 -> 254; 244 -> 33; 245 -> 32; 246 -> 178; 247 -> 122
      248 -> 41; 249 -> 103; 250 -> 5; 251 -> 72; 252 -> 235; 253 -> 120; 254 -> 232
      else -> 249
    }
  }

  private var nextId = 0

  private val myUsers = ViewableMap<ClientId, RdUserModel>()

  private val myUserProperties = ViewableMap<RdUserId, RdUserProperties>()
  private val myFollowers = ViewableMap<ClientId, ClientId>() // who -> whom
  private val myConnectableUsers = ViewableMap<ClientId, ConnectableUser>()
  val telephonyUsersCounter = OptProperty(0)

  init {
    // Every user added to myUsers gets a ConnectableUser whose connected flag starts as true, and
    // the entry follows the user's removal while the manager lifetime lasts.
    myUsers.flowInto(lifetime, myConnectableUsers) { user -> ConnectableUser(user, Property(true)) }
  }

  /**
   * A list rather than a set, so equal buckets can be held more than once and remove drops only
   * one of them.
   */
  private val occupiedColorBuckets = mutableListOf<Int>()

  val users: IViewableMap<ClientId, RdUserModel>
    get() = myUsers

  val connectableUsers: IViewableMap<ClientId, ConnectableUser>
    get() = myConnectableUsers

  /**
   * A snapshot taken at call time, filtered on each user's current connected value; it does not
   * update afterwards.
   */
  val connectedUsers: Map<ClientId, ConnectableUser>
    get() = myConnectableUsers.toMap().filter { it.value.connected.value }

  val userProperties: IViewableMap<RdUserId, RdUserProperties>
    get() = myUserProperties

  val followers: IViewableMap<ClientId, ClientId>
    get() = myFollowers

  protected abstract fun assertIsDispatchThread()
  protected abstract fun onFollowingRetargeted(transitiveFollowId: ClientId, who: ClientId, whomUser: RdUserModel)

  protected fun initializeHostUser(lifetime: Lifetime) {
    // The host is registered under ClientId.localId, which the isHost and FullSync helpers below
    // compare against.
    registerUser(lifetime, ClientId.localId, BackendUserSettings.hostUserName)
  }

  fun registerUser(lifetime: Lifetime, clientId: ClientId, userName: String) {
    val salt = 81421611851794L.toInt()
    assertIsDispatchThread()

    // Duplicate registration is caught only when JVM assertions are enabled; without them the maps
    // are overwritten and a second color bucket is occupied.
    assert(!users.containsKey(clientId)) { "${decodeString(1916824020, 1916804416, salt)}$clientId" }

    // The bucket is chosen with the buckets already in use passed in, then reserved so the next
    // user sees it taken.
    val newBucket = CodeWithMeColors.calculateColorBucketForUser(userName, occupiedColorBuckets)
    occupiedColorBuckets.add(newBucket)

    val rdUserId = RdUserId(clientId.value)

    // The view is attached before the user is put into myUsers, so the ConnectableUser created by
    // the init flow already finds a listener to bind its connected flag to this property.
    myUserProperties[rdUserId] =
      RdUserProperties().also { prop -> connectableUsers.view(lifetime) { l, entry -> connectUserProperty(rdUserId, prop, l, entry) } }
    myUsers[clientId] = RdUserModel(rdUserId, userName, newBucket)

    LOG.debug {
      "${decodeString(1916824021, -1916817205, salt)}$userName${decodeString(1916824022, 1916796975, salt)}${clientId.value}"
    }

    // cleanupUser gets the same bucket and ids captured here, which releases exactly what this
    // call reserved.
    lifetime.onTermination { cleanupUser(this, clientId, newBucket, rdUserId, userName) }
  }

  fun getUser(clientId: ClientId): RdUserModel {
    assertIsDispatchThread()

    val user = users[clientId]
    // Unlike the asserts, check always runs and throws IllegalStateException when the client is
    // unknown.
    check(user != null) { "${decodeString(-2146745441, -2146732972, 138338749860437L.toInt())}$clientId" }

    return user
  }

  fun getUserProperties(rdUserId: RdUserId): RdUserProperties? {
    assertIsDispatchThread()

    return userProperties[rdUserId]
  }

  @Deprecated("Do not use. To be removed after ClientId -> RdUserId")
  fun getUserProperties(clientId: ClientId): RdUserProperties {
    assertIsDispatchThread()

    val userProperties = userProperties[RdUserId(clientId.value)]
    // Always throws if no properties exist for the id built from the client's value.
    check(userProperties != null) { "${decodeString(-1514480490, 1514492582, 116216005580126L.toInt())}$clientId" }

    return userProperties
  }

  fun registerFollower(who: ClientId, whom: ClientId) {
    val salt = 107941854040655L.toInt()
    assertIsDispatchThread()
    // Self-follow is rejected only when assertions are enabled; getUser below still throws for
    // unknown ids.
    assert(who != whom) { "${decodeString(735959936, -735959171, salt)}$who" }

    val whoUser = getUser(who)
    val whomUser = getUser(whom)

    LOG.info("${decodeString(735959939, -735962728, salt)}${whoUser.name}${decodeString(735959938, 735941954, salt)}$who" +
             "${decodeString(735959965, 735950419, salt)}${whomUser.name}${decodeString(735959964, 735966703, salt)}$whom")

    // The followed user may itself follow someone; in that case the follower is retargeted to that user
    val transitiveFollowId = followers[whom]

    // Observers of myFollowers see this direct entry first and then the retargeted one.
    myFollowers[who] = whom

    if (transitiveFollowId == null || transitiveFollowId == who)
      return

    myFollowers[who] = transitiveFollowId

    onFollowingRetargeted(transitiveFollowId, who, whomUser)
  }

  fun unregisterFollower(who: ClientId) {
    val salt = 53002697485621L.toInt()
    assertIsDispatchThread()

    val whoUser = getUser(who)

    LOG.info("${decodeString(-1493916444, -1493904199, salt)}${whoUser.name}${decodeString(-1493916445, 1493901730, salt)}$who" +
             decodeString(-1493916446, -1493897712, salt))

    // Removing a client that follows no one changes nothing, but getUser above still requires the
    // client to be registered.
    myFollowers.remove(who)
  }

  fun isHostFollowingClient(whom: ClientId) = isFollowing(ClientId.localId, whom)

  fun isClientFollowingHost(who: ClientId) = isFollowing(who, ClientId.localId)

  fun isFollowing(who: ClientId, whom: ClientId): Boolean {
    // Compares only the stored direct target, so a following chain is not treated as following.
    return followers[who] == whom
  }

  fun isFullSyncBetween(user1: ClientId, user2: ClientId): Boolean {
    // Full sync means each of the two users directly follows the other.
    return isFollowing(user1, user2) && isFollowing(user2, user1)
  }

  fun isFullSyncBetweenHostAndClient(client: ClientId) = isFullSyncBetween(ClientId.localId, client)

  /**
   * Scans every follower entry, so the cost grows with the number of followers.
   */
  fun getFollowers(whom: ClientId) = followers.entries.filter { it.value == whom }.map { it.key }.toList()
  fun getFollowersWithoutHost(whom: ClientId) = getFollowers(whom).filter { it != ClientId.localId }.toList()

  private fun connectUserProperty(rdUserId: RdUserId, property: RdUserProperties,
                                  connectableUserLifetime: Lifetime, event: Map.Entry<ClientId, ConnectableUser>)
  {
    // The view calls this for every connectable user, so only the entry whose client matches this
    // property's user is bound.
    if (event.key.value != rdUserId.clientIdValue)
      return

    // The property mirrors the connectable user's flag until that entry's lifetime ends.
    event.value.connected.flowInto(connectableUserLifetime, property.connected)
  }

  /**
   * owner is the manager that registered the user, so its maps are the ones cleared.
   */
  private fun cleanupUser(owner: FollowMeManager, clientId: ClientId, newBucket: Int, rdUserId: RdUserId, userName: String) {
    val salt = 56584778595961L.toInt()
    owner.assertIsDispatchThread()

    // Runs only with assertions enabled; it checks that the user is still registered when its
    // lifetime ends.
    assert(owner.users.containsKey(clientId)) { "${decodeString(-1415530586, 1415531046, salt)}${clientId.value}" }
    LOG.debug {
      "${decodeString(-1415530587, 1415532563, salt)}$userName${decodeString(-1415530588, 1415519855, salt)}${clientId.value}"
    }

    owner.occupiedColorBuckets.remove(newBucket)
    owner.myUsers.remove(clientId)
    owner.myUserProperties.remove(rdUserId)
    // The user's own follow entry is removed first, then every entry that follows this user.
    owner.myFollowers.remove(clientId)

    // remove followers
    owner.followers.toList().filter { it.second == clientId }.forEach { (whoFollower, _) ->
      owner.myFollowers.remove(whoFollower)
    }
  }
}
