package br.com.calranor.mbavendas.Extras;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Error log kept on the device, next to the PALMPC/PCPALM exchange files: each message is appended
 * with a timestamp to Download/MBAVendas_log.txt on the external storage. Writing the log never
 * throws; if the file can't be written the message is lost.
 */
public class GerenciadorLog {

    private static final String PASTA = "Download";
    private static final String ARQUIVO = "MBAVendas_log.txt";

    /**
     * Appends "[dd/MM/yyyy HH:mm:ss] mensagem" and a line break to the log file, creating the
     * folder and the file when missing. Calls from different threads don't interleave.
     */
    public void salvarArquivo(String mensagem) {
        // A new format per call: SimpleDateFormat is not thread-safe and logs come from
        // AsyncTasks, services and the main thread.
        String dataHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        String linha = "[" + dataHora + "] " + mensagem + "\n";

        synchronized (GerenciadorLog.class) {
            Writer writer = null;
            try {
                File pasta = new File(Environment.getExternalStorageDirectory(), PASTA);
                if (!pasta.exists()) {
                    pasta.mkdirs();
                }
                writer = new OutputStreamWriter(new FileOutputStream(new File(pasta, ARQUIVO), true), "UTF-8");
                writer.write(linha);
                writer.flush();
            } catch (Exception e) {
                // Logging must not break the caller, which is usually already handling an error.
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        // Nothing else to do with a log that can't be closed.
                    }
                }
            }
        }
    }

    /**
     * Full stack trace of the exception, causes included, as printStackTrace would print it.
     */
    public static String ExceptionToString(Exception e) {
        if (e == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
