/*
 * Looks up a license key for a customer code on a fixed remote endpoint and saves the answer into
 * the local configuration. consultar shows a progress dialog, then a background thread posts
 * codCli, parses the reply as a JSON array and passes its first two strings to
 * TConfiguracao.atualizarChave. The dialog is dismissed on both success and failure.
 */
package br.com.calranor.mbavendas.Extras;

import android.app.ProgressDialog;
import android.content.Context;

import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class VerificacaoChave {
    ProgressDialog progressDialog;
    Context ctx;
    TConfiguracao tConfig;

    public VerificacaoChave(Context ctx) {
        this.ctx = ctx;
        tConfig = new TConfiguracao(ctx);
    }

    /**
     * Returns as soon as the thread starts, so the caller gets no result and has to read the
     * stored configuration later to see whether the key changed. A failed lookup is only logged
     * and leaves the configuration untouched.
     */
    public void consultar(final String codCli){
        //Inicializando diálogo de progresso
        progressDialog = ProgressDialog.show(ctx,
                "Aguarde",
                "Verificando chave...",
                true);

        //Iniciando Thread
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    //CONFIGURAÇÃO INICIAL DA CONEXÃO
                    URL url = new URL("http://www.licencas.example/app/getChave.php");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.connect();

                    //ENVIA CÓDIGO DO CLIENTE
                    String post = "codCli="+codCli;
                    OutputStream os = connection.getOutputStream();
                    os.write(post.getBytes("UTF-8"));
                    os.flush();
                    os.close();

                    // The status code is not checked, but an error status makes getInputStream
                    // throw, which sends control to the catch block.
                    InputStream is = connection.getInputStream();
                    InputStreamtoString isToString = new InputStreamtoString();
                    String json = isToString.toString(is);

                    if(json != null){
                        JSONArray jArray = new JSONArray(json);

                        // The reply must hold at least two elements; with fewer, getString throws
                        // and the key is not updated.
                        tConfig.atualizarChave(jArray.getString(0), jArray.getString(1));
                    }

                    progressDialog.dismiss();
                }catch (Exception e){
                    progressDialog.dismiss();
                    GerenciadorLog gLog = new GerenciadorLog();
                    gLog.salvarArquivo(e.getMessage()+"/n "+e.getLocalizedMessage());
                }
            }
        });

        th.start();
    }
}
