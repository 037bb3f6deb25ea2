/*
 * Offers three groups of operations: decryptFile unwraps a secret key stored at the head of a file
 * and decrypts the rest through processStream, encrypt and decrypt turn text into MIME Base64
 * ciphertext and back under a key from deriveDesKey, and hashPassword and verifyPassword produce
 * and check salted, iterated password hashes through the hex helpers. Every algorithm name is read
 * by index from the strings table, which the static initializer fills before any member runs.
 */
package shop.func;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.PBEKeySpec;

import shop.ResultDialog;

public class CryptoUtil {

    private final String algorithmName;
    private final String keyName;

    public CryptoUtil() {
        this.algorithmName = strings[2];
        this.keyName = strings[0];
    }

    /**
     * Expects the file to hold a four-byte big-endian key length, then that many wrapped key
     * bytes, then the ciphertext; keyStoreStream must hold one serialized Key that can unwrap
     * them.
     */
    public String decryptFile(String keyFilePath, InputStream keyStoreStream)
            throws IOException, ClassNotFoundException, GeneralSecurityException {

        // Read the wrapped key from the start of the file
        DataInputStream dis = new DataInputStream(new FileInputStream(keyFilePath));
        int keyLength = dis.readInt();
        int checkFlag = MyShop.checkFlag();
        byte[] wrappedKey = new byte[keyLength];
        dis.read(wrappedKey, 0, keyLength);

        // Read the serialized private key and unwrap the secret key with it
        ObjectInputStream serializeIn = new ObjectInputStream(keyStoreStream);
        Key privateKey = (Key) serializeIn.readObject();
        serializeIn.close();
        Cipher cipher = Cipher.getInstance(strings[7]);
        cipher.init(Cipher.UNWRAP_MODE, privateKey);
        // The unwrapped key is tagged with strings[3], the same name the decrypting cipher below
        // is created with, so the key fits that cipher.
        Key key = cipher.unwrap(wrappedKey, strings[3], Cipher.SECRET_KEY);


        // Decrypt the rest of the file with the unwrapped key
        OutputStream decryptedOutputStream = new ByteArrayOutputStream();
        cipher = Cipher.getInstance(strings[3]);
        cipher.init(Cipher.DECRYPT_MODE, key);
        processStream(dis, decryptedOutputStream, cipher);
        dis.close();
        decryptedOutputStream.close();
        // toString decodes the collected bytes with the platform default charset.
        String msg = decryptedOutputStream.toString();
        if (checkFlag == 0) {
            ResultDialog.setContextId("");
        }
        return msg;
    }

    /**
     * Feeds the input to the cipher one block-size chunk at a time and writes each piece of
     * output; the last chunk goes through doFinal so padding is handled there. Example: with a
     * block size of 8 and 20 bytes of input, two full reads go through update, the third read
     * returns 4, and doFinal processes those 4 bytes.
     */
    private void processStream(InputStream inputStream, OutputStream outputStream, Cipher cipher)
            throws IOException, GeneralSecurityException {
        int blockSize = cipher.getBlockSize();
        int outputSize = cipher.getOutputSize(blockSize);
        int loopFlag = MyShop.loopFlag();
        byte[] inBytes = new byte[blockSize];
        byte[] outBytes = new byte[outputSize];

        int inLength = 0;
        boolean more = true;
        while (more) {
            // read returns -1 at end of stream or fewer than blockSize bytes near it, and either
            // case ends the loop.
            inLength = inputStream.read(inBytes);
            if (inLength == blockSize) {
                int outLength = cipher.update(inBytes, 0, blockSize, outBytes);
                outputStream.write(outBytes, 0, outLength);
                if (loopFlag == 0) continue;
            }
            more = false;
            if (loopFlag != 0) break;
        }
        if (inLength > 0) {
            outBytes = cipher.doFinal(inBytes, 0, inLength);
            if (loopFlag != 0) outBytes = cipher.doFinal();
        } else {
            // With no leftover input, doFinal without arguments flushes whatever the cipher still
            // buffers.
            outBytes = cipher.doFinal();
        }
        outputStream.write(outBytes);
    }


