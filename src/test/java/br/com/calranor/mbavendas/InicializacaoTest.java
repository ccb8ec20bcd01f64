/*
 * Robolectric tests of two things: the alarms set at boot, and the rule that SyncService only
 * receives data on Wi-Fi. The boot test broadcasts BOOT_COMPLETED, then resolves each scheduled
 * alarm's saved intent through the package manager to the service it targets and pairs that
 * service with the alarm's repeat interval. The Wi-Fi test loads demo data and empties the synced
 * tables. It then starts SyncService twice, once before and once after a connected Wi-Fi network
 * is registered, and reads row counts through contagens to tell whether anything arrived.
 */
package br.com.calranor.mbavendas;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Services.AvisosService;
import br.com.calranor.mbavendas.Services.SyncService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Boot sets both alarms, whose intents reach the manifest's services; SyncService receives everything on Wi-Fi only. */
@RunWith(RobolectricTestRunner.class)
public class InicializacaoTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void bootAgendaOsDoisServicos() throws Exception {
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Apoio.esperar(() -> true);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarmes = shadowOf(am).getScheduledAlarms();
        List<String> servicos = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarmes) {
            Intent it = shadowOf(a.operation).getSavedIntent();
            // r.get(0) throws if no manifest service matches the intent, so this loop also checks
            // that every alarm points at a declared service.
            List<ResolveInfo> r = ctx.getPackageManager().queryIntentServices(it, 0);
            servicos.add(r.get(0).serviceInfo.name + " " + a.getIntervalMs());
        }
        // Sorting makes the comparison independent of the order in which the alarms were
        // registered; AvisosService sorts before SyncService by class name.
        java.util.Collections.sort(servicos);
        // Intervals are in milliseconds: 60000 is one minute for AvisosService, and 10800000 is
        // three hours for SyncService.
        assertEquals("[" + AvisosService.class.getName() + " 60000, " + SyncService.class.getName() + " 10800000]", servicos.toString());
    }

    /**
     * The order is fixed, so each position in the expected count strings below refers to the table
     * at the same position here.
     */
    private static final String[] TABELAS = {"CLIENTES", "PRODUTO", "ESTOQUE", "PRECO", "SECAO", "GRUPO", "SUBGRUPO", "MEIOPAG", "PLANOPAG", "TITULOS"};

    /**
     * Joins one queryNumEntries result per table with single spaces, for example "0 0 0 0 0 0 0 0
     * 0 0" when all ten tables are empty.
     */
    private String contagens() {
        StringBuilder sb = new StringBuilder();
        for (String t : TABELAS) sb.append(DatabaseUtils.queryNumEntries(new DBCore(ctx).getReadableDatabase(), t)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void syncServiceSoComWifi() throws Exception {
        Apoio.prepararDemo(ctx);
        // Emptying every table first means any nonzero count afterwards can only have come from
        // the sync.
        for (String t : TABELAS) new DBCore(ctx).getWritableDatabase().delete(t, null, null);
        Robolectric.buildService(SyncService.class, new Intent("INICIALIZAR_SYNCGERAL")).create().startCommand(0, 1);
        Thread.sleep(1000);   // mobile network only: nothing received
        assertEquals("0 0 0 0 0 0 0 0 0 0", contagens());
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected Wi-Fi network in the shadow ConnectivityManager, so the second
        // start of the service sees Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(SyncService.class, new Intent("INICIALIZAR_SYNCGERAL")).create().startCommand(0, 1);
        // The condition holds once the counts reach the demo sizes in table order, for example 4
        // rows in CLIENTES and 6 in PRODUTO.
        Apoio.esperar(() -> contagens().equals("4 6 8 6 2 3 4 3 3 4"));
    }
}
