package br.com.calranor.mbavendas.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.calranor.mbavendas.Extras.DetectaConexao;
import br.com.calranor.mbavendas.Extras.Sync;

public class SyncService extends Service {


    volatile boolean inProgress = false;
    DetectaConexao conexao;

    public SyncService() {
    }

    //o service sempre inicia na thread principal,
    //e se for demorar para executar, use uma thread,
    //pois pode atrapalhar as coisas na main thread
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(!inProgress){
            inProgress = true;
            new Thread(){
                @Override
                public void run() {
                    conexao = new DetectaConexao(getBaseContext());
                    if (conexao.conWifi()) {


                    Sync sync = new Sync(getBaseContext());
                    sync.syncAll();
                    }
                    inProgress = false;
                }
            }.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
