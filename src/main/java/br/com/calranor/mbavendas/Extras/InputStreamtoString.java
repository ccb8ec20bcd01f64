/*
 * Reads a stream to its end in 1024-byte chunks and decodes it with the platform default charset.
 * On any error it logs through GerenciadorLog and returns null. The stream is not closed here.
 */
package br.com.calranor.mbavendas.Extras;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class InputStreamtoString {

    public String toString(InputStream in) {
        try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            return new String(bos.toByteArray());
        } catch (Exception e) {
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
        }
        return null;

    }
}
