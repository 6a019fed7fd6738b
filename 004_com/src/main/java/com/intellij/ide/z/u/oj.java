/*
 * A plain record of build facts that a licence is compared with. It holds product code, release
 * and build dates as longs, release type, build numbers, build time and version strings.
 */
package com.intellij.ide.z.u;

/** The build record a licence is checked against. */
public class oj {
  final String productCode;
  final long releaseDate;
  final String releaseType;
  final String buildNumber;
  final int buildTime;
  final String fullLocalBuildNumber;
  final String lcVersion;
  final String fullLocalVersion;
  final long buildDate;

  /**
   * The parameter order differs from e.o: buildDate comes last here but fourth there, so values
   * passed from that method must be reordered.
   */
  public oj(String productCode, long releaseDate, String releaseType, String buildNumber, int buildTime, String fullLocalBuildNumber,
            String lcVersion, String fullLocalVersion, long buildDate) {
    this.productCode = productCode;
    this.releaseDate = releaseDate;
    this.releaseType = releaseType;
    this.buildNumber = buildNumber;
    this.buildTime = buildTime;
    this.fullLocalBuildNumber = fullLocalBuildNumber;
    this.lcVersion = lcVersion;
    this.fullLocalVersion = fullLocalVersion;
    this.buildDate = buildDate;
  }
}
