// Stand-in for the host platform's check that usage statistics may be sent: the user gave the consent.
package com.intellij.internal.statistic.utils

import com.intellij.ide.gdpr.ConsentOptions

object StatisticsUploadAssistant {
  @JvmStatic
  fun isSendAllowed(): Boolean = ConsentOptions.getInstance().defaultUsageStatsConsent?.isAccepted == true
}
