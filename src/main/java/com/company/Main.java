/*
 * Runs a single-threaded TCP server on port 5678 that reads one request line per connection,
 * replies with one line and closes the connection. The first character of the line selects an
 * Hcard_2 operation (encrypt, sign, decrypt or verify), which is given one of the two key file
 * paths.
 */
package com.company;

import Hcard.Hcard_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import java.util.Base64;

public class Main {

    public static void main(String[] args) throws IOException {
        String skPath="./Skey_RSA_priv.dat", pkPath="./Skey_RSA_pubkey.dat";
        Hcard_2 hcard = new Hcard_2();
        System.out.println("Server started !\n");
        ServerSocket server = new ServerSocket(5678);
        while(true){
            Socket client = server.accept();
            System.out.println("client coming!\n");
            PrintWriter printer = new PrintWriter(client.getOutputStream());
            BufferedReader reader  = new BufferedReader(new InputStreamReader(client.getInputStream()));
            System.out.println("get infomation  from "+ client.getInetAddress().toString());

            // Null if the client closes without sending a line; the substring below then throws,
            // so the request becomes an encrypt of an empty payload.
            String m = reader.readLine();
            int status;
            // the first character selects the operation; anything unparsable falls back to encrypt
            try
            {
                status = Integer.parseInt(m.substring(0,1));
            }
            catch (Exception e){
                status = 0;
            }
            // Drops the selector character: "1hello" gives status 1 and payload "hello", and
            // "xhello" still gives payload "hello".
            String realMsg = m == null || m.isEmpty() ? "" : m.substring(1);
            switch(status){
                case 0:
                    printer.println(hcard.encrypt(pkPath,realMsg));//加密的时候没有字节数组
                    break;
                case 1:
                    printer.println(hcard.sign(skPath,realMsg));
                    break;
                case 2:
                    // The MIME decoder accepts line breaks in the Base64 text, and the decoded
                    // bytes become text in the platform default charset.
                    byte[] msg = Base64.getMimeDecoder().decode(realMsg);//解密的时候注意转码
                    String rMsg = new String(msg);
                    printer.println(hcard.decrypt(skPath,rMsg));
                    break;
                case 3:
                    byte[] msg2 = Base64.getMimeDecoder().decode(realMsg);//验证的时候也注意转码
                    String rMsg2 = new String(msg2);
                    // For example, "abcjava_rsa_divisionXYZ" splits into "abc" and "XYZ", and
                    // verify receives "XYZ" before "abc".
                    String[] arrayMsg = rMsg2.split("java_rsa_division");
                    if(arrayMsg.length > 1 && hcard.verify(pkPath,arrayMsg[1],arrayMsg[0])){
                        printer.println("1");
                    }else{
                        printer.println("0");
                    }break;
                // Selector digits 4 to 9 end up here.
                default:
                    printer.println("0");
            }
            // Flush before closing so the reply is sent before the next client is accepted.
            printer.flush();
            printer.close();
            client.close();
            System.out.println("client leaving!\n");
        }
    }
}
