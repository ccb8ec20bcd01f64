/*
 * Displays one notice in full, read from the serializable "aviso" extra that AvisosActivity puts
 * on its intent. The date is reformatted as in the list, and the subject also becomes the window
 * title. The activity closes itself when the intent carries no extras.
 */
package br.com.calranor.mbavendas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import br.com.calranor.mbavendas.Extras.Constantes;
import br.com.calranor.mbavendas.Extras.GerenciadorLog;
import br.com.calranor.mbavendas.Objetos.Aviso;

import java.text.ParseException;

public class AvisosMensagemActivity extends AppCompatActivity {

    Aviso aviso;

    TextView tvData;
    TextView tvRemetente;
    TextView tvAssunto;
    TextView tvMensagem;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avisos_mensagem);

        tvData = findViewById(R.id.avisos_mensagem_tvData);
        tvRemetente = findViewById(R.id.avisos_mensagem_tvRemetente);
        tvAssunto = findViewById(R.id.avisos_mensagem_tvAssunto);
        tvMensagem = findViewById(R.id.avisos_mensagem_tvMensagem);

        Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                // The cast expects the value stored under the key "aviso" to be an Aviso, and
                // every field read below depends on it.
                aviso = (Aviso)bundle.getSerializable("aviso");
                try {
                    // On a ParseException the unformatted date string is shown and the exception
                    // is logged through GerenciadorLog, so a bad date does not stop the other
                    // fields from being filled.
                    tvData.setText(Constantes.dataShow.format(Constantes.dataCompletaWebSQL.parse(aviso.getData())));
                }catch (ParseException ex){
                    tvData.setText(aviso.getData());
                    new GerenciadorLog().salvarArquivo(GerenciadorLog.ExceptionToString(ex));
                }
                tvRemetente.setText(aviso.getRemetente());
                tvAssunto.setText(aviso.getAssunto());
                setTitle(aviso.getAssunto());
                tvMensagem.setText(aviso.getMensagem());
            }else{
                finish();
            }
        }


    }
}
