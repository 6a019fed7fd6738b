/*
 * Provides build-number and release-date helpers and a predicate over subject objects, with nearly
 * every step resolved at run time through methods looked up by numeric codes and invoked
 * reflectively. The date methods read application info, then pass its dates through further
 * looked-up methods. The predicate tests a subject against several types, runs a chain of wrapper
 * checks, and then returns true, returns false, or throws one of several exception types. Message
 * text comes from a small string table that a static initializer builds once and decodeString
 * unmasks lazily, entry by entry. Every reflective failure is unwrapped and rethrown unchecked
 * through sneakyThrow.
 */
package com.intellij.ide.z.u;

import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Each reflective step in this class follows one pattern: build an argument array, look up a
 * Method from a numeric code plus a context value, invoke it, and unwrap any
 * InvocationTargetException so that the callee's own exception escapes instead of the wrapper.
 */
public abstract class c implements com.intellij.ide.z.e {
  /**
   * Maps a compressed build value onto a linear scale with a fixed base and steps of 100. For
   * example, 5 gives 2000000 + 500 = 2000500. The int arithmetic overflows for inputs above
   * roughly 21 million.
   */
  public static int o(int compressedBuild) {
    return 2000000 + compressedBuild*100;
  }

  /**
   * Forwards every argument to the oj constructor except buildDate, which moves to the last
   * position and is XORed with a fixed constant. Applying the same XOR again gives back the
   * original value.
   */
  @Override
  public oj o(String productCode, long releaseDate, String releaseType, long buildDate, String buildNumber, int buildTime, String fullLocalBuildNumber, String lcVersion, String fullLocalVersion) {
    return new oj(productCode, releaseDate, releaseType, buildNumber, buildTime, fullLocalBuildNumber, lcVersion, fullLocalVersion, buildDate ^ 0x4e6df5be492aL);
  }

  /**
   * Returns the shadow ApplicationInfo instance, which is read without requiring a fully
   * initialized application.
   */
  protected static ApplicationInfoEx o_6() {
    return ApplicationInfoImpl.getShadowInstance();
  }

