/*
 * Reports network availability through ConnectivityManager: existeConexao checks the active
 * network, while conWifi checks the Wi-Fi network alone, whether or not it is the active one.
 */
package br.com.calranor.mbavendas.Extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DetectaConexao {

    private Context _context;

    public DetectaConexao(Context context){
        this._context = context;
    }

    public boolean existeConexao() {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network, as in airplane mode, means no connection.
            if (activeNetwork == null)
                return false;
            int tipo = activeNetwork.getType();
            // Only Wi-Fi and mobile count; any other active type, such as Ethernet, returns false
            // even when connected.
            if (tipo == ConnectivityManager.TYPE_WIFI || tipo == ConnectivityManager.TYPE_MOBILE)
                return activeNetwork.isConnected();
            return false;
        }
        return false;
    }

    public boolean conWifi(){
        ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifi.isConnected();
    }
}
