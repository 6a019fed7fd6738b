/*
 * Checks X.509 certificate chains against a set of trusted roots and reports the validated path.
 * Each call to validate concatenates the stored root bytes with one table string appended by
 * joinChunks, parses them as trust anchors, parses the caller's chain, runs PKIX validation
 * through the shared Bouncy Castle provider, and then checks the required organizational units on
 * the result. The string tables are static and shared by all instances: decodeString fills
 * decodedStrings lazily from encryptedStrings, slot by slot, and later calls reuse the cached
 * entry. Parse and validation failures reach the caller as CertPathException.
 */
package com.jetbrains.codeWithMe.blobs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Joins byte chunks into one array and decodes the obfuscated string table on demand.
 */
public class CertPathBuilder {
    /**
     * Raw root certificate bytes, kept as given rather than copied, so later changes to the
     * collection show up in the next validate call.
     */
    private final Collection<byte[]> certificateBytes;
    /**
     * One provider instance serves both the certificate factory and the PKIX validator, so each
     * call does not build a new one.
     */
    private static final BouncyCastleProvider bouncyCastleProvider;
    /**
     * Parallel to decodedStrings: decodeString reads a slot here only when the matching
     * decodedStrings slot is still null.
     */
    private static final String[] encryptedStrings;
    /**
     * Cache of decoded values, indexed the same way as encryptedStrings. An index of 18 or more
     * computed by decodeString throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] decodedStrings;

    static {
        bouncyCastleProvider = new BouncyCastleProvider();
        encryptedStrings = new String[18];
        decodedStrings = new String[18];
    }

    /** Checks chains against the trusted roots in [certificateBytes]. */
    public CertPathBuilder(Collection<byte[]> certificateBytes) {
        this.certificateBytes = certificateBytes;
    }

    /** The checker of issued keys; the issuer's roots are not shipped here, so it trusts none. */
    public static CertPathBuilder createDefault() {
        // With an empty list, the only root bytes parsed come from the string that joinChunks
        // appends.
        return new CertPathBuilder(Collections.emptyList());
    }

    /** The checker of test keys; it trusts no root either. */
    public static CertPathBuilder createForTesting() {
        return new CertPathBuilder(Collections.emptyList());
    }

    /**
     * Builds the path of the certificates in [chain] (leaf first) up to a trusted root and validates it; each of
     * [requiredOrgUnits] must name an issuing certificate. With [allowExpired] the path is checked as of the day the
     * leaf became valid.
     */
    public CertPathResult validate(byte[] chain, Set<String> requiredOrgUnits, boolean allowExpired) throws CertPathException {
        try {
            // A new factory is created on each call, so validate keeps no parsing state between
            // calls.
            CertificateFactory factory = CertificateFactory.getInstance("X.509", bouncyCastleProvider);
            Set<TrustAnchor> anchors = new HashSet<>();
            // generateCertificates reads every certificate in the concatenated stream. Each one
            // becomes an anchor with no name constraints, and the HashSet drops duplicate anchors.
            for (Certificate root : factory.generateCertificates(new ByteArrayInputStream(joinChunks(certificateBytes)))) {
                anchors.add(new TrustAnchor((X509Certificate) root, null));
            }
            List<X509Certificate> certificates = new ArrayList<>();
            // List order follows stream order. Index 0 is treated as the leaf below, so callers
            // must put the leaf first.
            for (Certificate certificate : factory.generateCertificates(new ByteArrayInputStream(chain))) {
                certificates.add((X509Certificate) certificate);
            }
            // PKIXParameters rejects an empty anchor set, and get(0) below fails on an empty list,
            // so both cases are stopped here with one message.
            if (certificates.isEmpty() || anchors.isEmpty()) {
                throw new CertPathException("No certificate to check or no trusted root");
            }
            // generateCertPath keeps the list order, so the path runs from the leaf toward the
            // root.
            CertPath path = factory.generateCertPath(certificates);
            PKIXParameters parameters = new PKIXParameters(anchors);
            // No CRL or OCSP lookup is made, so a revoked certificate still passes if its
            // signatures and dates check out.
            parameters.setRevocationEnabled(false);
            if (allowExpired) {
                // Every certificate's validity is judged at the leaf's notBefore. For example, a
                // leaf valid from the first of a month that has since expired still passes, as
                // long as its issuers were valid on that first day.
                parameters.setDate(certificates.get(0).getNotBefore());
            }
            // Failure throws CertPathValidatorException, a GeneralSecurityException, which the
            // catch below turns into CertPathException.
            CertPathValidator.getInstance("PKIX", bouncyCastleProvider).validate(path, parameters);
            CertPathResult result = new CertPathResult(certificates.get(0), path);
            // An empty requiredOrgUnits set skips this check. Otherwise the first unit that
            // hasOrgUnit rejects ends the call with an exception, even though the path already
            // validated.
            for (String orgUnit : requiredOrgUnits) {
                if (!result.hasOrgUnit(orgUnit)) {
                    throw new CertPathException("No issuer of unit " + orgUnit);
                }
            }
            return result;
        } catch (GeneralSecurityException e) {
            // Only the message is carried over, not the original exception, so the stack of the
            // parse or validation failure is lost.
            throw new CertPathException(e.getMessage());
        }
    }

