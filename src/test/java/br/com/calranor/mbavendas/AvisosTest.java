/*
 * Robolectric tests for the notices flow. AvisosService is started with the INICIALIZAR_SYNCAVISOS
 * intent, pulls notices from the local stub server into TAvisos and posts one notification whose
 * intent opens AvisosActivity. From that list, a long notice opens AvisosMensagemActivity. The
 * tests also pin how the last notice sync date in TConfiguracao moves: it is kept when the server
 * gives no answer and used as the lower bound of the next request.
 */
package br.com.calranor.mbavendas;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Date;
import java.util.List;

import br.com.calranor.mbavendas.Extras.Constantes;

import br.com.calranor.mbavendas.Objetos.Aviso;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Usuarios;
import br.com.calranor.mbavendas.RepositorioDB.TAvisos;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;
import br.com.calranor.mbavendas.Services.AvisosService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AvisosService as its alarm starts it, the notification, AvisosActivity and AvisosMensagemActivity. */
@RunWith(RobolectricTestRunner.class)
public class AvisosTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Builds the service with the start action and delivers one start command (flags 0, startId
     * 1); the results appear only later, so callers poll with Apoio.esperar or wait.
     */
    private void iniciarServico() throws Exception {
        Robolectric.buildService(AvisosService.class, new Intent("INICIALIZAR_SYNCAVISOS")).create().startCommand(0, 1);
    }

    @Test
    public void avisosNotificadosEAbertos() throws Exception {
        Apoio.prepararDemo(ctx);
        iniciarServico();
        // Waiting on the table first makes sure the download finished before the notification is
        // checked; the demo company and user 1 yield four notices.
        Apoio.esperar(() -> new TAvisos(ctx).listar(null).size() == 4);
        Apoio.esperar(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The saved intent of the notification's PendingIntent shows which screen a tap would
        // open.
        Intent abrir = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AvisosActivity.class.getName(), abrir.getComponent().getClassName());

        AvisosActivity lista = Robolectric.buildActivity(AvisosActivity.class, abrir).setup().get();
        ListView lv = lista.findViewById(R.id.avisos_listview);
        assertEquals(4, lv.getAdapter().getCount());
        // The test relies on item 2 being longer than 70 characters and item 0 being short: only
        // the long one starts a detail screen.
        Aviso longo = (Aviso) lv.getAdapter().getItem(2);
        assertTrue(longo.getMensagem().length() > 70);
        lv.performItemClick(null, 0, 0);   // a short notice opens nothing
        assertNull(shadowOf(lista).getNextStartedActivity());
        lv.performItemClick(null, 2, 2);
        Intent detalhe = shadowOf(lista).getNextStartedActivity();
        AvisosMensagemActivity tela = Robolectric.buildActivity(AvisosMensagemActivity.class, detalhe).setup().get();
        assertEquals(longo.getMensagem(), ((TextView) tela.findViewById(R.id.avisos_mensagem_tvMensagem)).getText().toString());
    }

    @Test
    public void semRespostaADataFicaESenhaComReservadosChega() throws Exception {   // company 777, user 10
        Apoio.servidor();
        Configuracao conf = new Configuracao();
        conf.setCod_emp("777");
        conf.setUrl("http://servidor.example/vendas");
        conf.setDbName("db_horizonte");
        conf.setDbUser("horizonte");
        conf.setDbPass("h0r1&z0nte+");
        conf.setLoja("1");
        TConfiguracao tConf = new TConfiguracao(ctx);
        tConf.inserir(conf);
        // A known sync date is stored first so the test can see that a request with no answer
        // leaves it untouched.
        tConf.atualizarSyncAviso("2024-05-01 00:00:00");
        Usuarios joao = new Usuarios(10, "João", "joao", "joao10", 0, "VEN");
        new TUsuarios(ctx).inserir(joao);
        new TUsuarios(ctx).login(joao);
        String porta = System.getProperty("http.proxyPort");
        // Opening and closing a ServerSocket on port 0 yields a port that was free and then has no
        // listener, so requests sent through the proxy fail to connect.
        try (ServerSocket livre = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(livre.getLocalPort())); // closed below: no answer
        }
        try {
            iniciarServico();
            // A fixed sleep is used instead of esperar because a failed request changes nothing
            // that could be polled.
            Thread.sleep(1000);
        } finally {
            // Restoring the port in finally keeps the other tests, which share this system
            // property, pointed at the stub server.
            System.setProperty("http.proxyPort", porta);
        }
        assertEquals("2024-05-01 00:00:00", tConf.buscar().getUltima_sync_aviso());
        iniciarServico();
        // With the proxy restored, the second start succeeds and stores user 10's single notice,
        // so the stored credentials, whose password holds & and +, reach the server intact.
        Apoio.esperar(() -> new TAvisos(ctx).listar(null).size() == 1);
        assertEquals("Boas-vindas", new TAvisos(ctx).listar(null).get(0).getAssunto());
    }

    @Test
    public void soOsAvisosDesdeAUltimaSincronizacao() throws Exception {
        Apoio.prepararDemo(ctx);
        TConfiguracao tConf = new TConfiguracao(ctx);
        tConf.atualizarSyncAviso("2024-05-01 00:00:00");
        iniciarServico();
        // A change of the stored date is the sign that the service finished this run.
        Apoio.esperar(() -> !"2024-05-01 00:00:00".equals(tConf.buscar().getUltima_sync_aviso()));
        List<Aviso> avisos = new TAvisos(ctx).listar(null);
        assertEquals(2, avisos.size());   // only user 1's notices after that date
        // Only the date part of the new sync value is compared with today's, so the check holds
        // whatever the time of the run.
        assertEquals("Tabela de preços", avisos.get(0).getAssunto());
        // the next start asks from now on
        assertEquals(Constantes.dataCompletaWebSQL.format(new Date()).substring(0, 10), tConf.buscar().getUltima_sync_aviso().substring(0, 10));
    }
}
