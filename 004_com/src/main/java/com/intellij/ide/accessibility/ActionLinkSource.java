/*
 * Supplies a link's text and URL by reading fields through ReflectionTable lookups instead of
 * plain field access. Each lookup is keyed by a fixed constant plus a caller-supplied value. Any
 * failure during lookup or reading is rethrown unchecked.
 */
package com.intellij.ide.accessibility;

import com.intellij.ide.common.links.LinkSource;
import com.jetbrains.codeWithMe.model.ReflectionTable;

class ActionLinkSource implements LinkSource
{
  final String actionText;
  final String actionLink;

  ActionLinkSource(String actionText, String actionLink) {
    this.actionText = actionText;
    this.actionLink = actionLink;
  }

  @Override
  public String getLinkText(byte bit12_14, int bit24_6, int index) {
    try {
      // The three arguments pack into one long. The byte fills the top eight bits, the whole int
      // fills bits 24 to 55, and the low 24 bits of index fill bits 0 to 23. For example, byte 1,
      // int 0 and index 5 give 0x0100000000000005.
      return (String) ReflectionTable.field(-7398455194557889850L,
          (long) bit12_14 << 56 | (long) bit24_6 << 32 >>> 8 | (long) index << 40 >>> 40).get(this);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }


  @Override
  public String getLinkUrl(long index) {
    try {
      // Here the caller's long is passed to the lookup unchanged, with no packing.
      return (String) ReflectionTable.field(8413483818581652466L, index).get(this);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