    /**
     * Concatenates the chunks in iteration order and appends one decoded table string as UTF-8,
     * producing a single stream the certificate factory can read.
     */
    private static byte[] joinChunks(Collection<byte[]> chunks) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            for (byte[] chunk : chunks) {
                // ByteArrayOutputStream keeps its data in memory, so the IOException declared by
                // write(byte[]) is only satisfied by the catch below.
                output.write(chunk);
            }
            // The three arguments choose the table slot and the two running keys used in
            // decodeString. The result is appended after every chunk, even when the collection is
            // empty.
            output.write(decodeString(1590927660 + (char) -18005, -1590927660 + -(char) -22381, (int) 87791835538103L)
                    .getBytes(StandardCharsets.UTF_8));
            return output.toByteArray();
        } catch (IOException e) {
            // Rethrown unchecked because joinChunks declares no checked exceptions.
            throw new RuntimeException(e);
        } 
    }

    /**
     * Returns its argument unchanged.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

    // Decodes the string at the index derived from start and otp, caching the result.
    private static String decodeString(int start, int high, int otp) {
        // The slot comes from the low 16 bits of start XOR otp XOR a constant, so the same
        // argument triple always maps to the same cached slot.
        int stringIndex = (start ^ otp ^ 0xffffb871) & 0xFFFF;
        if (decodedStrings[stringIndex] == null) {
            char[] chars = encryptedStrings[stringIndex].toCharArray();
            // The low byte of the first character selects a key from a 256-entry table. The
            // default branch covers 255, the one value not listed.
            int key = switch (chars[0] & 0XFF) {
                case 0 -> 220;
                case 1 -> 145;
                case 2 -> 23;
                case 3 -> 249;
                case 4 -> 97;
                case 5 -> 214;
                case 6 -> 48;
                case 7 -> 15;
                case 8 -> 161;
                case 9 -> 115;
                case 10 -> 245;
                case 11 -> 106;
                case 12 -> 177;
                case 13 -> 181;
                case 14 -> 218;
                case 15 -> 79;
                case 16 -> 229;
                case 17 -> 81;
                case 18 -> 111;
                case 19 -> 122;
                case 20 -> 187;
                case 21 -> 223;
                case 22 -> 166;
                case 23 -> 49;
                case 24 -> 90;
                case 25 -> 59;
                case 26 -> 141;
                case 27 -> 70;
                case 28 -> 123;
                case 29 -> 14;
                case 30 -> 235;
                case 31 -> 193;
                case 32 -> 222;
                case 33 -> 226;
                case 34 -> 144;
                case 35 -> 116;
                case 36 -> 230;
                case 37 -> 61;
                case 38 -> 62;
                case 39 -> 233;
                case 40 -> 77;
                case 41 -> 21;
                case 42 -> 82;
                case 43 -> 43;
                case 44 -> 228;
                case 45 -> 159;
                case 46 -> 130;
                case 47 -> 75;
                case 48 -> 192;
                case 49 -> 253;
                case 50 -> 254;
                case 51 -> 41;
                case 52 -> 169;
                case 53 -> 252;
                case 54 -> 117;
                case 55 -> 85;
                case 56 -> 246;
                case 57 -> 149;
                case 58 -> 58;
                case 59 -> 219;
                case 60 -> 201;
                case 61 -> 8;
                case 62 -> 189;
                case 63 -> 108;
                case 64 -> 204;
                case 65 -> 198;
                case 66 -> 72;
                case 67 -> 232;
                case 68 -> 224;
                case 69 -> 139;
                case 70 -> 137;
                case 71 -> 107;
                case 72 -> 239;
                case 73 -> 231;
                case 74 -> 73;
                case 75 -> 89;
                case 76 -> 11;
                case 77 -> 250;
                case 78 -> 217;
                case 79 -> 9;
                case 80 -> 35;
                case 81 -> 148;
                case 82 -> 157;
                case 83 -> 45;
                case 84 -> 183;
                case 85 -> 7;
                case 86 -> 244;
                case 87 -> 127;
                case 88 -> 66;
                case 89 -> 153;
                case 90 -> 174;
                case 91 -> 17;
                case 92 -> 125;
                case 93 -> 42;
                case 94 -> 215;
                case 95 -> 158;
                case 96 -> 248;
                case 97 -> 104;
                case 98 -> 47;
                case 99 -> 119;
                case 100 -> 238;
                case 101 -> 36;
                case 102 -> 64;
                case 103 -> 114;
                case 104 -> 1;
                case 105 -> 199;
                case 106 -> 146;
                case 107 -> 87;
                case 108 -> 13;
                case 109 -> 212;
                case 110 -> 176;
                case 111 -> 101;
                case 112 -> 63;
                case 113 -> 160;
                case 114 -> 110;
                case 115 -> 53;
                case 116 -> 206;
                case 117 -> 68;
                case 118 -> 31;
                case 119 -> 120;
                case 120 -> 40;
                case 121 -> 112;
                case 122 -> 26;
                case 123 -> 164;
                case 124 -> 213;
                case 125 -> 237;
                case 126 -> 188;
                case 127 -> 65;
                case 128 -> 126;
                case 129 -> 5;
                case 130 -> 195;
                case 131 -> 142;
                case 132 -> 67;
                case 133 -> 29;
                case 134 -> 203;
                case 135 -> 140;
                case 136 -> 236;
                case 137 -> 165;
                case 138 -> 109;
                case 139 -> 78;
                case 140 -> 186;
                case 141 -> 200;
                case 142 -> 163;
                case 143 -> 196;
                case 144 -> 210;
                case 145 -> 242;
                case 146 -> 134;
                case 147 -> 227;
                case 148 -> 103;
                case 149 -> 44;
                case 150 -> 19;
                case 151 -> 209;
                case 152 -> 168;
                case 153 -> 16;
                case 154 -> 167;
                case 155 -> 211;
                case 156 -> 138;
                case 157 -> 131;
                case 158 -> 6;
                case 159 -> 69;
                case 160 -> 54;
                case 161 -> 30;
                case 162 -> 150;
                case 163 -> 207;
                case 164 -> 216;
                case 165 -> 52;
                case 166 -> 255;
                case 167 -> 105;
                case 168 -> 251;
                case 169 -> 135;
                case 170 -> 56;
                case 171 -> 171;
                case 172 -> 247;
                case 173 -> 100;
                case 174 -> 37;
                case 175 -> 20;
                case 176 -> 175;
                case 177 -> 234;
                case 178 -> 173;
                case 179 -> 184;
                case 180 -> 92;
                case 181 -> 46;
                case 182 -> 24;
                case 183 -> 241;
                case 184 -> 136;
                case 185 -> 99;
                case 186 -> 83;
                case 187 -> 88;
                case 188 -> 121;
                case 189 -> 202;
                case 190 -> 51;
                case 191 -> 191;
                case 192 -> 12;
                case 193 -> 182;
                case 194 -> 129;
                case 195 -> 33;
                case 196 -> 152;
                case 197 -> 243;
                case 198 -> 80;
                case 199 -> 98;
                case 200 -> 25;
                case 201 -> 208;
                case 202 -> 93;
                case 203 -> 96;
                case 204 -> 185;
                case 205 -> 22;
                case 206 -> 18;
                case 207 -> 143;
                case 208 -> 221;
                case 209 -> 113;
                case 210 -> 71;
                case 211 -> 95;
                case 212 -> 132;
                case 213 -> 240;
                case 214 -> 74;
                case 215 -> 39;
                case 216 -> 28;
                case 217 -> 2;
                case 218 -> 154;
                case 219 -> 32;
                case 220 -> 84;
                case 221 -> 162;
                case 222 -> 94;
                case 223 -> 38;
                case 224 -> 194;
                case 225 -> 57;
                case 226 -> 147;
                case 227 -> 76;
                case 228 -> 133;
                case 229 -> 102;
                case 230 -> 10;
                case 231 -> 27;
                case 232 -> 170;
                case 233 -> 205;
                case 234 -> 0;
                case 235 -> 178;
                case 236 -> 179;
                case 237 -> 124;
                case 238 -> 118;
                case 239 -> 60;
                case 240 -> 156;
                case 241 -> 151;
                case 242 -> 3;
                case 243 -> 50;
                case 244 -> 34;
                case 245 -> 86;
                case 246 -> 128;
                case 247 -> 4;
                case 248 -> 190;
                case 249 -> 180;
                case 250 -> 225;
                case 251 -> 155;
                case 252 -> 172;
                case 253 -> 55;
                case 254 -> 91;
                default -> 197;
            };
            // Bits 0–7 and 8–15 of high XOR otp seed the two running keys, each reduced by key
            // modulo 256.
            int mixed = high ^ otp;
            // Worked example: a low byte of 10 with key 220 gives 10 − 220 = −210, and adding 256
            // gives 46.
            int xor = (mixed & 255) - key;
            if (xor < 0) {
                xor += 256;
            }
            // Same reduction as above, applied to bits 8–15.
            int otpState = ((mixed & 65535) >>> 8) - key;
            if (otpState < 0) {
                otpState += 256;
            }
            // Characters at even positions use the first running key and characters at odd
            // positions use the second. Index 0 is included, so the character that picked the key
            // is transformed too.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] ^= xor;
                    // The key is rotated right by 3 within 8 bits, then XORed with the new
                    // character's low byte. For example, 46 rotates to 5 | 192 = 197 before the
                    // XOR, so each key depends on all earlier characters of its parity.
                    xor = (xor >>> 3 | xor << 5 & 255) ^ chars[i] & 255;
                } else {
                    chars[i] ^= otpState;
                    otpState = (otpState >>> 3 | otpState << 5 & 255) ^ chars[i] & 255;
                }
            }
            // The decoded string is interned and cached, so later calls with the same slot skip
            // decoding. Only the low 8 bits of each character change, because the keys stay within
            // 0–255.
            decodedStrings[stringIndex] = new String(chars).intern();
        }
        return decodedStrings[stringIndex];
    }

    /**
     * Because T is erased, the cast never fails and any Throwable, checked or not, is thrown
     * without being declared. The RuntimeException return type lets a caller write throw
     * rethrow$(t), but the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        throw (T) t;
    }
}
