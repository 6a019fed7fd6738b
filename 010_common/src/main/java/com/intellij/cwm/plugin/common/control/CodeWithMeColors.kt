package com.intellij.cwm.plugin.common.control

import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.editor.markup.TextAttributesKey
import com.jetbrains.codeWithMe.model.RdUserModel
import java.awt.Color
import java.awt.Font
import kotlin.math.abs

/** The colours of the participants: each user has a colour bucket, an index into [PALETTE]. */
object CodeWithMeColors {
  val PALETTE: List<Color> = listOf(Color(0x3574F0), Color(0xE55765), Color(0x5FB865), Color(0xE08855),
                                    Color(0x955AE0), Color(0x2FC2C2), Color(0xD6AE58), Color(0xE866A6))

  /**
   * abs before the modulo keeps the index within 0..7 for negative buckets: −3 gives 3.
   */
  fun getColor(user: RdUserModel): Color = PALETTE[abs(user.colorBucket) % PALETTE.size]

  /** The selection style of [user]'s carets: the user's colour, lightened, behind the text. */
  fun getSelectionAttributesKey(user: RdUserModel): TextAttributesKey {
    val color = getColor(user)
    // One key per bucket, so users who share a bucket share a key. An alpha of 64 out of 255 gives
    // roughly quarter opacity.
    return TextAttributesKey.createTextAttributesKey("CWM_USER_SELECTION_${abs(user.colorBucket) % PALETTE.size}",
      TextAttributes(null, Color(color.red, color.green, color.blue, 64)))
  }

  /** The name label of [user]: white bold text on the user's colour. */
  fun getMarkerAttributes(user: RdUserModel): TextAttributes = TextAttributes(Color.WHITE, getColor(user), fontType = Font.BOLD)

  /** A free bucket for a new user: the one the name points at, else the next free one after it; any when all are taken. */
  fun calculateColorBucketForUser(userName: String, occupiedBuckets: List<Int>): Int {
    // hashCode % 8 lies in −7..7, and abs maps it to 0..7: a hash of −13 gives −5, then 5.
    val start = abs(userName.hashCode() % PALETTE.size)
    // Scans forward from start and wraps around: with start 6 and buckets 6 and 7 taken, the
    // result is 0. When all are taken, start is returned.
    return (PALETTE.indices).map { (start + it) % PALETTE.size }.firstOrNull { it !in occupiedBuckets } ?: start
  }
}
