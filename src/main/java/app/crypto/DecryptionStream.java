/*
 * Holds two uses of AES that share the hex helpers. The static encrypt and decrypt protect a
 * string with a key kept in SyncPrefs preferences, and decrypt migrates version-2 data by
 * decrypting it with the key rebuilt the old way, storing a new version-3 key and re-encrypting.
 * The instance methods form a resumable AES/CBC stream. initialize derives key and IV from chained
 * MD5 hashes or takes the IV from a saved header, decrypt(int, byte[]) feeds whole blocks and
 * keeps the rest in pending, finish flushes it, and getProgressUpdate snapshots the resume state.
 * initialize must run before decrypt and finish, which use its cipher.
 */
package app.crypto;

import android.content.SharedPreferences;
import android.util.Base64;

import androidx.core.util.SyncPrefs;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.errors.ErrorCodeException;

public final class DecryptionStream {
    private Cipher cipher;
    private int mode;
    private String label;
    /**
     * Resume state: the last 16 bytes of ciphertext output when encrypting, or the last 32 bytes
     * of ciphertext input when decrypting.
     */
    private byte[] lastBlock;
    /**
     * Input bytes that do not yet make a whole chunk; null when none are held.
     */
    private byte[] pending;
    /**
     * Starts at the value given to initialize and grows by each whole chunk passed to the cipher;
     * held pending bytes are not counted.
     */
    private long processedLength;
    private int blockSize;

    /**
     * @param salt соль в шестнадцатеричном виде
     * @return заголовок "Salted__" с первыми 8 байтами соли.
     */
    public static byte[] buildSaltHeader(String salt) {
        // Salt "0011223344556677" yields the 8 magic bytes followed by 00 11 22 33 44 55 66 77;
        // fewer than 16 hex digits make the copy throw.
        byte[] magic = "Salted__".getBytes();

        byte[] array = new byte[magic.length + 8];
        System.arraycopy(magic, 0, array, 0, magic.length);
        System.arraycopy(hexToBytes(salt), 0, array, magic.length, 8);

        return array;
    }

