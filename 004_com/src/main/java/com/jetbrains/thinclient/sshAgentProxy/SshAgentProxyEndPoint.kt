/*
 * Serves SSH agent requests that arrive from the other side of the session protocol, answering
 * identity listings and signing requests with either the local SSH agent or an isolated agent
 * holding one key file. When an app session starts, appSessionInitialized registers handlers on
 * the session's sshAgentProxyModel and keeps the model's enabled flag in step with the forwarding
 * settings. Each request goes through configureConnectionWithUserNotification. It reuses the
 * stored session parameters while isConnectionParametersValid accepts them, and otherwise asks the
 * user in a dialog on the UI thread and records the answer. createConnectionFromParams then builds
 * the connection. Failures are logged and shown through notify, and the handler falls back to an
 * empty or failure result instead of failing the task.
 */
package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.ssh.SshConnectionService
import com.intellij.util.application
import com.intellij.util.text.nullize
import com.jcraft.jsch.agentproxy.AgentProxy
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SshAgentProxyModel
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.codeWithMe.model.sshAgentProxyModel
import com.jetbrains.rd.framework.createBackgroundScheduler
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.platform.codeWithMe.thinClient.ThinClientHandles
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rdclient.client.protocol
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.ForwardingType.LocalAgent
import com.jetbrains.thinclient.sshAgentProxy.ForwardingType.SpecifiedKey
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType.AllowForSession
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType.AllowForThisRequest
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import com.jetbrains.thinclient.sshAgentProxy.state.SshAgentForwardingSettings
import com.jetbrains.thinclient.sshAgentProxy.ui.SshAuthRequestDialog
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

/**
 * Listens for client session events; the coroutineScope is only handed to each
 * SshAuthRequestDialog this endpoint shows.
 */
