// Stand-in for the remote-development model of what an action was performed on, sent with the action's timestamp.
package com.jetbrains.rd.ide.model

abstract class ActionTimestampModel
