package zenlero.online;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The keys of one spar link: an X25519 agreement over the signaling channel, HKDF-SHA256 over the
 * link id, and AES-GCM with one key per direction. A sealed frame is an 8-byte counter (the
 * nonce) and the ciphertext with its tag.
 */
final class SparCrypto {
    private static final int TAG_BITS = 128;

    private final KeyPair pair;
    private final AtomicLong counter = new AtomicLong();
    private volatile SecretKeySpec sendKey, receiveKey;
    private volatile String fingerprint = "";

    SparCrypto() {
        try {
            pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Our public key, for the peer. */
    String publicKey() {
        return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
    }

    /** Agrees the keys with the peer's public key. The host and the guest get mirrored keys. */
    void derive(String theirKey, String linkId, boolean host) throws Exception {
        byte[] theirs = Base64.getDecoder().decode(theirKey);
        KeyAgreement ka = KeyAgreement.getInstance("X25519");
        ka.init(pair.getPrivate());
        ka.doPhase(KeyFactory.getInstance("X25519").generatePublic(new X509EncodedKeySpec(theirs)), true);
        byte[] mine = pair.getPublic().getEncoded();
        // Both ends name the two public keys in the same order, the host's first.
        byte[] info = concat("zenlero spar 1".getBytes(StandardCharsets.UTF_8), host ? mine : theirs, host ? theirs : mine);
        byte[] keys = hkdf(ka.generateSecret(), linkId.getBytes(StandardCharsets.UTF_8), info, 64);
        SecretKeySpec fromHost = new SecretKeySpec(keys, 0, 32, "AES");
        SecretKeySpec fromGuest = new SecretKeySpec(keys, 32, 32, "AES");
        byte[] print = MessageDigest.getInstance("SHA-256").digest(keys);
        fingerprint = Online.hex(Arrays.copyOf(print, 4));
        receiveKey = host ? fromGuest : fromHost;
        sendKey = host ? fromHost : fromGuest;
    }

    boolean ready() {
        return sendKey != null;
    }

    /** Eight hex digits, the same on both ends; empty until the keys are agreed. */
    String fingerprint() {
        return fingerprint;
    }

    byte[] seal(byte[] plain) throws GeneralSecurityException {
        long n = counter.incrementAndGet();
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, sendKey, new GCMParameterSpec(TAG_BITS, nonce(n)));
        byte[] out = new byte[8 + c.getOutputSize(plain.length)];
        putLong(out, 0, n);
        c.doFinal(plain, 0, plain.length, out, 8);
        return out;
    }

    /** The plaintext, or null when the frame is short, tampered with or not sealed for us. */
    byte[] open(byte[] wire) {
        SecretKeySpec k = receiveKey;
        if (k == null || wire == null || wire.length < 8 + TAG_BITS / 8) return null;
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, k, new GCMParameterSpec(TAG_BITS, nonce(getLong(wire, 0))));
            return c.doFinal(wire, 8, wire.length - 8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] nonce(long n) {
        byte[] iv = new byte[12];
        putLong(iv, 4, n);
        return iv;
    }

    /** HKDF (RFC 5869) with HMAC-SHA256. */
    private static byte[] hkdf(byte[] secret, byte[] salt, byte[] info, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        byte[] prk = mac.doFinal(secret);
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));
        byte[] out = new byte[length];
        byte[] block = new byte[0];
        for (int i = 1, at = 0; at < length; i++) {
            mac.update(block);
            mac.update(info);
            mac.update((byte) i);
            block = mac.doFinal();
            System.arraycopy(block, 0, out, at, Math.min(block.length, length - at));
            at += block.length;
        }
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, at, p.length);
            at += p.length;
        }
        return out;
    }

    /** Big-endian. */
    static void putLong(byte[] b, int offset, long v) {
        for (int i = 7; i >= 0; i--) {
            b[offset + i] = (byte) v;
            v >>>= 8;
        }
    }

    static long getLong(byte[] b, int offset) {
        long v = 0;
        for (int i = 0; i < 8; i++) v = (v << 8) | (b[offset + i] & 0xFF);
        return v;
    }
}
