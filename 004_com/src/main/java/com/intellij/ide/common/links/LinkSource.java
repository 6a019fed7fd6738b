package com.intellij.ide.common.links;

/** The text and target of a link, each looked up by its key. */
public interface LinkSource {
  /**
   * The link text's key comes in three parts, while the target's key is one long.
   */
  String getLinkText(byte high, int middle, int low);

  String getLinkUrl(long key);
}
