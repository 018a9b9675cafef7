package com.valvavo.flextutor.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 128-bit key made of the first 16 bytes of the SHA-256 of the key
 * string. encrypt and decrypt are each other's inverse for the same key string; both write
 * outDir/name, creating outDir.
 */
public class Encryptor {

    /** Encrypts the stream into outDir/name. */
    public static void encrypt(InputStream in, String outDir, String name, String key) throws Exception {
        crypt(Cipher.ENCRYPT_MODE, in, outDir, name, key);
    }

    /** Decrypts the file at inPath into outDir/name. */
    public static void decrypt(String inPath, String outDir, String name, String key) throws Exception {
        crypt(Cipher.DECRYPT_MODE, new FileInputStream(inPath), outDir, name, key);
    }

    private static void crypt(int mode, InputStream input, String outDir, String name, String key) throws Exception {
        // SHA-256 yields 32 bytes. copyOf keeps bytes 0–15 as the AES-128 key, so any key string
        // of any length gives a 16-byte key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        // The result of mkdirs is not checked. If the folder cannot be made, the FileOutputStream
        // below throws.
        new File(outDir).mkdirs();
        // Closing the CipherOutputStream writes the final padded block. The try-with-resources
        // close is what completes the output file.
        try (InputStream in = input;
             OutputStream out = new CipherOutputStream(new FileOutputStream(new File(outDir, name)), cipher)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
