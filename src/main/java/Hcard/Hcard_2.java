/*
 * Wraps RSA encryption and SHA256withRSA signing around key files, returning Base64 text. Every
 * call reads its key afresh from the given path: a public key as X.509 DER bytes for encrypt and
 * verify, a private key as PKCS#8 DER bytes for decrypt and sign. Any failure is turned into "0"
 * or false instead of an exception.
 */
package Hcard;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class Hcard_2 {

    public String encrypt(String pkPath, String msg) {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(pkPath));
            // The message is converted with the platform default charset, and decrypt rebuilds it
            // the same way, so round trips need matching defaults. RSA limits the plaintext length
            // by key size, so overlong input fails here.
            return Base64.getEncoder().encodeToString(cipher.doFinal(msg.getBytes()));
        } catch (Exception e) {
            // Base64 output always has a length that is a multiple of four, so "0" cannot be
            // mistaken for a real ciphertext.
            return "0";
        }
    }

    public String sign(String skPath, String msg) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey(skPath));
            signature.update(msg.getBytes());
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            return "0";
        }
    }

    public String decrypt(String skPath, String msg) {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, privateKey(skPath));
            return new String(cipher.doFinal(Base64.getDecoder().decode(msg)));
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Returns false both for a mismatching signature and for errors such as unreadable keys or
     * malformed Base64.
     */
    public boolean verify(String pkPath, String msg, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey(pkPath));
            signature.update(msg.getBytes());
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The file must hold raw DER bytes; PEM text makes generatePublic throw.
     */
    private PublicKey publicKey(String pkPath) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Files.readAllBytes(Path.of(pkPath))));
    }

    private PrivateKey privateKey(String skPath) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Path.of(skPath))));
    }
}
