package melvodor;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * Exemplo do lado de quem chama: cifra cada texto como uma trama e a entrega a MelvoDor.respuesta.
 */
public class Ejemplo {

    public static void main(String[] args) throws Exception {
        PublicKey publica = llavePublica();
        for (String texto : args) {
            System.out.println(MelvoDor.respuesta(trama(texto, publica)));
        }
    }

    /**
     * Metade pública da chave que MelvoDor.loadPrivateKey devolve.
     */
    public static PublicKey llavePublica() throws Exception {
        RSAPrivateCrtKey prik = (RSAPrivateCrtKey) MelvoDor.loadPrivateKey();
        return KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(prik.getModulus(), prik.getPublicExponent()));
    }

    /**
     * Monta a trama: hex(texto cifrado com AES) + "==" + hex(IV cifrado com RSA).
     */
    public static String trama(String texto, PublicKey publica) throws Exception {
        byte iv[] = new byte[16];
        new SecureRandom().nextBytes(iv);
        //A mesma frase de MelvoDor.decrypt
        byte[] key = MessageDigest.getInstance("SHA-256").digest("YOUR_KEY_HERE".getBytes(StandardCharsets.UTF_8));

        Cipher CipherAES = Cipher.getInstance("AES/CBC/PKCS5Padding");
        CipherAES.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        Cipher CipherRSA = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
        CipherRSA.init(Cipher.ENCRYPT_MODE, publica);

        return DatatypeConverter.printHexBinary(CipherAES.doFinal(texto.getBytes(StandardCharsets.UTF_8)))
                + "==" + DatatypeConverter.printHexBinary(CipherRSA.doFinal(iv));
    }
}
