// Stand-in for the app's cloud service: the file encryption the app uses (for digest checks and previews).
package stubs.server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Crypto {
    private Crypto() {
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-256-CBC with key and IV from MD5 over key material and salt, as the app's DecryptionStream derives them. */
    private static byte[] cipher(int mode, String keyHex, byte[] salt, byte[] input) throws GeneralSecurityException {
        byte[] keyBytes = new byte[keyHex.length() / 2];
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) Integer.parseInt(keyHex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] secret = concat(keyBytes, salt);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] first = md5.digest(secret);
        byte[] second = md5.digest(concat(first, secret));
        byte[] third = md5.digest(concat(second, secret));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(concat(first, second), "AES"), new IvParameterSpec(third));
        return cipher.doFinal(input);
    }

    /** Reads "Salted__" + 8-byte salt + ciphertext. */
    static byte[] decrypt(byte[] data, String keyHex) throws GeneralSecurityException {
        if (data.length < 16 || !new String(data, 0, 8, StandardCharsets.US_ASCII).equals("Salted__")) {
            throw new GeneralSecurityException("No salt header");
        }
        return cipher(Cipher.DECRYPT_MODE, keyHex, Arrays.copyOfRange(data, 8, 16), Arrays.copyOfRange(data, 16, data.length));
    }

    static byte[] encrypt(byte[] plain, String keyHex, byte[] salt) throws GeneralSecurityException {
        return concat(concat("Salted__".getBytes(StandardCharsets.US_ASCII), salt), cipher(Cipher.ENCRYPT_MODE, keyHex, salt, plain));
    }

    /** A size x size PNG cut from the middle of the image, or null when the content is not an image. */
    static byte[] thumbnail(byte[] content, int size) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
        if (image == null) {
            return null;
        }
        int side = Math.min(image.getWidth(), image.getHeight());
        BufferedImage thumb = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, size, size, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2,
                (image.getWidth() + side) / 2, (image.getHeight() + side) / 2, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", png);
        return png.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
