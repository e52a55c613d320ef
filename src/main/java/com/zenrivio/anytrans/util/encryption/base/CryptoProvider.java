package com.zenrivio.anytrans.util.encryption.base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandomSpi;

/**
 * Supplies a seedable "SHA1PRNG" SecureRandom: once seeded, its output depends only on the seed,
 * so a key generated from the same seed is the same every time. Android N and later no longer
 * ship such a provider.
 */
public final class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG SecureRandom with a deterministic seed");
        put("SecureRandom.SHA1PRNG", Sha1PrngSpi.class.getName());
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }

    public static final class Sha1PrngSpi extends SecureRandomSpi {
        private static final int DIGEST_SIZE = 20;

        private final MessageDigest digest;
        private byte[] state;
        private byte[] remainder;
        private int remCount;

        public Sha1PrngSpi() {
            try {
                digest = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected synchronized void engineSetSeed(byte[] seed) {
            if (state != null) {
                digest.update(state);
            }
            state = digest.digest(seed);
            remCount = 0;
        }

        @Override
        protected synchronized void engineNextBytes(byte[] result) {
            if (state == null) {
                engineSetSeed(new java.security.SecureRandom().generateSeed(DIGEST_SIZE));
            }
            int index = 0;
            byte[] output = remainder;
            int r = remCount;
            if (r > 0 && output != null) {
                int todo = Math.min(result.length, DIGEST_SIZE - r);
                for (int i = 0; i < todo; i++) {
                    result[i] = output[r];
                    output[r++] = 0;
                }
                remCount += todo;
                index += todo;
            }
            while (index < result.length) {
                digest.update(state);
                output = digest.digest();
                updateState(state, output);
                int todo = Math.min(result.length - index, DIGEST_SIZE);
                for (int i = 0; i < todo; i++) {
                    result[index++] = output[i];
                    output[i] = 0;
                }
                remCount += todo;
            }
            remainder = output;
            remCount %= DIGEST_SIZE;
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return new java.security.SecureRandom().generateSeed(numBytes);
        }

        private static void updateState(byte[] state, byte[] output) {
            int last = 1;
            boolean changed = false;
            for (int i = 0; i < state.length; i++) {
                int v = (int) state[i] + (int) output[i] + last;
                byte t = (byte) v;
                changed |= state[i] != t;
                state[i] = t;
                last = v >> 8;
            }
            if (!changed) {
                state[0]++;
            }
        }
    }
}
