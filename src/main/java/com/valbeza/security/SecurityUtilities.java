package com.valbeza.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtilities {


    /** Convert a string to a digest string, using the default SHA algorithm. */
    public static String toDigestString(String s) {
        return toDigestString("SHA", s);
    }

    /** Convert the given data to a digest string, using the given algorithm. */
    public static String toDigestString(String algorithm, String s) {
        StringBuffer digestString = new StringBuffer();
        byte[] digest = toDigest(algorithm, s);
        for (int i=0; i<digest.length; i++) {
            // Note: toHexString() returns hex sign-extended strings
            String hex = Integer.toHexString(digest[i]);
            // Pad to two digits, drop any sign-extension and keep the last two digits.
            while (hex.length() < 2) {
                hex = '0'+hex;
            }
            // Integer.toHexString sign-extends a negative byte, so 0xAB becomes "ffffffab";
            // dropping leading characters keeps the last two, giving "ab".
            while (hex.length() > 2) {
                hex = hex.substring(1);
            }
            digestString.append(hex);
        }
        return digestString.toString();
    }

    /** Return the byte array digest, using the default SHA algorithm. */
    public static byte[] toDigest(String s) {
        return toDigest("SHA", s);
    }

    /** Return the byte array digest, using the given digest algorithm. */
    public static byte[] toDigest(String algorithm, String s) {
        byte[] digest;
        try {
            MessageDigest sha = MessageDigest.getInstance(algorithm);
            // getBytes() uses the platform default charset, so non-ASCII input can produce
            // different digests on differently configured machines.
            digest = sha.digest(s.getBytes());
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name gives an empty array, so the digest string is then ""
            // rather than an exception.
            digest = new byte[0];
        }
        return digest;
    }
    
}
