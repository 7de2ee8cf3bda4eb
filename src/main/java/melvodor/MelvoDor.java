/*
 * Decrypts a frame of the form ciphertextHex==ivHex. The IV part is hex-decoded and decrypted with
 * RSA-OAEP, using a PKCS#8 private key read from a classpath resource. The ciphertext is then
 * hex-decoded and decrypted with AES/CBC, using a key derived by SHA-256 from a fixed passphrase.
 * respuesta is the public entry point: it calls decrypt, logs any exception and returns "error"
 * instead. The private key is reloaded on every decrypt call.
 */
package melvodor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * Decifra tramas cifradas com AES/CBC cujo IV vem cifrado com RSA.
 */
public class MelvoDor {

    private static SecretKeySpec AES;

    /**
     * Decifra a cadena recebida; devolve "error" em caso de falha.
     */
    public static String respuesta(String cadena) {
        try {

            return decrypt(cadena);
        } catch (Exception ex) {
            Logger.getLogger(MelvoDor.class.getName()).log(Level.SEVERE, ex.getMessage());
            return "error";
        }
    }

    /**
     * Carrega a chave privada RSA (PKCS#8) do recurso "private.key".
     */
    public static PrivateKey loadPrivateKey() {
        PrivateKey key = null;
        InputStream in = MelvoDor.class.getResourceAsStream("private.key");
        try {
            // Class.getResourceAsStream resolves a bare name relative to the melvodor package, so
            // the class loader is tried next to find the file at the classpath root.
            if (in == null) {
                in = MelvoDor.class.getClassLoader().getResourceAsStream("private.key");
            }
            if (in == null) {
                throw new IOException("No se encontro el recurso private.key");
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[16384];
            int nRead;
            // Copies the stream in 16 KB chunks until read returns -1, so a key file of any length
            // is read whole.
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                bos.write(data, 0, nRead);
            }
            bos.flush();
            byte[] encodedKey = bos.toByteArray();
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            KeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
            key = keyFactory.generatePrivate(keySpec);
            in.close();
        } catch (IOException | NoSuchAlgorithmException | InvalidKeySpecException ex) {
            // Failures are only logged, so the caller receives null instead of an exception.
            Logger.getLogger(MelvoDor.class.getName()).log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(MelvoDor.class.getName()).log(Level.SEVERE, ex.getMessage());
            }
        }
        return key;
    }

    private static String decrypt(String trama) throws NoSuchAlgorithmException, NoSuchPaddingException, Exception {

        Cipher CipherRSA = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
        Cipher CipherAES = Cipher.getInstance("AES/CBC/PKCS5Padding");

        //Declaracion del IV
        /*
        Con el IV aleatorio
         */
        SecureRandom randomSecureRandom = new SecureRandom();
        // "A1B2==C3D4" splits into ["A1B2", "C3D4"]. "A1B2==" yields only ["A1B2"] because split
        // drops trailing empty strings, so it reaches the "Trama sin IV" branch.
        String Cadena[] = trama.split("==");
        PrivateKey prik = loadPrivateKey();

        CipherRSA.init(Cipher.DECRYPT_MODE, prik);
        byte iv[] = new byte[CipherAES.getBlockSize()];
        randomSecureRandom.nextBytes(iv);

        if (Cadena.length == 2) {
            // The RSA-decrypted IV must be exactly 16 bytes, or CipherAES.init throws.
            iv = CipherRSA.doFinal(DatatypeConverter.parseHexBinary(Cadena[1]));
        } else {
            throw new IllegalArgumentException("Trama sin IV");
        }
        String passphrase = "YOUR_KEY_HERE";
        //Generacion de llave AES
        byte[] key = (passphrase.getBytes("UTF-8"));
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // SHA-256 always yields 32 bytes, so the result is an AES-256 key.
        key = sha.digest(key);
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        IvParameterSpec cIv
                = new IvParameterSpec(iv);

        CipherAES.init(Cipher.DECRYPT_MODE, secretKey, cIv);
        // If the padding is invalid, doFinal throws BadPaddingException, which respuesta turns
        // into "error".
        byte[] text = CipherAES.doFinal(DatatypeConverter.parseHexBinary(Cadena[0]));

        return new String(text, Charset.forName("UTF-8"));
    }

}