    /**
     * Расшифровывает шестнадцатеричную строку ключом из настроек. При версии шифрования 2 строка
     * сначала расшифровывается старым ключом, затем перешифровывается новым и сохраняется.
     * @param encryptedText зашифрованные данные в шестнадцатеричном виде
     * @return пустую строку, если {@code encryptedText} == null, иначе расшифрованный текст.
     */
    public static String decrypt(String encryptedText)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        if (encryptedText != null) {
            // A missing version preference counts as 2, so that case also takes the migration
            // path.
            if (SyncPrefs.getPrefs().getInt("encryption_version_preference", 2) == 2) {

                byte[] rawSecretKey = new String(getKeyMaterial()).getBytes();

                /* Генерация ключа старой версии из сохранённого значения */
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                // At version 2 the key material is the stored string's raw bytes; they seed a
                // SHA1PRNG from the "Crypto" provider, which drives a 128-bit AES KeyGenerator to
                // produce the legacy key.
                SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
                sr.setSeed(rawSecretKey);
                kgen.init(128, sr);
                byte[] raw = kgen.generateKey().getEncoded();
                byte[] encrypted = hexToBytes(encryptedText);
                SecretKeySpec legacySpec = new SecretKeySpec(raw, "AES");
                Cipher legacyCipher = Cipher.getInstance("AES");
                legacyCipher.init(Cipher.DECRYPT_MODE, legacySpec);
                /* Конвертация */
                String plainText = new String(legacyCipher.doFinal(encrypted));
                /* upgrade key */
                generateAndStoreKey();
                /* update encryptedText reference */
                encryptedText = encrypt(plainText);
                // generateAndStoreKey has already set version 3 and stored a key, so the encrypt
                // call reuses that key; the new ciphertext goes to SyncPrefs.setAccessToken and is
                // decrypted below with the same key.
                SyncPrefs.setAccessToken(encryptedText);

            }

            // Shared by both versions: key bytes from getKeyMaterial and the provider's default
            // "AES" transformation.
            byte[] key = getKeyMaterial();
            byte[] encrypted = hexToBytes(encryptedText);
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            Cipher aes = Cipher.getInstance("AES");
            aes.init(Cipher.DECRYPT_MODE, spec);
            return new String(aes.doFinal(encrypted));

        } else {
            return "";
        }
    }

    /**
     * Шифрует строку ключом из настроек, при необходимости создавая новый ключ.
     * @param plainText исходный текст
     * @return зашифрованные данные в шестнадцатеричном виде.
     */
    public static String encrypt(String plainText) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // At version 2 or below each call creates a new key and raises the version to 3, so text
        // encrypted under the old key must be migrated first, as decrypt does; above 2 a key is
        // created only when none is stored.
        if (SyncPrefs.getPrefs().
                getInt("encryption_version_preference", 2) > 2
        ) {
            if ("".equals(SyncPrefs.getPrefs().
                    getString("Credentials2_preference", "")
            )
            ) {
                generateAndStoreKey();
            }
        } else {
            generateAndStoreKey();
        }

        byte[] key = getKeyMaterial();
        byte[] data = plainText.getBytes();
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        Cipher aes = Cipher.getInstance("AES");
        aes.init(Cipher.ENCRYPT_MODE, spec);
        // Output is upper-case hex, which hexToBytes reads back in decrypt.
        return bytesToHex(aes.doFinal(data));
    }

    /**
     * Подготавливает шифр AES/CBC. Ключ и IV выводятся из MD5 от {@code secret + label};
     * если передан {@code header}, IV и последний блок берутся из него.
     * @param mode 0 – шифрование, 1 – расшифровка
     * @throws ErrorCodeException
     */
    public final void initialize(int mode, String secret, String label, byte[] header, long processedLength) throws ErrorCodeException {

        this.mode = mode;
        KeyIvPair keyIvPair = null;

        try {
            // first = MD5(secret+label), second = MD5(first+secret+label), third =
            // MD5(second+secret+label); md5Hex decodes its input as hex, so secret and label must
            // be hex text.
            String source = secret + label;
            String first = md5Hex(null, source);
            String second = md5Hex(first, source);
            String third = md5Hex(second, source);

            // first+second is 64 hex digits, a 32-byte AES key; third is 32 hex digits, the
            // 16-byte IV.
            keyIvPair = new KeyIvPair(first + second, third);
        } catch (CryptoException cryptoException) {
            cryptoException.printStackTrace();
        }

        String key = keyIvPair.getKey();
        String iv = keyIvPair.getIv();
        this.label = label;
        this.processedLength = processedLength;

        int size;
        // 16 bytes when encrypting, 32 when decrypting; this sizes lastBlock and the chunks
        // decrypt(int, byte[]) passes to the cipher.
        if (this.mode == MODE_ENCRYPT) {
            size = 16;
        } else {
            size = 32;
        }

        this.blockSize = size;
        this.lastBlock = new byte[size];
        // A header resumes a stream: when decrypting it needs at least 32 bytes, the first 16
        // becoming the IV; when encrypting the whole header becomes the IV, so any length but 16
        // fails in cipher.init. Its first blockSize bytes seed lastBlock.
        if (header != null) {
            if (this.mode == MODE_DECRYPT) {
                byte[] ivBytes = new byte[16];
                System.arraycopy(header, 0, ivBytes, 0, 16);
                iv = bytesToHex(ivBytes);
            } else {
                iv = bytesToHex(header);
            }
            System.arraycopy(header, 0, this.lastBlock, 0, this.blockSize);
        }

        SecretKeySpec keySpec = new SecretKeySpec(hexToBytes(key), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(hexToBytes(iv));

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Any mode other than 0 sets the cipher up for decryption.
            cipher.init(this.mode == MODE_ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec, ivSpec);
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            // Each setup failure becomes ErrorCodeException with code 26 and the original cause.
            throw new ErrorCodeException(26, noSuchAlgorithmException.getMessage(), noSuchAlgorithmException);
        } catch (InvalidKeyException invalidKeyException) {
            throw new ErrorCodeException(26, invalidKeyException.getMessage(), invalidKeyException);
        } catch (InvalidAlgorithmParameterException invalidAlgorithmParameterException) {
            throw new ErrorCodeException(26, invalidAlgorithmParameterException.getMessage(), invalidAlgorithmParameterException);
        } catch (NoSuchPaddingException noSuchPaddingException) {
            throw new ErrorCodeException(26, noSuchPaddingException.getMessage(), noSuchPaddingException);
        }

        // Passes header bytes 16–31 through the cipher so CBC chaining continues from them; what
        // update returns here is dropped.
        if ((header != null) && (this.mode == MODE_DECRYPT)) {
            cipher.update(header, 16, 16);
        }
    }

    /**
     * Обрабатывает только целые блоки, остаток сохраняется до следующего вызова.
     * @param length количество байтов из {@code data}
     * @param data входящие данные
     * @return результат {@link Cipher#update(byte[], int, int)} для целых блоков.
     */
    public final byte[] decrypt(int length, byte[] data)
    {

        // Joins held bytes with the new ones. With blockSize 16, 5 pending plus 30 new make 35: 32
        // go to the cipher and 3 stay pending.
        if (this.pending != null) {

            byte[] combined = new byte[this.pending.length + length];

            System.arraycopy(this.pending, 0, combined, 0, this.pending.length);
            System.arraycopy(data, 0, combined, this.pending.length, length);
            this.pending = combined;
        } else {

            this.pending = new byte[length];
            System.arraycopy(data, 0, this.pending, 0, length);
        }

        int alignedLength = this.pending.length / this.blockSize * this.blockSize;
        int i = this.pending.length - alignedLength;

        byte[] updateHeader = new byte[alignedLength];
        System.arraycopy(this.pending, 0, updateHeader, 0, alignedLength);

        if (i > 0) {

            byte[] rest = new byte[i];
            System.arraycopy(this.pending, alignedLength, rest, 0, i);
            this.pending = rest;
        } else {
            this.pending = null;
        }

        // Cipher.update returns null for an empty chunk, and that null is passed on to the caller.
        byte[] resultInfo = this.cipher.update(updateHeader, 0, alignedLength);
        this.processedLength += alignedLength;

        // Encrypting copies the last 16 output bytes and decrypting the last 32 input bytes, but
        // only when the chunk exceeds one block; a single-block chunk leaves lastBlock unchanged.
        if (this.mode == MODE_ENCRYPT) {

            if ((resultInfo != null) && (resultInfo.length > this.blockSize)) {
                System.arraycopy(resultInfo, resultInfo.length - this.blockSize, this.lastBlock, 0, this.blockSize);
            }
        } else {

            if (alignedLength > this.blockSize) {
                System.arraycopy(updateHeader, alignedLength - this.blockSize, this.lastBlock, 0, this.blockSize);
            }
        }

        return resultInfo;
    }

    /**
     * @return оставшиеся данные после {@link Cipher#doFinal()}.
     * @throws ErrorCodeException
     */
    public final byte[] finish()
            throws ErrorCodeException {
        try {

            byte[] resultInfo;
            // Any held remainder goes into doFinal, which adds or checks PKCS5 padding; block-size
            // and padding errors become ErrorCodeException code 27.
            if (this.pending == null) {
                resultInfo = this.cipher.doFinal();
            } else {
                resultInfo = this.cipher.doFinal(this.pending);
            }

            return resultInfo;
        } catch (IllegalBlockSizeException illegalBlockSizeException) {
            throw new ErrorCodeException(27, illegalBlockSizeException.getMessage(), illegalBlockSizeException);
        } catch (BadPaddingException badPaddingException) {
            throw new ErrorCodeException(27, badPaddingException.getMessage(), badPaddingException);
        }
    }

    /**
     * The returned object holds this stream's lastBlock array itself, so later decrypt calls
     * change its contents.
     */
    public final ProgressUpdate getProgressUpdate() {
        return new ProgressUpdate(label, lastBlock, processedLength);
    }

    private static final int MODE_DECRYPT = 1;
    private static final int MODE_ENCRYPT = 0;

    private static final byte[] SALT_HEADER = "Salted__".getBytes();

    /**
     * Хеширует шестнадцатеричную строку, полученную склеиванием {@code prefix} и {@code suffix}.
     * @return MD5 в шестнадцатеричном виде.
     * @throws CryptoException
     */
    private static String md5Hex(String prefix, String suffix) throws CryptoException {

        // A null prefix hashes the suffix alone, a null suffix hashes the prefix alone, and both
        // null throw; every failure, such as a non-hex character, ends up as CryptoException.
        try {
            if (prefix != null) {
                if (suffix != null) {
                    prefix = prefix.concat(suffix);
                }
            } else {
                if (suffix == null) {
                    throw new CryptoException(null);
                }

                prefix = suffix;
            }

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The digest covers the bytes the hex spells, not its characters.
            return bytesToHex(messageDigest.digest(hexToBytes(prefix)));

        } catch (Exception exception) {
            throw new CryptoException(exception);
        }
    }

    /** @return ключ из настроек: при версии шифрования выше 2 декодированный из Base64, иначе байты строки. */
    private static byte[] getKeyMaterial() {

        // A missing key gives an empty array in either branch.
        if (SyncPrefs.getPrefs().getInt("encryption_version_preference", 2) > 2) {
            return Base64.decode(SyncPrefs.getPrefs().getString("Credentials2_preference", ""), 0);
        } else {
            return SyncPrefs.getPrefs().getString("Credentials2_preference", "").getBytes();
        }
    }

    /**
     * @param header заголовок из 16 байтов.
     * @return соль в шестнадцатеричном виде, если заголовок начинается с "Salted__", иначе null.
     */
    public static String readSalt(byte[] header) {
        String result = null;
        byte magic[] = new byte[SALT_HEADER.length];
        byte salt[] = new byte[8];

        // Only a 16-byte header whose first 8 bytes read "Salted__" yields a salt, in upper case:
        // the header from buildSaltHeader("0a0b0c0d0e0f1011") returns "0A0B0C0D0E0F1011".
        if (header.length == 16) {

            System.arraycopy(header, 0, magic, 0, 8);
            System.arraycopy(header, 8, salt, 0, 8);
            if ("Salted__".equals(new String(magic))) {
                result = bytesToHex(salt);
            }
        }
        return result;
    }

    /** Создаёт новый 256-битный ключ и сохраняет его в настройках вместе с версией шифрования 3. */
    private static void generateAndStoreKey()
            throws NoSuchAlgorithmException {

        SharedPreferences.Editor versionEditor = SyncPrefs.getPrefs().edit();
        versionEditor.putInt("encryption_version_preference", 3);
        versionEditor.apply();
        SecureRandom random = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, random);
        // Stored as Base64, which getKeyMaterial decodes now that the version is above 2.
        String key = Base64.encodeToString(keyGenerator.generateKey().getEncoded(), 0);

        SharedPreferences.Editor keyEditor = SyncPrefs.getPrefs().edit();
        keyEditor.putString("Credentials2_preference", key);
        keyEditor.apply();
    }

    /**
     * @param hex строка в шестнадцатеричном виде.
     * @return массив байтов, полученный из {@code hex}.
     */
    public static byte[] hexToBytes(String hex) {

        // Two characters per byte; a trailing odd character is ignored, "ff" and "FF" both give
        // byte -1, and a non-hex pair throws NumberFormatException.
        int i = hex.length() / 2;
        byte[] bytes = new byte[i];

        int j = 0;

        while (true) {

            if (j >= i) {
                break;
            }

            int k = j * 2;
            String str = hex.substring(k, k + 2);
            bytes[j] = Integer.valueOf(str, 16).byteValue();
            j += 1;
        }

        return bytes;
    }

    /**
     * @param bytes массив байтов.
     * @return строку в шестнадцатеричном виде или пустую строку, если {@code bytes} == null.
     */
    public static String bytesToHex(byte[] bytes) {

        if (bytes == null) {
            return "";
        }

        StringBuffer buffer =  new StringBuffer(bytes.length * 2);

        for (int i = 0; ; i++) {

            if (i >= bytes.length) {
                return buffer.toString();
            }
            // The 0xF mask undoes sign extension: byte -91 (0xA5) >> 4 is -6, & 0xF is 10, giving
            // "A", then "5".
            buffer.append("0123456789ABCDEF".charAt(bytes[i] >> 4 & 0xF));
            buffer.append("0123456789ABCDEF".charAt(bytes[i] & 0xF));
        }
    }
}