internal class SshAgentProxyEndPoint(private val coroutineScope: CoroutineScope) : ClientSessionListener {
  companion object {
    /**
     * Both arrays have 43 slots: the first is filled once by the init block below, the second
     * caches each slot's decoded text and stays null until decryptString first asks for that slot.
     */
    private val encryptedStrings: Array<String?> = arrayOfNulls(43)
    private val decryptedStrings: Array<String?> = arrayOfNulls(43)

    // Decodes the string table used by decryptString
    init {
      // Index of the next slot in encryptedStrings to fill, advanced once per segment across both
      // passes.
      var count = 0
      var data = ""
      // Only the first segment of a pass has the fixed length 14; every later segment's length is
      // read from the character just before it.
      var segmentLength = 14
      var position = -1
      var salt = 2
      var secondBlock = false
      while (true) {
        position++
        val chars = data.substring(position, position + segmentLength).toCharArray()
        var index = 0
        do {
          // The mask repeats every 7 characters and is combined with the pass's salt, so the same
          // character decodes differently at different positions or in different passes.
          val mask = when (index % 7) {
            0 -> 12
            1 -> 71
            2 -> 70
            3 -> 117
            4 -> 3
            5 -> 35
            else -> 53
          }
          chars[index] = (chars[index].code xor (salt xor mask)).toChar()
          index++
        } while (index < chars.size)
        // Interning means equal entries share one String instance.
        encryptedStrings[count++] = String(chars).intern()
        position += segmentLength
        // A character is left after this segment, so it becomes the next segment's length and the
        // loop continues inside the same data.
        if (position < data.length) {
          segmentLength = data[position].code
          continue
        }
        // There are exactly two passes: the first ends by switching to salt 111 and resetting
        // position and length, the second ends the loop.
        if (secondBlock) break
        data = ""
        segmentLength = 14
        position = -1
        salt = 111
        secondBlock = true
      }
    }

    private val notificationGroupId = decryptString(1573594432, 1573588461, 26425360179440L.toInt())
    private val unknownError = decryptString(1573594435, 1573597267, 26425360179440L.toInt())
    private val logger = Logger.getInstance(SshAgentProxyEndPoint::class.java)

    // Decodes an entry of the string table on first use and caches it
    private fun decryptString(slotKey: Int, maskKey: Int, classKey: Int): String {
      // Only the low 16 bits of the combined keys pick the slot, and the result must fall in 0..42
      // or the array access throws.
      val slot = (slotKey xor classKey xor 0xffffc599.toInt()) and 0xffff
      // Decoding happens once per slot; every later call returns the cached interned string
      // directly.
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The starting shift comes from a fixed 256-entry table keyed by the low byte of the
        // entry's first character, with 4 used for the last byte value.
        val shift = when (chars[0].code and 0xff) {
          0 -> 144
          1 -> 57
          2 -> 195
          3 -> 239
          4 -> 92
          5 -> 113
          6 -> 196
          7 -> 208
          8 -> 107
          9 -> 21
          10 -> 110
          11 -> 210
          12 -> 212
          13 -> 244
          14 -> 25
          15 -> 166
          16 -> 215
          17 -> 118
          18 -> 192
          19 -> 150
          20 -> 125
          21 -> 40
          22 -> 68
          23 -> 87
          24 -> 126
          25 -> 202
          26 -> 250
          27 -> 203
          28 -> 51
          29 -> 142
          30 -> 251
          31 -> 65
          32 -> 159
          33 -> 227
          34 -> 122
          35 -> 83
          36 -> 233
          37 -> 26
          38 -> 230
          39 -> 189
          40 -> 96
          41 -> 44
          42 -> 116
          43 -> 89
          44 -> 47
          45 -> 231
          46 -> 77
          47 -> 147
          48 -> 253
          49 -> 234
          50 -> 214
          51 -> 73
          52 -> 103
          53 -> 101
          54 -> 78
          55 -> 245
          56 -> 143
          57 -> 178
          58 -> 43
          59 -> 52
          60 -> 24
          61 -> 177
          62 -> 242
          63 -> 69
          64 -> 219
          65 -> 246
          66 -> 5
          67 -> 255
          68 -> 81
          69 -> 19
          70 -> 193
          71 -> 86
          72 -> 130
          73 -> 164
          74 -> 160
          75 -> 13
          76 -> 16
          77 -> 237
          78 -> 76
          79 -> 176
          80 -> 95
          81 -> 148
          82 -> 55
          83 -> 152
          84 -> 64
          85 -> 71
          86 -> 115
          87 -> 175
          88 -> 2
          89 -> 157
          90 -> 185
          91 -> 34
          92 -> 22
          93 -> 41
          94 -> 30
          95 -> 60
          96 -> 201
          97 -> 184
          98 -> 27
          99 -> 252
          100 -> 36
          101 -> 229
          102 -> 74
          103 -> 206
          104 -> 100
          105 -> 179
          106 -> 56
          107 -> 183
          108 -> 156
          109 -> 91
          110 -> 247
          111 -> 236
          112 -> 67
          113 -> 31
          114 -> 123
          115 -> 114
          116 -> 232
          117 -> 169
          118 -> 238
          119 -> 35
          120 -> 225
          121 -> 204
          122 -> 171
          123 -> 135
          124 -> 8
          125 -> 205
          126 -> 241
          127 -> 104
          128 -> 63
          129 -> 80
          130 -> 154
          131 -> 119
          132 -> 243
          133 -> 70
          134 -> 18
          135 -> 167
          136 -> 3
          137 -> 165
          138 -> 172
          139 -> 181
          140 -> 14
          141 -> 82
          142 -> 180
          143 -> 98
          144 -> 66
          145 -> 222
          146 -> 188
          147 -> 106
          148 -> 46
          149 -> 49
          150 -> 226
          151 -> 32
          152 -> 182
          153 -> 145
          154 -> 134
          155 -> 228
          156 -> 124
          157 -> 120
          158 -> 10
          159 -> 161
          160 -> 85
          161 -> 170
          162 -> 117
          163 -> 132
          164 -> 38
          165 -> 141
          166 -> 48
          167 -> 216
          168 -> 162
          169 -> 7
          170 -> 102
          171 -> 168
          172 -> 20
          173 -> 254
          174 -> 211
          175 -> 173
          176 -> 139
          177 -> 108
          178 -> 235
          179 -> 223
          180 -> 93
          181 -> 240
          182 -> 158
          183 -> 149
          184 -> 61
          185 -> 221
          186 -> 111
          187 -> 218
          188 -> 54
          189 -> 140
          190 -> 33
          191 -> 136
          192 -> 153
          193 -> 127
          194 -> 6
          195 -> 75
          196 -> 187
          197 -> 198
          198 -> 12
          199 -> 62
          200 -> 112
          201 -> 94
          202 -> 220
          203 -> 28
          204 -> 199
          205 -> 45
          206 -> 99
          207 -> 186
          208 -> 249
          209 -> 15
          210 -> 197
          211 -> 39
          212 -> 97
          213 -> 194
          214 -> 213
          215 -> 137
          216 -> 209
          217 -> 131
          218 -> 50
          219 -> 217
          220 -> 1
          221 -> 29
          222 -> 248
          223 -> 163
          224 -> 0
          225 -> 109
          226 -> 84
          227 -> 121
          228 -> 79
          229 -> 23
          230 -> 17
          231 -> 105
          232 -> 155
          233 -> 128
          234 -> 224
          235 -> 200
          236 -> 207
          237 -> 11
          238 -> 88
          239 -> 133
          240 -> 146
          241 -> 42
          242 -> 138
          243 -> 72
          244 -> 37
          245 -> 129
          246 -> 59
          247 -> 174
          248 -> 9
          249 -> 190
          250 -> 58
          251 -> 191
          252 -> 53
          253 -> 151
          254 -> 90
          else -> 4
        }
        // The low byte and the second byte of maskKey xor classKey seed the keys for even and odd
        // positions. For example, a low byte of 10 with shift 57 gives 10 - 57 = -47, which wraps
        // to 209.
        val mixed = maskKey xor classKey
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After each character its key is
        // rotated right by 3 bits within a byte and xored with the character just decoded, so each
        // output depends on the earlier ones of the same parity.
        for (index in chars.indices) {
          if (index % 2 == 0) {
            chars[index] = (chars[index].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
          }
          else {
            chars[index] = (chars[index].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }

  /**
   * Created on first use by a SpecifiedKey request and shared by all later ones, which is why
   * createConnectionFromParams clears its keys before adding the selected one.
   */
  private val getIsolatedAgentConnector: IsolatedSshAgentConnector by lazy {
    IsolatedSshAgentConnector.createConnector(IsolatedSshAgentConnector.createIdeaAskPassSupport()) {
      MsysSshAgentBinariesLocator.getMsysSshAgentDirectory().toFile()
    }
  }

  /**
   * Wraps the connector from SshConnectionService's agent proxy factory in an AgentProxy. It
   * returns null, with an information notification, when the factory yields nothing.
   */
  private fun getSshAgentConnection(): SshAgentConnection? {
    val stringKey = 32565709607107L
    val flowToken = IsolatedSshAgentConnector.guardToken()
    // The factory result is destructured into the connector and a default connector name that is
    // only used for tracing.
    val (connector, defaultConnectorName) = SshConnectionService.getInstance().agentProxyConnectorFactory.get() ?: run {
      if (flowToken != null) return null
      logger.debug { decryptString(-1267577970 - -2506, 1267577970 + 13372, stringKey.toInt()) }
      notify(PlatformFrontendSplitBundle.message(decryptString(-1267577970 - -2507, 1267577970 + 1587, stringKey.toInt())),
             NotificationType.INFORMATION)
      return null
    }
    if (flowToken == null) {
      logger.trace { decryptString(-1267577970 - -2509, 1267577970 - 4272, stringKey.toInt()) + defaultConnectorName }
    }

    // Each call builds a new AgentProxy and SshAgentConnectionOverProxy around the connector it
    // was given.
    val agentProxy = com.jcraft.jsch.agentproxy.AgentProxy(connector)
    return SshAgentConnectionOverProxy(agentProxy)
  }

  /**
   * Runs once per app session and wires the session's sshAgentProxyModel to this endpoint for as
   * long as the lifetime lasts.
   */
  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    val currentEndPoint = this
    // Both request handlers run on this background scheduler. They can block there while the
    // authorization dialog is open, and the scheduler ends with the session lifetime.
    val callbackScheduler = createBackgroundScheduler(lifetime, currentEndPoint::class.java.name)

    val model = session.protocol.sshAgentProxyModel

    // Handlers are installed before enabled is published, so a request that follows the flag
    // change already finds a handler.
    model.initCallbacks(callbackScheduler)

    // Seeds the flag from the current settings; the listener below keeps it updated afterwards.
    model.enabled.set(SshAgentForwardingSettings.getInstance().forwardingEnabled)

    // Tying the connection to a disposable nested in the lifetime ends the subscription when the
    // session ends.
    application.messageBus.connect(lifetime.createNestedDisposable())
      .subscribe(SshAgentForwardingSettingsListener.TOPIC, object : SshAgentForwardingSettingsListener {
        // Any forwarding mode simply turns the flag on; the mode itself is not passed to the
        // model.
        override fun forwardingEnabled(mode: SshAgentForwardingMode) {
          model.enabled.value = true
        }

        override fun forwardingDisabled() {
          model.enabled.value = false
        }
      })
  }

  /**
   * Installs the two request handlers on the model, and the endpoint calls it once per session.
   * Neither handler fails its task: a declined or failed request is answered with an empty list or
   * a failure result.
   */
  private fun SshAgentProxyModel.initCallbacks(
    callbackScheduler: IScheduler,
  ) {
    // Answers an identity listing. A null connection, from disabled forwarding, a declined dialog
    // or a failed setup, falls through to the empty list at the end.
    requestIdentities.set(null, callbackScheduler) { lifetime: Lifetime, req: RequestIdentitiesArg ->
      val stringKey = 111221587436667L
      if (IsolatedSshAgentConnector.guardToken() != null) return@set RdTask.fromResult(emptyList())
      logger.trace { decryptString(885639990 + 22217, 885639990 + (-21363).toChar().code, stringKey.toInt()) }
      this@SshAgentProxyEndPoint.configureConnectionWithUserNotification(
        decryptString(885639990 + 22214, 885639990 + 23620, stringKey.toInt()), req.requesterProcess)?.let {
        return@set try {
          // The identity list from the connection is returned as an already completed task.
          RdTask.fromResult(it.requestIdentities(req))
        } catch (e: Throwable) {
          // The warning shows the exception message, or a fixed fallback text when the exception
          // has none.
          this@SshAgentProxyEndPoint.notify(
            PlatformFrontendSplitBundle.message(decryptString(885639990 + 22215, -885639990 - 19990, stringKey.toInt()),
                                                e.message ?: decryptString(885639990 + 22202, 885639990 + (-19328).toChar().code,
                                                                           stringKey.toInt())),
            NotificationType.WARNING)
          // Logs the full throwable as well, since the notification carries only its message.
          logger.warn(decryptString(885639990 + 22156, -885639990 + -(-20444).toChar().code, stringKey.toInt()), e)
          return@set RdTask.fromResult(emptyList())
        }
      }

      return@set RdTask.fromResult(emptyList())
    }

    // Answers a signing request in the same way as identity listing, with FailureSignRequestResult
    // as the answer when no connection is made or signing throws.
    signRequest.set(null, callbackScheduler) { lifetime: Lifetime, arg: SignRequestArg ->
      val stringKey = 40522396548999L
      if (IsolatedSshAgentConnector.guardToken() != null) return@set RdTask.fromResult(FailureSignRequestResult())
      logger.trace {
        decryptString(619961100 - (-7985).toChar().code, 619961100 - (-5281).toChar().code, stringKey.toInt()) + arg
      }
      this@SshAgentProxyEndPoint.configureConnectionWithUserNotification(
        decryptString(619961100 - (-7982).toChar().code, -619830030 + -(-21235).toChar().code, stringKey.toInt()),
        arg.requesterProcess)?.let {
        return@set try {
          val result = it.sign(arg)
          logger.trace {
            decryptString(619961100 - (-7983).toChar().code, 619961100 - (-4788).toChar().code, stringKey.toInt())
          }
          RdTask.fromResult(result)
        } catch (e: Throwable) {
          this@SshAgentProxyEndPoint.notify(
            PlatformFrontendSplitBundle.message(
              decryptString(619961100 - (-7980).toChar().code, -619830030 + -(-21033).toChar().code, stringKey.toInt()),
              e.message ?: decryptString(619961100 - (-7936).toChar().code, 619830030 + (-14020).toChar().code,
                                         stringKey.toInt())),
            NotificationType.WARNING)
          logger.warn(decryptString(619961100 - (-7981).toChar().code, 619830030 + (-16056).toChar().code, stringKey.toInt()),
                      e)
          return@set RdTask.fromResult(FailureSignRequestResult())
        }
      }

      return@set RdTask.fromResult(FailureSignRequestResult())
    }
  }

  /**
   * Decides whether this request may use an agent and returns the connection to use, or null. The
   * order is: forwarding setting, then still-valid session parameters, then the user dialog, whose
   * accepted state is stored before the connection is built. operationComment only prefixes the
   * log line written when the user declines.
   */
  private fun configureConnectionWithUserNotification(
    operationComment: String,
    requesterProcess: SshRequesterProcessInfo,
  ): SshAgentConnection? {
    val stringKey = 90885063069322L
    val flowToken = IsolatedSshAgentConnector.guardToken()
    val settings = SshAgentForwardingSettings.getInstance()
    // With forwarding turned off, every request gets null and no dialog appears.
    if (!settings.forwardingEnabled) {
      if (flowToken == null) {
        logger.trace { decryptString(739890150 - 18642, 739890150 + 3378, stringKey.toInt()) }
      }
      return null
    }
    // A missing client id is only traced and does not stop the request.
    if (ThinClientHandles.current.getThinClientHandle().getClientId() == null) {
      if (flowToken != null || logger.isTraceEnabled) {
        logger.trace(decryptString(739890150 - 18635, -739890150 - -12975, stringKey.toInt()))
      }
    }

    // The previous dialog answer pre-fills the dialog, and a fresh default state is used when none
    // was stored.
    val state = settings.lastDialogAuthState ?: AuthDialogState()

    // Parameters saved with AllowForSession skip the dialog for as long as they pass validation,
    // for example while the chosen key file still exists.
    settings.currentSessionParams?.let { connectionParams ->
      if (isConnectionParametersValid(connectionParams)) {
        if (flowToken == null) {
          logger.trace { decryptString(739890150 - 18636, -739890150 - -17120, stringKey.toInt()) + connectionParams }
        }
        return createConnectionFromParams(connectionParams)
      }
    }

    if (flowToken != null) {
      if (logger.isTraceEnabled) {
        settings.currentSessionParams = state.connectionParams
      }
      throw NoWhenBranchMatchedException()
    }
    logger.trace { decryptString(739890150 - 18637, 739890150 - 537, stringKey.toInt()) }

    var result = false
    // invokeAndWait shows the dialog on the UI thread and blocks this handler until it closes, so
    // result is set before it is read below.
    application.invokeAndWait {
      val dialog = SshAuthRequestDialog(coroutineScope, state, requesterProcess)
      val dialogToken = IsolatedSshAgentConnector.guardToken()
      val exitCode = dialog.show()
      // Without a guard token, only the OK exit code counts as consent; closing or cancelling the
      // dialog declines the request.
      result = if (dialogToken == null) exitCode == DialogWrapper.OK_EXIT_CODE else (exitCode and 1) != 0
      if (result) {
        // The dialog's edits reach state only on acceptance, so a cancelled dialog leaves the
        // stored answer unchanged.
        dialog.applyChangesToState()
      }
    }

    // A declined request is logged at debug level with the caller's operation text and gets no
    // connection.
    if (!result) {
      logger.debug { operationComment + decryptString(739890150 - 18638, 739890150 - 16401, stringKey.toInt()) }
      return null
    }

    // Saved even for a one-time grant, so the next dialog opens with the same choices.
    settings.lastDialogAuthState = state

    // AllowForThisRequest stores no session parameters, so the next request asks again;
    // AllowForSession stores them for reuse at the step above.
    when (state.provideAccessType) {
      AllowForThisRequest -> logger.trace { decryptString(739890150 - 18631, -739890150 - -1964, stringKey.toInt()) }
      AllowForSession -> settings.currentSessionParams = state.connectionParams
    }

    return createConnectionFromParams(state.connectionParams)
  }

  /**
   * Builds a connection for the chosen forwarding type. Any exception is turned into a logged
   * warning plus an information notification and a null result.
   */
  private fun createConnectionFromParams(connectionParams: ConnectionParams): SshAgentConnection? {
    val stringKey = 33052262480603L
    if (IsolatedSshAgentConnector.guardToken() != null) return null
    when (connectionParams.forwardingType) {
      LocalAgent -> {
        return try {
          // A null from getSshAgentConnection has already notified the user, so it is returned
          // unchanged.
          getSshAgentConnection() ?: return null
        } catch (t: Throwable) {
          logger.warn(decryptString(1805882460 - (-27379).toChar().code, -1805751390 + -(-203).toChar().code, stringKey.toInt()),
                      t)
          notify(PlatformFrontendSplitBundle.message(
            decryptString(1805882460 - (-27376).toChar().code, 1805751390 + (-910).toChar().code, stringKey.toInt()),
            t.message ?: decryptString(1805882460 - (-27377).toChar().code, 1805882460 - (-7991).toChar().code,
                                       stringKey.toInt())),
                 NotificationType.INFORMATION)
          return null
        }
      }

      SpecifiedKey -> {
        try {
          // The shared isolated connector must hold only the currently selected key, so keys added
          // by earlier requests are removed first.
          getIsolatedAgentConnector.clearKeys()
          // Uses the resolved key path from the parameters, which may differ from the raw keyPath
          // field checked during validation.
          getIsolatedAgentConnector.addSshKey(File(connectionParams.getResolvedKeyPath()))
          return SshAgentConnectionOverProxy(com.jcraft.jsch.agentproxy.AgentProxy(getIsolatedAgentConnector))
        }
        catch (t: Throwable) {
          logger.warn(decryptString(1805882460 - (-27382).toChar().code, 1805882460 - (-6062).toChar().code, stringKey.toInt()),
                      t)
          notify(PlatformFrontendSplitBundle.message(
            decryptString(1805882460 - (-27383).toChar().code, -1805882460 - -(-13528).toChar().code, stringKey.toInt()),
            t.message ?: decryptString(1805882460 - (-27380).toChar().code, 1805882460 - (-3258).toChar().code,
                                       stringKey.toInt())),
                 NotificationType.INFORMATION)
          return null
        }
      }
    }
  }

  /**
   * Shows a balloon under the notification group and bundle title from the string table. Passing
   * null to notify shows it without tying it to any project.
   */
  private fun notify(message: @NlsContexts.NotificationContent String, notificationType: NotificationType) {
    val stringKey = 25497834072856L
    Notification(decryptString(1386720600 + (-16070).toChar().code, -1386720600 + -(-30187).toChar().code, stringKey.toInt()),
                 PlatformFrontendSplitBundle.message(
                   decryptString(1386720600 + (-16067).toChar().code, -1386720600 + -(-26588).toChar().code, stringKey.toInt())),
                 message, notificationType).notify(null)
  }

  /**
   * LocalAgent parameters are always accepted. SpecifiedKey parameters need a non-blank key path,
   * either explicit or autodetected, that does not provably fail to exist.
   */
  private fun isConnectionParametersValid(connectionParams: ConnectionParams): Boolean {
    val stringKey = 21735058002572L
    val flowToken = IsolatedSshAgentConnector.guardToken()
    if (flowToken != null) return logger.isTraceEnabled
    logger.trace {
      decryptString(1771542120 - (-152).toChar().code, 1771411050 + (-2575).toChar().code, stringKey.toInt()) + connectionParams
    }
    if (connectionParams.forwardingType == SpecifiedKey) {
      // nullize(true) treats a blank keyPath as absent, so a keyPath of only spaces falls back to
      // autodetectedKeyPath.
      val keyPath = connectionParams.keyPath.nullize(true) ?: connectionParams.autodetectedKeyPath
      if (keyPath.isNullOrBlank()) {
        logger.trace {
          decryptString(1771542120 - (-155).toChar().code, -1771542120 - -(-19291).toChar().code, stringKey.toInt()) +
          connectionParams
        }
        return false
      }
      // Files.notExists is true only when the file is known to be missing; a path whose existence
      // cannot be checked still passes.
      if (Files.notExists(Path.of(keyPath))) {
        logger.trace {
          decryptString(1771542120 - (-165).toChar().code, 1771542120 - (-1674).toChar().code, stringKey.toInt()) + keyPath
        }
        return false
      }
    }

    logger.trace { decryptString(1771542120 - (-164).toChar().code, -1771411050 + -(-4405).toChar().code, stringKey.toInt()) }
    return true
  }
}
