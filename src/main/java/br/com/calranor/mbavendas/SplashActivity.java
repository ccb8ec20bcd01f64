/*
 * Shows a splash layout for up to five seconds, counting in 100 ms steps on a background thread. A
 * touch ends the wait early, and then LoginActivity is started and this screen closes.
 */
package br.com.calranor.mbavendas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import br.com.calranor.mbavendas.Extras.GerenciadorLog;

public class SplashActivity  extends Activity {
    /**
     * Volatile because onTouchEvent clears it on the UI thread while the splash thread reads it.
     */
    protected volatile boolean _active = true;
    protected int _splashTime = 5000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    while (_active && waited < _splashTime) {
                        sleep(100);
                        // After a touch the counter stops and the loop exits on its next check.
                        if (_active) {
                            waited += 100;
                        }
                    }
                }
                catch (InterruptedException e) {
                    GerenciadorLog log = new GerenciadorLog();
                    log.salvarArquivo(GerenciadorLog.ExceptionToString(e));
                }
                finally {
                    // Placed in finally, so the login screen opens after a full wait, a touch or
                    // an interruption.
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }
        };
        splashThread.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if(evt.getAction() == MotionEvent.ACTION_DOWN) {
            _active = false;
        }

        return true;
    }
}
