/*
 * Fetches new notices from a web endpoint, stores them locally and shows a notification for each
 * one. Each start spawns a worker thread unless inProgress already marks a running sync. The
 * thread opens the configuration, notice and user tables, checks for a connection and calls
 * executarSyncAvisos. That method posts the database credentials, the signed-in user code and the
 * last sync time to getAvisos.php through requisicaoHttp, parses the JSON reply into Aviso
 * objects, saves them and records a new sync time. inProgress is cleared when there is no
 * connection and at each return from executarSyncAvisos.
 */
package br.com.calranor.mbavendas.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import br.com.calranor.mbavendas.AvisosActivity;
import br.com.calranor.mbavendas.Extras.Constantes;
import br.com.calranor.mbavendas.Extras.DetectaConexao;
import br.com.calranor.mbavendas.Extras.GerenciadorLog;
import br.com.calranor.mbavendas.Extras.InputStreamtoString;
import br.com.calranor.mbavendas.Objetos.Aviso;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.R;
import br.com.calranor.mbavendas.RepositorioDB.TAvisos;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class AvisosService extends Service {


    TAvisos tAvisos;
    TUsuarios tUsuarios;
    TConfiguracao tConfig;
    DetectaConexao conexao;
    /**
     * Set on the main thread before the worker starts and cleared by the worker, so overlapping
     * runs are refused.
     */
    boolean inProgress;

    public AvisosService() {
    }

    //o service sempre inicia na thread principal,
    //e se for demorar para executar, use uma thread,
    //pois pode atrapalhar as coisas na main thread
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request that arrives while a sync is running is ignored, not queued.
        if (!inProgress) {
            inProgress = true;
            new Thread() {
                @Override
                public void run() {

                    // The table helpers are created inside the thread, so opening the database
                    // stays off the main thread; each run creates fresh ones.
                    tConfig = new TConfiguracao(getBaseContext());
                    tAvisos = new TAvisos(getBaseContext());
                    tUsuarios = new TUsuarios(getBaseContext());
                    conexao = new DetectaConexao(getBaseContext());
                    if (conexao.existeConexao())
                    executarSyncAvisos();
                    else
                    inProgress = false;

                }
            }.start();

        }
        // The base class value is returned; this class does not call stopSelf, so the service
        // stays started after a run.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a start-only service, so binding returns no interface.
        return null;
    }


    //metodo que irá sincronizar os avisos
    private void executarSyncAvisos() {

        //pegar configurações para executar sincronização
        Configuracao objConfig = tConfig.buscar();
        // This is -1 when there is not exactly one signed-in user, and that value is still sent as
        // user.
        int cod_user = tUsuarios.userLogado();

        //montar url para requisição web
        String url = objConfig.getUrl() + "/getAvisos.php";

        String ultimaSyncAviso = objConfig.getUltima_sync_aviso();

        // When no sync time is stored, this fixed earliest value is sent as ultima_data instead.
        if(ultimaSyncAviso==null || ultimaSyncAviso.equals(""))
            ultimaSyncAviso="0000/00/00 00:00:00";

        //montar parametros da requisição web
        String parametros = "dbName=" + Uri.encode(objConfig.getDbName()) +
                                "&dbUser=" + Uri.encode(objConfig.getDbUser()) +
                                "&dbPass=" + Uri.encode(objConfig.getDbPass()) +
                                "&user=" + cod_user +
                                "&ultima_data=" + Uri.encode(ultimaSyncAviso);



        List<Aviso> listAvisos = new ArrayList<>();

        try {


            // Every parameter value is URL-encoded with Uri.encode; requisicaoHttp returns null
            // for any status other than 200.
            String result = requisicaoHttp(url, parametros);

            // Both null and "vazio" skip parsing but still fall through to stamping a new sync
            // time below.
            if (result != null && !result.equals("vazio")) {

                try {
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each element is itself an array read by position: 0 remetente, 1 data, 2
                        // assunto, 3 mensagem; e.g. [["a","b","c","d"]] yields one Aviso with
                        // remetente "a" and mensagem "d".
                        JSONArray item = jsonArray.getJSONArray(i);
                        //Aviso: remetente, data, assunto, mensagem
                        Aviso objAviso = new Aviso();
                        objAviso.setRemetente(item.getString(0));
                        objAviso.setData(item.getString(1));
                        objAviso.setAssunto(item.getString(2));
                        objAviso.setMensagem(item.getString(3));

                        listAvisos.add(objAviso);

                    }

                } catch (Exception e) {
                    // Any parse error drops the whole batch; nothing has been inserted yet at this
                    // point.
                    new GerenciadorLog().salvarArquivo(GerenciadorLog.ExceptionToString(e));
                    // resposta invalida: a data da ultima sincronizacao fica, para buscar de novo
                    inProgress = false;
                    return;
                }

                if (listAvisos.size() > 0) {

                    // Rows are inserted only after the whole reply has parsed, so a malformed
                    // element leaves the table unchanged.
                    for (int i = 0; i < listAvisos.size(); i++) {
                        tAvisos.inserir(listAvisos.get(i));

                        criarNotificacao(getBaseContext(),"Você recebeu um novo Aviso!",listAvisos.get(i).getMensagem(), AvisosActivity.class);


                    }
                }

            }

        } catch (IOException e) {
            // sem resposta: a data da ultima sincronizacao fica, para buscar de novo
            inProgress = false;
            return;
        }

        // The current device time, formatted with Constantes.dataCompletaWebSQL, is stored; this
        // line runs only when the request did not throw and parsing did not fail.
        tConfig.atualizarSyncAviso(Constantes.dataCompletaWebSQL.format(new Date()));
        inProgress = false;
    }

    //metodo cria notificação através do Builder
    protected void criarNotificacao(Context c, CharSequence titulo, CharSequence mensagem, Class activity){


        NotificationCompat.Builder minhaNotificationBuilder = new NotificationCompat.Builder(c).setSmallIcon(R.mipmap.ic_logo)
                .setContentTitle(titulo)
                .setContentText(mensagem);
        // cria intent que será acionada ao selecionar a notificação
        Intent intentAvisos = new Intent(AvisosService.this, activity);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which opens the given activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentAvisos, PendingIntent.FLAG_UPDATE_CURRENT);
        minhaNotificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes each posted notice replace the one already shown, so after a batch
        // only the last notice stays visible.
        notificationManager.notify(1, minhaNotificationBuilder.build());
    }


    //método que envia requisicao http para o servidor e retorna a resposta
    protected String requisicaoHttp(String url, String parametros) throws IOException {
        URL objUrl;

        if (url.contains("http://") || url.contains("https://")) { //verifica se já tem o protocolo
            objUrl = new URL(url);
        } else {
            objUrl = new URL("http://" + url);
        }


        HttpURLConnection con = (HttpURLConnection) objUrl.openConnection();
        con.setRequestMethod("POST");
        con.setDoInput(true);
        con.setDoOutput(true);
        // Only the connect timeout is set, at 15000 ms.
        con.setConnectTimeout(15000);

        con.connect();
        //enviar os dados (parametros) post para o web service
        OutputStream os = con.getOutputStream();
        // The form body is sent as UTF-8 bytes, and the stream is closed before the status is
        // read.
        os.write(parametros.getBytes("UTF-8"));
        os.flush();
        os.close();

        // An IOException from any step here reaches executarSyncAvisos, which returns without
        // updating the sync time.
        int respCod = con.getResponseCode();
        if (respCod == HttpURLConnection.HTTP_OK) {
            // try-with-resources closes the input stream, and finally disconnects even if reading
            // throws.
            try (InputStream is = con.getInputStream()) {
                return new InputStreamtoString().toString(is);
            } finally {
                con.disconnect();
            }
        } else {
            con.disconnect();
            return null;
        }
    }
}
