// Stand-in for the collaboration protocol model of the session's users: users, their state, who follows whom,
// and the signals the participants send each other.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap

class UserModel {
  val users = ViewableMap<RdUserId, RdUserModel>()
  val userProperties = ViewableMap<RdUserId, RdUserProperties>()
  /** The users that follow this participant. */
  val followers = ViewableList<RdUserId>()
  /** The user this participant follows, or null. */
  val follow: IProperty<RdUserId?> = Property(null)
  val jumpTo: ISignal<RdUserId> = Signal()
  val followingRequest: ISignal<RdUserFollowingRequest> = Signal()
  val stopFollowingRequest: ISignal<RdUserId> = Signal()
  val followingRetarget: ISignal<RdUserFollowingRetarget> = Signal()
}
