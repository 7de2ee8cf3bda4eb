/*
 * Checks that MelvoDor.respuesta recovers text framed by Ejemplo.trama, that loadPrivateKey
 * returns an RSA key, and that respuesta answers "error" when a frame is malformed or its IV was
 * encrypted under another RSA key.
 */
package melvodor;

import static org.junit.Assert.assertEquals;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;

import org.junit.Test;

public class MelvoDorTest {

    @Test
    public void respuestaDecifraAsTramas() throws Exception {
        // Longer than 16 bytes, so the AES ciphertext spans several CBC blocks.
        String texto = "Olá, señor: a trama é mais longa que um bloco AES";
        assertEquals(texto, MelvoDor.respuesta(Ejemplo.trama(texto, Ejemplo.llavePublica())));
    }

    @Test
    public void loadPrivateKeyCarregaChaveRSA() {
        PrivateKey key = MelvoDor.loadPrivateKey();
        assertEquals("RSA", key.getAlgorithm());
    }

    @Test
    public void respuestaDevolveErrorEmFalha() throws Exception {
        // Keeps a valid RSA-encrypted IV, so only the non-hex "zzzz" half is bad.
        String iv = Ejemplo.trama("hola", Ejemplo.llavePublica()).split("==")[1];
        assertEquals("error", MelvoDor.respuesta("zzzz==" + iv));

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        // The IV is encrypted under a freshly generated key pair, not the loadPrivateKey one.
        assertEquals("error", MelvoDor.respuesta(Ejemplo.trama("hola", gen.generateKeyPair().getPublic())));
    }
}
