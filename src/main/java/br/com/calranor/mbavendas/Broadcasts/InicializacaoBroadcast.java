package br.com.calranor.mbavendas.Broadcasts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered alarms that fire roughly every minute and every three hours, both starting 60 s after
 * this broadcast arrives.
 */
public class InicializacaoBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Inicialização do serviço de sincronização 1 - a cada 1 minuto
        Intent servico = new Intent("INICIALIZAR_SYNCAVISOS");
        // Request codes 0 and 1 keep the two PendingIntents distinct. Reusing a code lets the
        // second alarm replace the first.
        PendingIntent p = PendingIntent.getService(context,0, servico, PendingIntent.FLAG_UPDATE_CURRENT);

        // Define o intervalo de execução (a cada 1 minuto - 60000)
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device. Setting an alarm with an equal PendingIntent replaces the
        // old one, so repeat broadcasts do not stack alarms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, 60000, p);

        // Inicialização do serviço de sincronização 2 - a cada 3 h
        Intent servico2 = new Intent("INICIALIZAR_SYNCGERAL");
        PendingIntent p2 = PendingIntent.getService(context,1, servico2, PendingIntent.FLAG_UPDATE_CURRENT);

        // Define o intervalo de execução
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, 10800000, p2);
    }
}
