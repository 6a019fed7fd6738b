// Stand-in for the thin client's control session with an unattended host: its protocol model.
package com.jetbrains.thinclient.unattendedHost

class UnattendedHostControlSession(val model: UnattendedHostControlModel?)