  @Override
  public @NotNull Date z(byte type, int versionCode, int buildNumber) {
    try {
      // The low 8 bits of type fill bits 56 to 63, the low 32 bits of versionCode fill bits 24 to
      // 55, and the low 24 bits of buildNumber fill bits 0 to 23. For example, (1, 2, 3) becomes
      // 0x0100000002000003.
      long internalCode = (((long)type) << 56) | (((long)versionCode) << 32 >>> 8) | (((long)buildNumber) << 40 >>> 40);

      Object[] infoArgs = com.jetbrains.codeWithMe.model.i.d();
      Method infoMethod = com.jetbrains.codeWithMe.model.i.d(-2474162972294623806L, internalCode);
      ApplicationInfoEx appInfo;
      try {
        appInfo = (ApplicationInfoEx) infoMethod.invoke(null, infoArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Calendar cal = appInfo.getMajorReleaseBuildDate();
      Object[] dateArgs = com.jetbrains.codeWithMe.model.i.d();
      Method dateMethod = com.jetbrains.codeWithMe.model.i.d(-2492063798785159660L, internalCode);
      Date releaseDate;
      try {
        releaseDate = (Date) dateMethod.invoke(cal, dateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // A negative type skips this step, so callers that pass a negative type can get a null
      // result back without the extra call.
      if (type >= 0 && releaseDate == null) {
        Object[] failArgs = com.jetbrains.codeWithMe.model.i.a(0);
        Method failMethod = com.jetbrains.codeWithMe.model.i.d(-2474026913736547521L, internalCode);
        try {
          failMethod.invoke(null, failArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      return releaseDate;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Takes an already packed context value instead of building one. It reads the application build
   * time as an Instant and hands it to a static looked-up method, which produces the returned
   * Date.
   */
  @Override
  public Date o_5(long internalCode) {
    try {
      Object[] infoArgs = com.jetbrains.codeWithMe.model.i.d();
      Method infoMethod = com.jetbrains.codeWithMe.model.i.d(2674146633302717812L, internalCode);
      ApplicationInfoEx appInfo;
      try {
        appInfo = (ApplicationInfoEx) infoMethod.invoke(null, infoArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] dateArgs = com.jetbrains.codeWithMe.model.i.a(appInfo.getBuildTime().toInstant());
      Method dateMethod = com.jetbrains.codeWithMe.model.i.d(2674268620463729939L, internalCode);
      try {
        return (Date) dateMethod.invoke(null, dateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * The returned predicate returns false when checks are off and the subject is not an r, and
   * false when the subject is null. It returns true only when the final flag method reports false.
   * Every other path ends in a throw: zz, zY, zQ or z1, or an exception from a reflective call.
   */
  @Override
  public com.intellij.ide.z.W o() {
    return subject -> {
      try {
        // All lookups in the predicate use this seed as their context, and each named long is the
        // seed XORed with its own constant. The names on these locals come from the code as
        // written and are not checked against what the lookups return.
        long seed = 23352321909745L;
        long COMPONENT_REFERENCE_CLASS = seed ^ 0x1684b40bfbefL;
        long VALUE_WRAPPER_INTERFACE = seed ^ 0x10afdedf0a74L;
        long GETTER_INTERFACE_METHOD = seed ^ 0x6a364a437345L;
        long GETTER_DECLARATION_NAME_METHOD = seed ^ 0x550925e6fbf8L;
        long STRING_HOLDER_CLASS = seed ^ 0x39103287f56fL;
        long ACTION_HOLDER_CLASS = seed ^ 0x1f79413665cbL;
        long BOOLEAN_METHOD_NAME = seed ^ 0x75c5102fcbf1L;
        long PROPERTY_ACCESS_CLASS = seed ^ 0x7aa4663c3127L;
        long DENIED_MESSAGE_TEXT = seed ^ 0x5990e6abe622L;
        long ANY_HOLDER_CLASS = seed ^ 0x39c21fdafc7aL;
        // split into the byte/int/int form that z(byte, int, int) packs back together
        int packedHigh = (int) (ANY_HOLDER_CLASS >>> 56);
        // Together with the lines on either side, this splits the value into the top 8 bits, the
        // next 32 bits and the low 24 bits, matching the layout z builds. For example,
        // 0x0100000002000003 splits into 1, 2 and 3.
        int packedMiddle = (int) (ANY_HOLDER_CLASS << 8 >>> 32);
        int packedLow = (int) (ANY_HOLDER_CLASS << 40 >>> 40);
        long RELEASE_DATE_CODE = seed ^ 0x642b1be49a16L;
        long DATE_MARKER_CLASS = seed ^ 0x7cb6c235a086L;
        long MARKER_INTERFACE = seed ^ 0x3b2ca343cf9L;
        // When checks are disabled, only the type test below runs and no reflective call is made.
        boolean checksEnabled = oB.L();
        if (!checksEnabled) {
          return subject instanceof com.intellij.o.H.r;
        }
        // A null subject is rejected before any instanceof branch, and those branches would never
        // match null anyway.
        if (subject == null) return false;
        // An r subject always throws zz here, carrying a message resolved from the decoded table
        // entry. The same subject can still pass the type test in the disabled branch above.
        if (subject instanceof com.intellij.o.H.r) {
          Object[] messageArgs = com.jetbrains.codeWithMe.model.i.a(decodeString(-584703270 - 18796, -584703270 - 31390,
                  (int) seed), COMPONENT_REFERENCE_CLASS, new Object[0]);
          Method messageMethod = com.jetbrains.codeWithMe.model.i.d(2497272447879832584L, seed);
          String message;
          try {
            message = (String) messageMethod.invoke(null, messageArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          throw new zz(message);
        }
        // The x branch runs three wrapper checks in order: a name match, a negated check on a
        // function's result, and a marker check that can lead to zQ. If none of them throws,
        // control falls through to the oj test and the shared tail below.
        if (subject instanceof x) {
          x component = (x) subject;
          Object[] wrapperArgs = com.jetbrains.codeWithMe.model.i.a(VALUE_WRAPPER_INTERFACE);
          Method wrapperMethod = com.jetbrains.codeWithMe.model.i.d(2490698358560110644L, seed);
          zN wrapper;
          try {
            wrapper = (zN) wrapperMethod.invoke(component, wrapperArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The owner is resolved by invoking on this predicate's enclosing instance, not on the
          // subject, so it does not depend on the subject.
          Object[] ownerArgs = com.jetbrains.codeWithMe.model.i.a(GETTER_INTERFACE_METHOD);
          Method ownerMethod = com.jetbrains.codeWithMe.model.i.d(2469898941918760742L, seed);
          Object owner;
          try {
            owner = ownerMethod.invoke(this, ownerArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] nameArgs = com.jetbrains.codeWithMe.model.i.a(GETTER_DECLARATION_NAME_METHOD);
          Method nameMethod = com.jetbrains.codeWithMe.model.i.d(2483090830514614767L, seed);
          String name;
          try {
            name = (String) nameMethod.invoke(owner, nameArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // Boolean.TRUE.equals treats a null or non-Boolean result as false, so any answer other
          // than TRUE makes the name check fail with zY.
          Object[] nameCheckArgs = com.jetbrains.codeWithMe.model.i.a(new oh(name), STRING_HOLDER_CLASS);
          Method nameCheckMethod = com.jetbrains.codeWithMe.model.i.d(2490761835863748974L, seed);
          Object nameCheck;
          try {
            nameCheck = nameCheckMethod.invoke(wrapper, nameCheckArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (!Boolean.TRUE.equals(nameCheck)) {
            Object[] messageArgs = com.jetbrains.codeWithMe.model.i.a(decodeString(-584703270 - 18795,
                    584703270 + 32735, (int) seed), COMPONENT_REFERENCE_CLASS, new Object[0]);
            Method messageMethod = com.jetbrains.codeWithMe.model.i.d(2497272447879832584L, seed);
            String message;
            try {
              message = (String) messageMethod.invoke(null, messageArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            throw new zY(message);
          }
          // The factory is a static looked-up method whose third argument is read from a static
          // field resolved by code. Its result must implement Function, or the cast below throws
          // ClassCastException, which sneakyThrow then rethrows.
          Object[] factoryArgs = com.jetbrains.codeWithMe.model.i.a(null, new Class[]{},
                  com.jetbrains.codeWithMe.model.i.c(2359438824346785623L, seed).get(null));
          Method factoryMethod = com.jetbrains.codeWithMe.model.i.d(2405662569067834858L, seed);
          Object factory;
          try {
            factory = factoryMethod.invoke(null, factoryArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Function function = (Function) factory;
          // The value fed to the function comes from the same check method as the name check, but
          // here it receives an oA instead of an oh.
          Object[] valueArgs = com.jetbrains.codeWithMe.model.i.a(new oA(), STRING_HOLDER_CLASS);
          Method valueMethod = com.jetbrains.codeWithMe.model.i.d(2490761835863748974L, seed);
          Object value;
          try {
            value = valueMethod.invoke(wrapper, valueArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] applyArgs = com.jetbrains.codeWithMe.model.i.a(value);
          Method applyMethod = com.jetbrains.codeWithMe.model.i.d(2456386780319641326L, seed);
          Object applied;
          try {
            applied = applyMethod.invoke(function, applyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The function's result is rewrapped with its own class code, so the check after this
          // runs against the applied value rather than against the original wrapper.
          zN appliedWrapper = new zN(applied, ACTION_HOLDER_CLASS);
          Object[] appliedCheckArgs = com.jetbrains.codeWithMe.model.i.a(new zP(), STRING_HOLDER_CLASS);
          Method appliedCheckMethod = com.jetbrains.codeWithMe.model.i.d(2490761835863748974L, seed);
          Object appliedCheck;
          try {
            appliedCheck = appliedCheckMethod.invoke(appliedWrapper, appliedCheckArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // This check is the reverse of the name check: a TRUE answer is the failure case and
          // throws zY.
          if (Boolean.TRUE.equals(appliedCheck)) {
            Object[] messageArgs = com.jetbrains.codeWithMe.model.i.a(decodeString(-584703270 - 18798,
                    -584703270 - 16453, (int) seed), COMPONENT_REFERENCE_CLASS, new Object[0]);
            Method messageMethod = com.jetbrains.codeWithMe.model.i.d(2497272447879832584L, seed);
            String message;
            try {
              message = (String) messageMethod.invoke(null, messageArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            throw new zY(message);
          }
          Object[] markerArgs = com.jetbrains.codeWithMe.model.i.a(new T(), STRING_HOLDER_CLASS);
          Method markerMethod = com.jetbrains.codeWithMe.model.i.d(2490761835863748974L, seed);
          Object markerCheck;
          try {
            markerCheck = markerMethod.invoke(wrapper, markerArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The flag method's result is unboxed to boolean, so it must return a non-null Boolean.
          // The same flag is read again in the shared tail below.
          if (Boolean.TRUE.equals(markerCheck)) {
            Object[] flagArgs = com.jetbrains.codeWithMe.model.i.a(BOOLEAN_METHOD_NAME);
            Method flagMethod = com.jetbrains.codeWithMe.model.i.d(2489751420728782689L, seed);
            boolean flag;
            try {
              flag = (Boolean) flagMethod.invoke(subject, flagArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (flag) {
              throw new zQ();
            }
          }
        }
        // An oj subject is checked only when its checked method returns true. In that case, an
        // expected string derived from the subject's version must equal an actual string computed
        // from the owner's name.
        if (subject instanceof oj) {
          oj bi = (oj) subject;
          Object[] checkedArgs = com.jetbrains.codeWithMe.model.i.a(PROPERTY_ACCESS_CLASS);
          Method checkedMethod = com.jetbrains.codeWithMe.model.i.d(2467443030428652898L, seed);
          boolean checked;
          try {
            checked = (Boolean) checkedMethod.invoke(bi, checkedArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // When checked is false, the whole comparison is skipped and control goes straight to
          // the tail.
          if (checked) {
            Object[] versionArgs = com.jetbrains.codeWithMe.model.i.a(DENIED_MESSAGE_TEXT);
            Method versionMethod = com.jetbrains.codeWithMe.model.i.d(2445117253194847979L, seed);
            String version;
            try {
              version = (String) versionMethod.invoke(bi, versionArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            z3 th = new z3(version);
            // The three parts split earlier go back in here as (byte, int, int), the same shape z
            // accepts.
            Object[] expectedArgs = com.jetbrains.codeWithMe.model.i.a((byte) packedHigh, packedMiddle, packedLow);
            Method expectedMethod = com.jetbrains.codeWithMe.model.i.d(2337319617354914110L, seed);
            String expected;
            try {
              expected = (String) expectedMethod.invoke(th, expectedArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // A null expected value leaves matches false, so it fails exactly like a mismatch.
            boolean matches = false;
            if (expected != null) {
              Object[] ownerArgs = com.jetbrains.codeWithMe.model.i.a(GETTER_INTERFACE_METHOD);
              Method ownerMethod = com.jetbrains.codeWithMe.model.i.d(2469898941918760742L, seed);
              Object owner;
              try {
                owner = ownerMethod.invoke(this, ownerArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] nameArgs = com.jetbrains.codeWithMe.model.i.a(GETTER_DECLARATION_NAME_METHOD);
              Method nameMethod = com.jetbrains.codeWithMe.model.i.d(2483090830514614767L, seed);
              Object name;
              try {
                name = nameMethod.invoke(owner, nameArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // The actual string is built from a fixed code and the owner's name, so it does not
              // depend on the subject.
              Object[] actualArgs = com.jetbrains.codeWithMe.model.i.a(RELEASE_DATE_CODE, name);
              Method actualMethod = com.jetbrains.codeWithMe.model.i.d(2433879056162065271L, seed);
              String actual;
              try {
                actual = (String) actualMethod.invoke(null, actualArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              matches = expected.equals(actual);
            }
            if (!matches) {
              Object[] messageArgs = com.jetbrains.codeWithMe.model.i.a(decodeString(-584703270 - 18797,
                      -584703270 + -(char) -31449, (int) seed), COMPONENT_REFERENCE_CLASS, new Object[0]);
              Method messageMethod = com.jetbrains.codeWithMe.model.i.d(2497272447879832584L, seed);
              String message;
              try {
                message = (String) messageMethod.invoke(null, messageArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              throw new zY(message);
            }
          }
        }

        // This tail runs for every non-null subject that got past the earlier branches, and the
        // flag method is resolved against whatever object the subject is.
        Object[] flagArgs = com.jetbrains.codeWithMe.model.i.a(BOOLEAN_METHOD_NAME);
        Method flagMethod = com.jetbrains.codeWithMe.model.i.d(2489751420728782689L, seed);
        boolean flagged;
        try {
          flagged = (Boolean) flagMethod.invoke(subject, flagArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // An unflagged subject is the only way the predicate returns true.
        if (!flagged) {
          return true;
        }
        // A flagged od subject throws zQ with no date. Any other flagged subject throws z1
        // carrying a date read from it.
        if (subject instanceof od) {
          throw new zQ();
        }
        Object[] dateArgs = com.jetbrains.codeWithMe.model.i.a(DATE_MARKER_CLASS);
        Method dateMethod = com.jetbrains.codeWithMe.model.i.d(2491383279225176596L, seed);
        Date d;
        try {
          d = (Date) dateMethod.invoke(subject, dateArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        throw new z1(MARKER_INTERFACE, d);
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    };
  }

  /**
   * Formats its first decoded string with the other two as arguments and always throws
   * IllegalStateException with the result. The int parameter is never read.
   */
  private static void failWithFormattedError(int i) {
    long seed = 45134952316484L;
    String format = String.format(
      decodeString(859032780 - (char) -30739, -859032780 - -25236, (int) seed),
      decodeString(859032780 - (char) -30738, -859032780 - -(char) -20586, (int) seed),
      decodeString(859032780 - (char) -30737, -859032780 - -(char) -22400, (int) seed)
    );
    throw new IllegalStateException(format);
  }

  /**
   * Holds the masked table entries in the order the static initializer reads them. decodeString
   * reads them by index.
   */
  private static final String[] encodedStrings;
  /**
   * A lazy cache that runs parallel to encodedStrings. A null slot means that entry has not been
   * decoded yet.
   */
  private static final String[] decodedStrings;

  // decodes the cached string table entry on first use
  private static String decodeString(int indexKey, int maskKey, int seed) {
    // The index is folded to 16 bits, but both arrays hold 7 entries, so any key pair that yields
    // an index of 7 or more throws ArrayIndexOutOfBoundsException.
    int index = (indexKey ^ seed ^ 0xfffffa9f) & 0xffff;
    // The cache check is not synchronized. Two threads can decode the same slot, and each writes
    // an interned string built from the same input.
    if (decodedStrings[index] == null) {
      char[] charArray = encodedStrings[index].toCharArray();
      int mask;
      // The first character's low byte selects an 8-bit mask from a fixed table, and every value
      // without its own case falls to the default. The first character is then XORed along with
      // the others.
      switch (charArray[0] & 255) {
        case 0: {
          mask = 223;
          break;
        }
        case 1: {
          mask = 226;
          break;
        }
        case 2: {
          mask = 254;
          break;
        }
        case 3: {
          mask = 166;
          break;
        }
        case 4: {
          mask = 66;
          break;
        }
        case 5: {
          mask = 148;
          break;
        }
        case 6: {
          mask = 90;
          break;
        }
        case 7: {
          mask = 5;
          break;
        }
        case 8: {
          mask = 249;
          break;
        }
        case 9: {
          mask = 26;
          break;
        }
        case 10: {
          mask = 30;
          break;
        }
        case 11: {
          mask = 87;
          break;
        }
        case 12: {
          mask = 241;
          break;
        }
        case 13: {
          mask = 242;
          break;
        }
        case 14: {
          mask = 96;
          break;
        }
        case 15: {
          mask = 247;
          break;
        }
        case 16: {
          mask = 35;
          break;
        }
        case 17: {
          mask = 130;
          break;
        }
        case 18: {
          mask = 172;
          break;
        }
        case 19: {
          mask = 192;
          break;
        }
        case 20: {
          mask = 86;
          break;
        }
        case 21: {
          mask = 171;
          break;
        }
        case 22: {
          mask = 203;
          break;
        }
        case 23: {
          mask = 142;
          break;
        }
        case 24: {
          mask = 129;
          break;
        }
        case 25: {
          mask = 184;
          break;
        }
        case 26: {
          mask = 78;
          break;
        }
        case 27: {
          mask = 104;
          break;
        }
        case 28: {
          mask = 56;
          break;
        }
        case 29: {
          mask = 175;
          break;
        }
        case 30: {
          mask = 168;
          break;
        }
        case 31: {
          mask = 195;
          break;
        }
        case 32: {
          mask = 155;
          break;
        }
        case 33: {
          mask = 248;
          break;
        }
        case 34: {
          mask = 34;
          break;
        }
        case 35: {
          mask = 158;
          break;
        }
        case 36: {
          mask = 210;
          break;
        }
        case 37: {
          mask = 108;
          break;
        }
        case 38: {
          mask = 233;
          break;
        }
        case 39: {
          mask = 220;
          break;
        }
        case 40: {
          mask = 245;
          break;
        }
        case 41: {
          mask = 19;
          break;
        }
        case 42: {
          mask = 65;
          break;
        }
        case 43: {
          mask = 215;
          break;
        }
        case 44: {
          mask = 81;
          break;
        }
        case 45: {
          mask = 55;
          break;
        }
        case 46: {
          mask = 177;
          break;
        }
        case 47: {
          mask = 141;
          break;
        }
        case 48: {
          mask = 218;
          break;
        }
        case 49: {
          mask = 181;
          break;
        }
        case 50: {
          mask = 36;
          break;
        }
        case 51: {
          mask = 199;
          break;
        }
        case 52: {
          mask = 138;
          break;
        }
        case 53: {
          mask = 51;
          break;
        }
        case 54: {
          mask = 88;
          break;
        }
        case 55: {
          mask = 97;
          break;
        }
        case 56: {
          mask = 160;
          break;
        }
        case 57: {
          mask = 76;
          break;
        }
        case 58: {
          mask = 140;
          break;
        }
        case 59: {
          mask = 139;
          break;
        }
        case 60: {
          mask = 27;
          break;
        }
        case 61: {
          mask = 89;
          break;
        }
        case 62: {
          mask = 24;
          break;
        }
        case 63: {
          mask = 228;
          break;
        }
        case 64: {
          mask = 243;
          break;
        }
        case 65: {
          mask = 54;
          break;
        }
        case 66: {
          mask = 137;
          break;
        }
        case 67: {
          mask = 57;
          break;
        }
        case 68: {
          mask = 21;
          break;
        }
        case 69: {
          mask = 229;
          break;
        }
        case 70: {
          mask = 113;
          break;
        }
        case 71: {
          mask = 132;
          break;
        }
        case 72: {
          mask = 75;
          break;
        }
        case 73: {
          mask = 46;
          break;
        }
        case 74: {
          mask = 101;
          break;
        }
        case 75: {
          mask = 68;
          break;
        }
        case 76: {
          mask = 176;
          break;
        }
        case 77: {
          mask = 173;
          break;
        }
        case 78: {
          mask = 179;
          break;
        }
        case 79: {
          mask = 149;
          break;
        }
        case 80: {
          mask = 196;
          break;
        }
        case 81: {
          mask = 11;
          break;
        }
        case 82: {
          mask = 107;
          break;
        }
        case 83: {
          mask = 239;
          break;
        }
        case 84: {
          mask = 128;
          break;
        }
        case 85: {
          mask = 2;
          break;
        }
        case 86: {
          mask = 191;
          break;
        }
        case 87: {
          mask = 63;
          break;
        }
        case 88: {
          mask = 147;
          break;
        }
        case 89: {
          mask = 167;
          break;
        }
        case 90: {
          mask = 144;
          break;
        }
        case 91: {
          mask = 183;
          break;
        }
        case 92: {
          mask = 49;
          break;
        }
        case 93: {
          mask = 9;
          break;
        }
        case 94: {
          mask = 85;
          break;
        }
        case 95: {
          mask = 212;
          break;
        }
        case 96: {
          mask = 170;
          break;
        }
        case 97: {
          mask = 126;
          break;
        }
        case 98: {
          mask = 198;
          break;
        }
        case 99: {
          mask = 109;
          break;
        }
        case 100: {
          mask = 213;
          break;
        }
        case 101: {
          mask = 64;
          break;
        }
        case 102: {
          mask = 246;
          break;
        }
        case 103: {
          mask = 153;
          break;
        }
        case 104: {
          mask = 182;
          break;
        }
        case 105: {
          mask = 94;
          break;
        }
        case 106: {
          mask = 22;
          break;
        }
        case 107: {
          mask = 82;
          break;
        }
        case 108: {
          mask = 3;
          break;
        }
        case 109: {
          mask = 193;
          break;
        }
        case 110: {
          mask = 189;
          break;
        }
        case 111: {
          mask = 93;
          break;
        }
        case 112: {
          mask = 252;
          break;
        }
        case 113: {
          mask = 0;
          break;
        }
        case 114: {
          mask = 105;
          break;
        }
        case 115: {
          mask = 91;
          break;
        }
        case 116: {
          mask = 52;
          break;
        }
        case 117: {
          mask = 230;
          break;
        }
        case 118: {
          mask = 207;
          break;
        }
        case 119: {
          mask = 152;
          break;
        }
        case 120: {
          mask = 237;
          break;
        }
        case 121: {
          mask = 151;
          break;
        }
        case 122: {
          mask = 38;
          break;
        }
        case 123: {
          mask = 136;
          break;
        }
        case 124: {
          mask = 45;
          break;
        }
        case 125: {
          mask = 100;
          break;
        }
        case 126: {
          mask = 157;
          break;
        }
        case 127: {
          mask = 16;
          break;
        }
        case 128: {
          mask = 10;
          break;
        }
        case 129: {
          mask = 33;
          break;
        }
        case 130: {
          mask = 4;
          break;
        }
        case 131: {
          mask = 133;
          break;
        }
        case 132: {
          mask = 40;
          break;
        }
        case 133: {
          mask = 225;
          break;
        }
        case 134: {
          mask = 204;
          break;
        }
        case 135: {
          mask = 14;
          break;
        }
        case 136: {
          mask = 37;
          break;
        }
        case 137: {
          mask = 134;
          break;
        }
        case 138: {
          mask = 15;
          break;
        }
        case 139: {
          mask = 99;
          break;
        }
        case 140: {
          mask = 236;
          break;
        }
        case 141: {
          mask = 20;
          break;
        }
        case 142: {
          mask = 69;
          break;
        }
        case 143: {
          mask = 122;
          break;
        }
        case 144: {
          mask = 165;
          break;
        }
        case 145: {
          mask = 111;
          break;
        }
        case 146: {
          mask = 106;
          break;
        }
        case 147: {
          mask = 43;
          break;
        }
        case 148: {
          mask = 187;
          break;
        }
        case 149: {
          mask = 214;
          break;
        }
        case 150: {
          mask = 1;
          break;
        }
        case 151: {
          mask = 23;
          break;
        }
        case 152: {
          mask = 29;
          break;
        }
        case 153: {
          mask = 224;
          break;
        }
        case 154: {
          mask = 217;
          break;
        }
        case 155: {
          mask = 59;
          break;
        }
        case 156: {
          mask = 178;
          break;
        }
        case 157: {
          mask = 102;
          break;
        }
        case 158: {
          mask = 238;
          break;
        }
        case 159: {
          mask = 190;
          break;
        }
        case 160: {
          mask = 135;
          break;
        }
        case 161: {
          mask = 231;
          break;
        }
        case 162: {
          mask = 121;
          break;
        }
        case 163: {
          mask = 70;
          break;
        }
        case 164: {
          mask = 71;
          break;
        }
        case 165: {
          mask = 48;
          break;
        }
        case 166: {
          mask = 80;
          break;
        }
        case 167: {
          mask = 123;
          break;
        }
        case 168: {
          mask = 73;
          break;
        }
        case 169: {
          mask = 110;
          break;
        }
        case 170: {
          mask = 201;
          break;
        }
        case 171: {
          mask = 169;
          break;
        }
        case 172: {
          mask = 208;
          break;
        }
        case 173: {
          mask = 143;
          break;
        }
        case 174: {
          mask = 194;
          break;
        }
        case 175: {
          mask = 188;
          break;
        }
        case 176: {
          mask = 159;
          break;
        }
        case 177: {
          mask = 227;
          break;
        }
        case 178: {
          mask = 92;
          break;
        }
        case 179: {
          mask = 253;
          break;
        }
        case 180: {
          mask = 115;
          break;
        }
        case 181: {
          mask = 202;
          break;
        }
        case 182: {
          mask = 120;
          break;
        }
        case 183: {
          mask = 216;
          break;
        }
        case 184: {
          mask = 44;
          break;
        }
        case 185: {
          mask = 18;
          break;
        }
        case 186: {
          mask = 72;
          break;
        }
        case 187: {
          mask = 39;
          break;
        }
        case 188: {
          mask = 244;
          break;
        }
        case 189: {
          mask = 77;
          break;
        }
        case 190: {
          mask = 98;
          break;
        }
        case 191: {
          mask = 127;
          break;
        }
        case 192: {
          mask = 95;
          break;
        }
        case 193: {
          mask = 146;
          break;
        }
        case 194: {
          mask = 232;
          break;
        }
        case 195: {
          mask = 118;
          break;
        }
        case 196: {
          mask = 131;
          break;
        }
        case 197: {
          mask = 79;
          break;
        }
        case 198: {
          mask = 32;
          break;
        }
        case 199: {
          mask = 221;
          break;
        }
        case 200: {
          mask = 161;
          break;
        }
        case 201: {
          mask = 197;
          break;
        }
        case 202: {
          mask = 234;
          break;
        }
        case 203: {
          mask = 163;
          break;
        }
        case 204: {
          mask = 7;
          break;
        }
        case 205: {
          mask = 154;
          break;
        }
        case 206: {
          mask = 219;
          break;
        }
        case 207: {
          mask = 112;
          break;
        }
        case 208: {
          mask = 47;
          break;
        }
        case 209: {
          mask = 17;
          break;
        }
        case 210: {
          mask = 114;
          break;
        }
        case 211: {
          mask = 61;
          break;
        }
        case 212: {
          mask = 222;
          break;
        }
        case 213: {
          mask = 41;
          break;
        }
        case 214: {
          mask = 74;
          break;
        }
        case 215: {
          mask = 235;
          break;
        }
        case 216: {
          mask = 255;
          break;
        }
        case 217: {
          mask = 180;
          break;
        }
        case 218: {
          mask = 67;
          break;
        }
        case 219: {
          mask = 117;
          break;
        }
        case 220: {
          mask = 162;
          break;
        }
        case 221: {
          mask = 6;
          break;
        }
        case 222: {
          mask = 240;
          break;
        }
        case 223: {
          mask = 116;
          break;
        }
        case 224: {
          mask = 60;
          break;
        }
        case 225: {
          mask = 12;
          break;
        }
        case 226: {
          mask = 211;
          break;
        }
        case 227: {
          mask = 62;
          break;
        }
        case 228: {
          mask = 125;
          break;
        }
        case 229: {
          mask = 150;
          break;
        }
        case 230: {
          mask = 185;
          break;
        }
        case 231: {
          mask = 124;
          break;
        }
        case 232: {
          mask = 250;
          break;
        }
        case 233: {
          mask = 209;
          break;
        }
        case 234: {
          mask = 8;
          break;
        }
        case 235: {
          mask = 200;
          break;
        }
        case 236: {
          mask = 84;
          break;
        }
        case 237: {
          mask = 50;
          break;
        }
        case 238: {
          mask = 53;
          break;
        }
        case 239: {
          mask = 145;
          break;
        }
        case 240: {
          mask = 119;
          break;
        }
        case 241: {
          mask = 156;
          break;
        }
        case 242: {
          mask = 13;
          break;
        }
        case 243: {
          mask = 186;
          break;
        }
        case 244: {
          mask = 28;
          break;
        }
        case 245: {
          mask = 206;
          break;
        }
        case 246: {
          mask = 174;
          break;
        }
        case 247: {
          mask = 103;
          break;
        }
        case 248: {
          mask = 31;
          break;
        }
        case 249: {
          mask = 164;
          break;
        }
        case 250: {
          mask = 42;
          break;
        }
        case 251: {
          mask = 205;
          break;
        }
        case 252: {
          mask = 251;
          break;
        }
        case 253: {
          mask = 83;
          break;
        }
        case 254: {
          mask = 58;
          break;
        }
        default: {
          mask = 25;
          break;
        }
      }
      // The low byte and the second byte of maskKey ^ seed each have the mask subtracted modulo
      // 256. For example, keys 0x1234 with mask 0x50 give evenKey 52 - 80 + 256 = 228 and oddKey
      // 18 - 80 + 256 = 194.
      int keys = maskKey ^ seed;
      int evenKey = (keys & 0xff) - mask;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((keys & 0xffff) >>> 8) - mask;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Characters at even positions use evenKey and those at odd positions use oddKey, so the two
      // streams advance separately.
      for (int i = 0; i < charArray.length; ++i) {
        if (i % 2 == 0) {
          charArray[i] = (char) (charArray[i] ^ evenKey);
          // The key rotates right by 3 within 8 bits and then mixes in the just-unmasked
          // character, so each output depends on every earlier character in its stream. For
          // example, a key of 0x01 rotates to 0x20 before the XOR.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]) & 0xff;
        } else {
          charArray[i] = (char) (charArray[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]) & 0xff;
        }
      }
      // Interning means that repeated decodes, or equal strings elsewhere, share a single
      // instance.
      decodedStrings[index] = new String(charArray).intern();
    }
    return decodedStrings[index];
  }

  // reads two blobs of length-prefixed chunks, each chunk unmasked with its blob's key
  static {
    // There is room for exactly 7 entries across both blobs, and more chunks than that would
    // overflow the array.
    String[] strings = new String[7];
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    // Only the first chunk's length is fixed here. Each later length is the character that
    // directly follows the previous chunk.
    char chunkLength = '\u001f';
    // Starting at -1 lets the pos++ at the top of the loop land on 0 for the first chunk and step
    // past the length character for each later one.
    int pos = -1;
    int key = 87;
    boolean secondBlob = false;
    while (true) {
      pos++;
      char[] charArray = blob.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask cycles with a period of 7 over each chunk's positions and restarts at position
        // 0 for every chunk.
        switch (index % 7) {
          case 0: {
            mask = 14;
            break;
          }
          case 1: {
            mask = 77;
            break;
          }
          case 2: {
            mask = 121;
            break;
          }
          case 3: {
            mask = 48;
            break;
          }
          case 4: {
            mask = 101;
            break;
          }
          case 5: {
            mask = 96;
            break;
          }
          default: {
            mask = 103;
            break;
          }
        }
        // Each character is XORed with the blob's key combined with the positional mask.
        // decodeString undoes a second masking layer later.
        charArray[index] = (char) (charArray[index] ^ (key ^ mask));
        index++;
      } while (index < charArray.length);
      strings[count++] = new String(charArray).intern();
      // After this step pos points at the next length character, or past the end when the blob is
      // used up.
      if ((pos += chunkLength) < blobLength) {
        chunkLength = blob.charAt(pos);
        continue;
      }
      // The loop ends after the second blob, so there are exactly two passes.
      if (secondBlob) {
        break;
      }
      // Switching blobs resets the length, position and key, and keeps the count running, so
      // second-blob entries follow the first blob's entries in the array.
      blob = "";
      blobLength = blob.length();
      chunkLength = '\u0016';
      pos = -1;
      key = 10;
      secondBlob = true;
    }
    // Assigning both arrays last, in this order, keeps them the same length and leaves every cache
    // slot null.
    encodedStrings = strings;
    decodedStrings = new String[7];
  }

  /**
   * Because of erasure, the cast to T does nothing at run time, so any Throwable is thrown as-is
   * without being declared. The RuntimeException return type lets callers write throw
   * sneakyThrow(t), even though the method never returns.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
