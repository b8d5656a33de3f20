/*
 * Starts the server once through Main.main on a daemon thread, then sends single
 * newline-terminated lines to localhost:5678 and reads one reply line per connection. The tests
 * pin down the reply for each leading command character.
 */
package com.company;

import static org.junit.Assert.assertEquals;

import java.net.Socket;
import java.util.Base64;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Thread server = new Thread(() -> {
            try {
                // Startup exceptions are swallowed, so a failed server shows up only as connection
                // errors in the tests.
                Main.main(null);
            } catch (Exception e) {
            }
        });
        server.setDaemon(true);
        server.start();
        // Gives the server time to bind; if it is not listening yet, the Socket constructor
        // throws.
        Thread.sleep(1000);
    }

    private static String send(String line) throws Exception {
        try (Socket socket = new Socket("localhost", 5678)) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write((line + "\n").getBytes());
            return new Scanner(socket.getInputStream()).nextLine();
        }
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    @Test
    public void decryptUndoesEncrypt() throws Exception {
        // The encrypt reply is Base64-encoded again before being sent with "2", so the server is
        // expected to strip one Base64 layer from the argument.
        assertEquals("hello", send("2" + base64(send("0hello"))));
        assertEquals("0", send("2" + base64("%")));
    }

    @Test
    public void verifyChecksTheSignature() throws Exception {
        // The argument to "3" is the signature, then the separator, then the message, all
        // Base64-encoded. The expected reply is "1" only when the message matches the signed text.
        String sign = send("1hello") + "java_rsa_division";
        assertEquals("1", send("3" + base64(sign + "hello")));
        assertEquals("0", send("3" + base64(sign + "other")));
        assertEquals("0", send("3"));
    }

    @Test
    public void otherFirstCharacters() throws Exception {
        assertEquals("0", send("5hello"));
        // The leading 'x' is expected to behave like encrypt, while '5' yields "0". An empty line
        // must round-trip to an empty reply.
        assertEquals("hello", send("2" + base64(send("xhello"))));
        assertEquals("", send("2" + base64(send(""))));
    }
}
