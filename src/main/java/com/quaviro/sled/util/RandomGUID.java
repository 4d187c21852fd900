package com.quaviro.sled.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/** A new unique id: valueAfterMD5 is the MD5, in 32 lower-case hex digits, of the time and random bits. */
public class RandomGUID {
    protected static final SecureRandom random = new SecureRandom();

    public String valueAfterMD5;

    public RandomGUID() {
        String seed = System.currentTimeMillis() + ":" + System.nanoTime() + ":" + random.nextLong() + ":" + random.nextLong();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b));
            valueAfterMD5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
