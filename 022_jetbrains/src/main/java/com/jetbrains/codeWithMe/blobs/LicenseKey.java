package com.jetbrains.codeWithMe.blobs;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import kotlin.collections.CollectionsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseKey {
  private static final String emptyString = "";
  private static final String[] decodedStrings;
  private static final String[] decodedCache;

  // Decrypts the string table read by decodeString
  static {
    String[] strings = new String[24];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    char chunkLength = '\u0015';
    int position = -1;
    int mask = 65;
    while (true) {
      position++;
      char[] chunk = blob.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chunk.length; index++) {
        int salt;
        switch (index % 7) {
          case 0:
            salt = 125;
            break;
          case 1:
            salt = 17;
            break;
          case 2:
            salt = 52;
            break;
          case 3:
            salt = 41;
            break;
          case 4:
            salt = 100;
            break;
          case 5:
            salt = 14;
            break;
          default:
            salt = 82;
            break;
        }
        chunk[index] = (char) (chunk[index] ^ (mask ^ salt));
      }
      strings[count++] = new String(chunk).intern();
      if ((position += chunkLength) < blobLength) {
        chunkLength = blob.charAt(position);
        continue;
      }
      if (mask == 90) {
        break;
      }
      // The second block of strings is decrypted with another mask
      blob = "";
      blobLength = "".length();
      chunkLength = '\u000b';
      position = -1;
      mask = 90;
    }
    decodedStrings = strings;
    decodedCache = new String[24];
  }

  private static final CertPathBuilder keyCodec = CertPathBuilder.createDefault();
  private static final CertPathBuilder payloadCodec = CertPathBuilder.createForTesting();
  private static final Function<Map<String, JsonElement>, String> productCodeExtractor = stringExtractor(decodeString(1562223330 + 22939, 1562223330 + 18342, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, String> nameExtractor = stringExtractor(decodeString(1562223330 + 22938, -1562223330 - 10975, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, String> typeExtractor = stringExtractor(decodeString(1562223330 + 22929, 1562223330 + 20362, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, String> titleExtractor = stringExtractor(decodeString(1562223330 + 22928, 1562223330 + 17373, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, String> emailExtractor = stringExtractor(decodeString(1562223330 + 22927, 1562223330 + 4572, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, Boolean> trialFlagExtractor = booleanExtractor(decodeString(1562223330 + 22926, -1562223330 - 5248, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, String> subtypeExtractor = stringExtractor(decodeString(1562223330 + 22933, 1562223330 + 4262, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, String> statusExtractor = stringExtractor(decodeString(1562223330 + 22932, 1562223330 + 16724, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, Integer> seatsExtractor = intExtractor(decodeString(1562223330 + 22931, 1562223330 + 9800, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, Boolean> autoRenewExtractor = booleanExtractor(decodeString(1562223330 + 22930, 1562223330 + 4711, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, Iterable<Map<String, JsonElement>>> childrenExtractor = iterableExtractor(decodeString(1562223330 + 22921, -1562223330 - -149, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, String> countryExtractor = stringExtractor(decodeString(1562223330 + 22920, 1562223330 + 15588, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, LocalDate> expiryDateExtractor = dateExtractor(decodeString(1562223330 + 22919, -1562223330 - 21888, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, LocalDate> startDateExtractor = dateExtractor(decodeString(1562223330 + 22918, 1562223330 + 10297, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, Boolean> perpetualFlagExtractor = booleanExtractor(decodeString(1562223330 + 22925, -1562223330 - 5858, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, Map<String, JsonElement>> mapExtractor = fieldExtractor(decodeString(1562223330 + 22924, -1562223330 - 8935, (int) 65170271515932L), j -> {
    if (j instanceof JsonObject) {
      return (JsonObject) j;
    }
    return Collections.emptyMap();
  });
  private static final Function<Map<String, JsonElement>, String> planExtractor = stringExtractor(decodeString(1562223330 + 22941, -1562223330 - 5522, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, String> featuresExtractor = stringExtractor(decodeString(1562223330 + 22923, 1562223330 + 21366, (int) 65170271515932L));
  private static final Function<Map<String, JsonElement>, String> keyExtractor = stringExtractor(decodeString(1562223330 + 22922, -1562223330 - 7379, (int) 65170271515932L));

  private final String token;
  private final Map<String, JsonElement> fields;

  public LicenseKey(String token) throws Exception {
    this(token, false);
  }

  public LicenseKey(String token, boolean testMode) throws Exception {
    this.token = token;

    String[] parts = token.split("");
    if (parts.length != 4) {
      throw new CertPathException(decodeString(-382069050 - 21942, -382069050 - 7695, (int) 139634063837303L));
    }

    JsonElement parsedRoot = Json.Default.parseToJsonElement(verifyAndDecode(parts[1], parts[2], parts[3], testMode));
    if (!(parsedRoot instanceof JsonObject)) {
      throw new CertPathException(decodeString(-382069050 - 21941, 382069050 + 21589, (int) 139634063837303L));
    }
    fields = ((JsonObject) parsedRoot);
    if (!parts[0].equals(this.getProductCode())) {
      throw new CertPathException(decodeString(-382069050 - 21940, 382069050 + 6465, (int) 139634063837303L));
    }
  }

  public static LicenseKey fromFirstSupported(String token, Iterable<String> supportedFeatures) {
    if (token == null) {
      return null;
    }

    try {
      HashSet<String> s = CollectionsKt.toCollection(supportedFeatures, new HashSet<>());
      if (s.isEmpty()) {
        return null;
      }

      LicenseKey key = new LicenseKey(token);
      for (String feature : key.getFeatureKeys()) {
        if (s.contains(feature)) {
          return key;
        }
      }
    } catch (Exception ignored) {
      // Simply skip invalid key
    }

    return null;
  }

  public String getToken() {
    return token;
  }

  @Nullable
  public String getProductCode() {
    return productCodeExtractor.apply(fields);
  }

  @Nullable
  public String getName() {
    return nameExtractor.apply(fields);
  }

  @Nullable
  public String getType() {
    return typeExtractor.apply(fields);
  }

  @Nullable
  public String getTitle() {
    return titleExtractor.apply(fields);
  }

  @Nullable
  public String getEmail() {
    return emailExtractor.apply(fields);
  }

  public boolean isTrial() {
    return Boolean.TRUE.equals(trialFlagExtractor.apply(fields));
  }

  public boolean isAutoRenew() {
    return Boolean.TRUE.equals(autoRenewExtractor.apply(fields));
  }

  @Nullable
  public String getSubtype() {
    return subtypeExtractor.apply(fields);
  }

  @Nullable
  public String getStatus() {
    return statusExtractor.apply(fields);
  }

  public int getGracePeriodDays() {
    Integer seats = seatsExtractor.apply(fields);
    return seats == null ? 0 : seats;
  }

  @NotNull
  public Iterable<String> getFeatureKeys() {
    return StreamSupport.stream(childrenExtractor.apply(fields).spliterator(), false)
      .map(keyExtractor)
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  @Nullable
  public LocalDate getExpiryDate(String featureId) {
    return expiryDateExtractor.apply(findFeature(featureId));
  }

  @Nullable
  public LocalDate getStartDate(String featureId) {
    return startDateExtractor.apply(findFeature(featureId));
  }

  public boolean isPerpetual(String featureId) {
    return Boolean.TRUE.equals(perpetualFlagExtractor.apply(findFeature(featureId)));
  }

  public boolean isExpired(String featureId) {
    Map<String, JsonElement> featureFields = findFeature(featureId);
    if (featureFields.isEmpty()) {
      return true;
    }

    LocalDate expiredAt = expiryDateExtractor.apply(featureFields);
    if (expiredAt == null) {
      return false;
    }
    LocalDate today = LocalDate.now();
    if (!expiredAt.isBefore(today)) {
      return false;
    }

    // Past the expiry date the key stays valid for the grace period plus one day
    return expiredAt.plusDays(1 + getGracePeriodDays()).isBefore(today);
  }

  public int getIntOption(String featureId) {
    try {
      return Integer.parseInt(Objects.requireNonNullElse(getOption(featureId, decodeString(-1469687910 - -2252, -1469687910 - -6186, (int) 47525282818306L)), "-1"));
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }

  @Nullable
  public Boolean getPlanOption(String featureId) {
    Map<String, JsonElement> featureFields = findFeature(featureId);
    String optionValue = planExtractor.apply(mapExtractor.apply(featureFields));
    return optionValue == null ? null : Boolean.parseBoolean(optionValue);
  }

  @Nullable
  public String getFeaturesOption(String featureId) {
    Map<String, JsonElement> featureFields = findFeature(featureId);
    Map<String, JsonElement> releasesData = mapExtractor.apply(featureFields);
    return featuresExtractor.apply(releasesData);
  }

  /**
   * Return a feature option from features structure.
   * Warning: not all features have options.
   *
   * @param featureId feature key
   * @param option option name
   * @return Option value. 'null' for missing ones
   */
  @Nullable
  public String getOption(String featureId, String option) {
    Function<Map<String, JsonElement>, String> optionExtractor;
    if (decodeString(713938290 - (char) -28969, -713938290 - -(char) -11558, (int) 61266994565112L).equals(option)) {
      optionExtractor = countryExtractor;
    }
    else {
      optionExtractor = stringExtractor(option);
    }

    Map<String, JsonElement> featureFields = findFeature(featureId);
    Map<String, JsonElement> optionsData = mapExtractor.apply(featureFields);
    return optionExtractor.apply(optionsData);
  }

  @NotNull
  private Map<String, JsonElement> findFeature(String featureId) {
    for (Map<String, JsonElement> featureData : childrenExtractor.apply(fields)) {
      if (featureId.equals(keyExtractor.apply(featureData))) {
        return featureData;
      }
    }
    return Collections.emptyMap();
  }

  private static String verifyAndDecode(String jPart, String jSign, String jCert, boolean testMode) throws Exception {
    SignatureVerifier signatureVerifier = new SignatureVerifier();

    CertPathBuilder pathBuilder;
    if (testMode) {
      pathBuilder = payloadCodec;
    }
    else {
      pathBuilder = keyCodec;
    }

    CertPathResult validatorResult = pathBuilder.validate(Base64.getDecoder().decode(jCert), Collections.emptySet(), false);
    PublicKey publicKey = validatorResult.getCertificate().getPublicKey();
    signatureVerifier.initVerify(publicKey);

    byte[] payload = Base64.getDecoder().decode(jPart);
    signatureVerifier.update(payload, 0, payload.length);
    byte[] signature = Base64.getDecoder().decode(jSign);
    if (signatureVerifier.verify(signature)) {
      return new String(payload, StandardCharsets.UTF_8);
    }

    throw new CertPathException(decodeString(274853790 + 2438, -274853790 - -28538, (int) 31318626676806L));
  }

  private static Function<Map<String, JsonElement>, Integer> intExtractor(String key) {
    return fieldExtractor(key, (v) -> {
      if (!(v instanceof JsonPrimitive) || ((JsonPrimitive) v).isString()) {
        return null;
      }
      try {
        return Integer.parseInt(((JsonPrimitive) v).getContent());
      } catch (NumberFormatException ignored) {
        return null;
      }
    });
  }

  private static Function<Map<String, JsonElement>, String> stringExtractor(String key) {
    return fieldExtractor(key, (v) -> {
      if (!(v instanceof JsonPrimitive) || !((JsonPrimitive) v).isString()) {
        return null;
      }
      return ((JsonPrimitive) v).getContent();
    });
  }

  private static Function<Map<String, JsonElement>, Boolean> booleanExtractor(String key) {
    return fieldExtractor(key, (v) -> {
      if (!(v instanceof JsonPrimitive) || ((JsonPrimitive) v).isString()) {
        return null;
      }
      return Boolean.parseBoolean(((JsonPrimitive) v).getContent());
    });
  }

  private static Function<Map<String, JsonElement>, LocalDate> dateExtractor(String key) {
    return fieldExtractor(key, (v) -> {
      if (!(v instanceof JsonPrimitive) || !((JsonPrimitive) v).isString()) {
        return null;
      }
      return parseDate(((JsonPrimitive) v).getContent());
    });
  }

  @Nullable
  public static LocalDate parseDate(@NotNull String text) {
    try {
      return LocalDate.parse(text);
    } catch (DateTimeParseException ignored) {
      // Return null in case of not a date string
      return null;
    }
  }

  private static Function<Map<String, JsonElement>, Iterable<Map<String, JsonElement>>> iterableExtractor(String key) {
    return fieldExtractor(key, (v) -> {
      if (!(v instanceof JsonArray)) {
        return Collections.emptyList();
      }
      return ((JsonArray) v).stream()
        .<Map<String, JsonElement>>map((k) -> k instanceof JsonObject ? (JsonObject) k : null)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
    });
  }

  private static <T> Function<Map<String, JsonElement>, T> fieldExtractor(String key, Function<JsonElement, T> extractor) {
    return (j) -> extractor.apply(j.get(key));
  }

  private static String decodeString(int key5, int key3, int key4) {
    int key1 = (key5 ^ key4 ^ 0xFFFFC967) & 0xFFFF;
    if (decodedCache[key1] == null) {
      int key2;
      char[] charArray = decodedStrings[key1].toCharArray();
      switch (charArray[0] & 255) {
        case 0:
          key2 = 74;
          break;
        case 1:
          key2 = 54;
          break;
        case 2:
          key2 = 219;
          break;
        case 3:
          key2 = 180;
          break;
        case 4:
          key2 = 226;
          break;
        case 5:
          key2 = 240;
          break;
        case 6:
          key2 = 241;
          break;
        case 7:
          key2 = 169;
          break;
        case 8:
          key2 = 79;
          break;
        case 9:
          key2 = 99;
          break;
        case 10:
          key2 = 19;
          break;
        case 11:
          key2 = 200;
          break;
        case 12:
          key2 = 139;
          break;
        case 13:
          key2 = 124;
          break;
        case 14:
          key2 = 244;
          break;
        case 15:
          key2 = 110;
          break;
        case 16:
          key2 = 245;
          break;
        case 17:
          key2 = 212;
          break;
        case 18:
          key2 = 112;
          break;
        case 19:
          key2 = 159;
          break;
        case 20:
          key2 = 14;
          break;
        case 21:
          key2 = 162;
          break;
        case 22:
          key2 = 44;
          break;
        case 23:
          key2 = 153;
          break;
        case 24:
          key2 = 29;
          break;
        case 25:
          key2 = 151;
          break;
        case 26:
          key2 = 69;
          break;
        case 27:
          key2 = 193;
          break;
        case 28:
          key2 = 34;
          break;
        case 29:
          key2 = 63;
          break;
        case 30:
          key2 = 41;
          break;
        case 31:
          key2 = 239;
          break;
        case 32:
          key2 = 2;
          break;
        case 33:
          key2 = 146;
          break;
        case 34:
          key2 = 73;
          break;
        case 35:
          key2 = 88;
          break;
        case 36:
          key2 = 160;
          break;
        case 37:
          key2 = 81;
          break;
        case 38:
          key2 = 83;
          break;
        case 39:
          key2 = 89;
          break;
        case 40:
          key2 = 198;
          break;
        case 41:
          key2 = 66;
          break;
        case 42:
          key2 = 233;
          break;
        case 43:
          key2 = 48;
          break;
        case 44:
          key2 = 203;
          break;
        case 45:
          key2 = 80;
          break;
        case 46:
          key2 = 12;
          break;
        case 47:
          key2 = 58;
          break;
        case 48:
          key2 = 15;
          break;
        case 49:
          key2 = 30;
          break;
        case 50:
          key2 = 27;
          break;
        case 51:
          key2 = 230;
          break;
        case 52:
          key2 = 252;
          break;
        case 53:
          key2 = 128;
          break;
        case 54:
          key2 = 67;
          break;
        case 55:
          key2 = 121;
          break;
        case 56:
          key2 = 76;
          break;
        case 57:
          key2 = 238;
          break;
        case 58:
          key2 = 119;
          break;
        case 59:
          key2 = 94;
          break;
        case 60:
          key2 = 253;
          break;
        case 61:
          key2 = 71;
          break;
        case 62:
          key2 = 165;
          break;
        case 63:
          key2 = 206;
          break;
        case 64:
          key2 = 104;
          break;
        case 65:
          key2 = 129;
          break;
        case 66:
          key2 = 113;
          break;
        case 67:
          key2 = 168;
          break;
        case 68:
          key2 = 172;
          break;
        case 69:
          key2 = 4;
          break;
        case 70:
          key2 = 170;
          break;
        case 71:
          key2 = 171;
          break;
        case 72:
          key2 = 120;
          break;
        case 73:
          key2 = 8;
          break;
        case 74:
          key2 = 17;
          break;
        case 75:
          key2 = 138;
          break;
        case 76:
          key2 = 131;
          break;
        case 77:
          key2 = 103;
          break;
        case 78:
          key2 = 148;
          break;
        case 79:
          key2 = 33;
          break;
        case 80:
          key2 = 187;
          break;
        case 81:
          key2 = 98;
          break;
        case 82:
          key2 = 60;
          break;
        case 83:
          key2 = 32;
          break;
        case 84:
          key2 = 18;
          break;
        case 85:
          key2 = 178;
          break;
        case 86:
          key2 = 142;
          break;
        case 87:
          key2 = 207;
          break;
        case 88:
          key2 = 150;
          break;
        case 89:
          key2 = 174;
          break;
        case 90:
          key2 = 182;
          break;
        case 91:
          key2 = 42;
          break;
        case 92:
          key2 = 114;
          break;
        case 93:
          key2 = 164;
          break;
        case 94:
          key2 = 125;
          break;
        case 95:
          key2 = 115;
          break;
        case 96:
          key2 = 191;
          break;
        case 97:
          key2 = 37;
          break;
        case 98:
          key2 = 116;
          break;
        case 99:
          key2 = 190;
          break;
        case 100:
          key2 = 72;
          break;
        case 101:
          key2 = 97;
          break;
        case 102:
          key2 = 28;
          break;
        case 103:
          key2 = 126;
          break;
        case 104:
          key2 = 158;
          break;
        case 105:
          key2 = 24;
          break;
        case 106:
          key2 = 249;
          break;
        case 107:
          key2 = 177;
          break;
        case 108:
          key2 = 108;
          break;
        case 109:
          key2 = 216;
          break;
        case 110:
          key2 = 204;
          break;
        case 111:
          key2 = 38;
          break;
        case 112:
          key2 = 122;
          break;
        case 113:
          key2 = 82;
          break;
        case 114:
          key2 = 209;
          break;
        case 115:
          key2 = 118;
          break;
        case 116:
          key2 = 195;
          break;
        case 117:
          key2 = 215;
          break;
        case 118:
          key2 = 123;
          break;
        case 119:
          key2 = 205;
          break;
        case 120:
          key2 = 143;
          break;
        case 121:
          key2 = 229;
          break;
        case 122:
          key2 = 23;
          break;
        case 123:
          key2 = 185;
          break;
        case 124:
          key2 = 56;
          break;
        case 125:
          key2 = 251;
          break;
        case 126:
          key2 = 136;
          break;
        case 127:
          key2 = 36;
          break;
        case 128:
          key2 = 55;
          break;
        case 129:
          key2 = 222;
          break;
        case 130:
          key2 = 223;
          break;
        case 131:
          key2 = 147;
          break;
        case 132:
          key2 = 57;
          break;
        case 133:
          key2 = 10;
          break;
        case 134:
          key2 = 75;
          break;
        case 135:
          key2 = 21;
          break;
        case 136:
          key2 = 231;
          break;
        case 137:
          key2 = 213;
          break;
        case 138:
          key2 = 232;
          break;
        case 139:
          key2 = 25;
          break;
        case 140:
          key2 = 7;
          break;
        case 141:
          key2 = 95;
          break;
        case 142:
          key2 = 181;
          break;
        case 143:
          key2 = 61;
          break;
        case 144:
          key2 = 13;
          break;
        case 145:
          key2 = 237;
          break;
        case 146:
          key2 = 16;
          break;
        case 147:
          key2 = 130;
          break;
        case 148:
          key2 = 210;
          break;
        case 149:
          key2 = 154;
          break;
        case 150:
          key2 = 163;
          break;
        case 151:
          key2 = 134;
          break;
        case 152:
          key2 = 107;
          break;
        case 153:
          key2 = 133;
          break;
        case 154:
          key2 = 5;
          break;
        case 155:
          key2 = 156;
          break;
        case 156:
          key2 = 40;
          break;
        case 157:
          key2 = 85;
          break;
        case 158:
          key2 = 49;
          break;
        case 159:
          key2 = 227;
          break;
        case 160:
          key2 = 70;
          break;
        case 161:
          key2 = 247;
          break;
        case 162:
          key2 = 211;
          break;
        case 163:
          key2 = 132;
          break;
        case 164:
          key2 = 183;
          break;
        case 165:
          key2 = 20;
          break;
        case 166:
          key2 = 188;
          break;
        case 167:
          key2 = 250;
          break;
        case 168:
          key2 = 236;
          break;
        case 169:
          key2 = 140;
          break;
        case 170:
          key2 = 26;
          break;
        case 171:
          key2 = 179;
          break;
        case 172:
          key2 = 96;
          break;
        case 173:
          key2 = 141;
          break;
        case 174:
          key2 = 235;
          break;
        case 175:
          key2 = 84;
          break;
        case 176:
          key2 = 77;
          break;
        case 177:
          key2 = 106;
          break;
        case 178:
          key2 = 220;
          break;
        case 179:
          key2 = 135;
          break;
        case 180:
          key2 = 111;
          break;
        case 181:
          key2 = 224;
          break;
        case 182:
          key2 = 184;
          break;
        case 183:
          key2 = 161;
          break;
        case 184:
          key2 = 225;
          break;
        case 185:
          key2 = 137;
          break;
        case 186:
          key2 = 91;
          break;
        case 187:
          key2 = 39;
          break;
        case 188:
          key2 = 11;
          break;
        case 189:
          key2 = 47;
          break;
        case 190:
          key2 = 35;
          break;
        case 191:
          key2 = 65;
          break;
        case 192:
          key2 = 6;
          break;
        case 193:
          key2 = 53;
          break;
        case 194:
          key2 = 196;
          break;
        case 195:
          key2 = 101;
          break;
        case 196:
          key2 = 243;
          break;
        case 197:
          key2 = 155;
          break;
        case 198:
          key2 = 46;
          break;
        case 199:
          key2 = 248;
          break;
        case 200:
          key2 = 218;
          break;
        case 201:
          key2 = 199;
          break;
        case 202:
          key2 = 68;
          break;
        case 203:
          key2 = 166;
          break;
        case 204:
          key2 = 189;
          break;
        case 205:
          key2 = 242;
          break;
        case 206:
          key2 = 173;
          break;
        case 207:
          key2 = 102;
          break;
        case 208:
          key2 = 117;
          break;
        case 209:
          key2 = 127;
          break;
        case 210:
          key2 = 254;
          break;
        case 211:
          key2 = 22;
          break;
        case 212:
          key2 = 0;
          break;
        case 213:
          key2 = 201;
          break;
        case 214:
          key2 = 59;
          break;
        case 215:
          key2 = 186;
          break;
        case 216:
          key2 = 228;
          break;
        case 217:
          key2 = 86;
          break;
        case 218:
          key2 = 105;
          break;
        case 219:
          key2 = 246;
          break;
        case 220:
          key2 = 157;
          break;
        case 221:
          key2 = 9;
          break;
        case 222:
          key2 = 167;
          break;
        case 223:
          key2 = 93;
          break;
        case 224:
          key2 = 64;
          break;
        case 225:
          key2 = 87;
          break;
        case 226:
          key2 = 152;
          break;
        case 227:
          key2 = 192;
          break;
        case 228:
          key2 = 202;
          break;
        case 229:
          key2 = 92;
          break;
        case 230:
          key2 = 217;
          break;
        case 231:
          key2 = 1;
          break;
        case 232:
          key2 = 90;
          break;
        case 233:
          key2 = 100;
          break;
        case 234:
          key2 = 145;
          break;
        case 235:
          key2 = 51;
          break;
        case 236:
          key2 = 3;
          break;
        case 237:
          key2 = 43;
          break;
        case 238:
          key2 = 149;
          break;
        case 239:
          key2 = 208;
          break;
        case 240:
          key2 = 31;
          break;
        case 241:
          key2 = 255;
          break;
        case 242:
          key2 = 62;
          break;
        case 243:
          key2 = 45;
          break;
        case 244:
          key2 = 78;
          break;
        case 245:
          key2 = 214;
          break;
        case 246:
          key2 = 234;
          break;
        case 247:
          key2 = 221;
          break;
        case 248:
          key2 = 109;
          break;
        case 249:
          key2 = 144;
          break;
        case 250:
          key2 = 176;
          break;
        case 251:
          key2 = 175;
          break;
        case 252:
          key2 = 52;
          break;
        case 253:
          key2 = 50;
          break;
        case 254:
          key2 = 197;
          break;
        default:
          key2 = 194;
          break;
      }
      int xorKey1 = key2;
      int combined = key3 ^ key4;
      int spKey = (combined & 0xFF) - xorKey1;
      if (spKey < 0) {
        spKey += 256;
      }
      int spKey2 = ((combined & 0xFFFF) >>> 8) - xorKey1;
      if (spKey2 < 0) {
        spKey2 += 256;
      }
      for (int i = 0; i < charArray.length; ++i) {
        if ((i % 2) == 0) {
          charArray[i] ^= spKey;
          spKey = ((spKey >>> 3) | (spKey << 5)) ^ charArray[i];
          spKey &= 0xFF;
        } else {
          charArray[i] ^= spKey2;
          spKey2 = ((spKey2 >>> 3) | (spKey2 << 5)) ^ charArray[i];
          spKey2 &= 0xFF;
        }
      }
      decodedCache[key1] = new String(charArray).intern();
    }
    return decodedCache[key1];
  }
}