    /**
     * DESKeySpec takes the first eight bytes of the passphrase in the platform default charset and
     * throws InvalidKeyException when fewer are given; any caught failure yields null instead of a
     * key.
     */
    private static SecretKey deriveDesKey(String passphrase) {
        try {
            DESKeySpec keySpec = new DESKeySpec(passphrase.getBytes());
            SecretKeyFactory factory = SecretKeyFactory.getInstance(strings[3]);
            return factory.generateSecret(keySpec);
        } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException e) {
            return null;
        }
    }

    /**
     * The plaintext is encoded as UTF-8 and the result is MIME Base64, which breaks lines every 76
     * characters; any caught exception gives null.
     */
    public static String encrypt(String passphrase, String plaintext) {
        try {
            Cipher cipher = Cipher.getInstance(strings[3]);
            cipher.init(Cipher.ENCRYPT_MODE, deriveDesKey(passphrase));
            byte[] ciphertext = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            return new String(Base64.getMimeEncoder().encode(ciphertext));
        } catch (NoSuchPaddingException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException | IllegalBlockSizeException e) {
            return null;
        }
    }

    public static String decrypt(String passphrase, String ciphertext) {
        try {
            Cipher cipher = Cipher.getInstance(strings[1]);
            cipher.init(Cipher.DECRYPT_MODE, deriveDesKey(passphrase));
            // The MIME decoder skips line separators, so output from encrypt decodes as is; text
            // that is not Base64 raises IllegalArgumentException, which this catch does not list.
            byte[] decoded = Base64.getMimeDecoder().decode(ciphertext);
            byte[] recovered = cipher.doFinal(decoded);
            return new String(recovered, StandardCharsets.UTF_8);
        } catch (BadPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            return null;
        }
    }

    /**
     * Each call draws 16 fresh bytes, so equal passwords get different salts.
     */
    private static byte[] randomSalt() throws NoSuchAlgorithmException {
        SecureRandom random = SecureRandom.getInstance(strings[5]);
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return salt;
    }

    private static String toHex(byte[] bytes) {
        BigInteger number = new BigInteger(1, bytes);
        String hex = number.toString(16);
        // toString drops leading zero digits, and this width is how many must be restored to keep
        // two hex digits per byte. Example: bytes 00 0F give "f", and 2*2-1 leaves a width of 3.
        int hexPadWidth = (bytes.length * 2) - hex.length();
        if (hexPadWidth > 0) {
            return String.format(strings[8] + hexPadWidth + "", 0) + hex;
        } else {
            return hex;
        }
    }

    /**
     * Derives 512 bits from the password and a new salt over 1000 iterations, then concatenates
     * the iteration count, the salt in hex and the derived bytes in hex, the three parts
     * verifyPassword reads back.
     */
    public static String hashPassword(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        char[] chars = password.toCharArray();
        byte[] salt = randomSalt();
        int iterations = 1000;
        int keyLength = 512;

        PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, keyLength);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(strings[4]);
        byte[] hash = skf.generateSecret(spec).getEncoded();

        return iterations + "" + toHex(salt) + "" + toHex(hash);
    }

    /**
     * Turns each pair of hex digits into one byte, so the result is half the string's length;
     * "0aff" yields 0x0A and 0xFF, the latter stored as -1 in a Java byte.
     */
    private static byte[] fromHex(String hex) {
        int loopFlag = MyShop.loopFlag();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            if (loopFlag != 0) break;
        }
        return bytes;
    }

    public static boolean verifyPassword(String providedPassword, String securedPassword)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        String[] parts = securedPassword.split("");
        int iterations = Integer.parseInt(parts[0]);
        int checkFlag = MyShop.checkFlag();
        byte[] salt = fromHex(parts[1]);
        byte[] hash = fromHex(parts[2]);

        // Requesting hash.length * 8 bits makes the new derivation as long as the stored hash,
        // e.g. 64 bytes gives 512 bits.
        PBEKeySpec spec = new PBEKeySpec(providedPassword.toCharArray(), salt, iterations, hash.length * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(strings[6]);
        byte[] testHash = skf.generateSecret(spec).getEncoded();
        // diff starts nonzero when the lengths differ and ORs in each compared pair's XOR, so it
        // stays zero only if no difference is seen; the loop stops at the shorter array.
        int diff = hash.length ^ testHash.length;
        for (int i = 0; i < hash.length && i < testHash.length; ++i) {
            diff |= hash[i] ^ testHash[i];
            if (checkFlag == 0) break;
        }
        boolean out = diff == 0;
        // out is fixed before this call, so the flag update does not change the returned result.
        if (ResultDialog.getContextId() != null) MyShop.setLoopFlag(checkFlag + 1);
        return out;
    }

    private static final String[] strings;
    static {
        String[] dict = new String[9];
        int cursor = decodeStrings(dict, 0, "", 14, 62);
        // The second call starts at the index the first returned, so both packed sources fill
        // consecutive slots.
        decodeStrings(dict, cursor, "", 3, 62);
        strings = dict;
    }

    // Splits packed data into length-prefixed chunks, XOR-decodes each one into dict and returns the next free index
    private static int decodeStrings(String[] dict, int cursor, String packed, int firstLength, int key) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] buffer = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < buffer.length; ++i) {
                buffer[i] ^= key ^ (i % 7 == 0 ? 0x16 :
                        i % 7 == 1 ? 0x11 :
                                i % 7 == 2 ? 0x44 :
                                        i % 7 == 3 ? 0x63 :
                                                i % 7 == 4 ? 0x32 :
                                                        i % 7 == 5 ? 0x20 :
                                                                0x3);
            }
            dict[cursor++] = new String(buffer).intern();
            pos += length;
            if (pos >= packed.length()) {
                return cursor;
            }
            // After each chunk one char gives the length of the next chunk and pos steps past it.
            // Example: firstLength 14 reads chars 0 to 13, char 14 gives the next length, and that
            // chunk starts at 15.
            length = packed.charAt(pos);
            pos++;
        }
    }
}
