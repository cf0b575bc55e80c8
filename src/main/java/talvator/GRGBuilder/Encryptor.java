/*
 * Declares an encryptor that reports its algorithm and provider names and encrypts a byte array.
 */
package talvator.GRGBuilder;

import java.security.GeneralSecurityException;

/**
 * Minimal encryptor interface
 */
public interface Encryptor {
    String getAlgorithm();

    String getProvider();

    byte[] encrypt(byte[] byteArray) throws GeneralSecurityException;
}
