/*
 * Shows the stored notices in a list and opens a full-message screen for long ones. The list is
 * reloaded from TAvisos in onResume each time the screen comes to the front. That same list backs
 * both the adapter and the click handler, so a row position points to the same notice in each. The
 * inner adapter builds one row per notice, reformatting its date and shortening messages over 70
 * characters, and only those long notices start AvisosMensagemActivity when clicked.
 */
package br.com.calranor.mbavendas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.calranor.mbavendas.Extras.Constantes;
import br.com.calranor.mbavendas.Extras.GerenciadorLog;
import br.com.calranor.mbavendas.Objetos.Aviso;
import br.com.calranor.mbavendas.RepositorioDB.TAvisos;

import java.text.ParseException;
import java.util.List;

public class AvisosActivity extends AppCompatActivity {


    TAvisos tAvisos;
    List<Aviso> avisoList;
    ListView lvAvisos;
    AvisosAdapter avisosAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avisos);

        tAvisos = new TAvisos(this);

        lvAvisos = findViewById(R.id.avisos_listview);

        lvAvisos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same 70-character limit as the adapter, so only rows whose tvLeiaMais
                // is visible react to a click; shorter messages are already shown whole in the
                // row.
                if (AvisosActivity.this.avisoList.get(position).getMensagem().length() > 70){
                    Intent mensagemIntent = new Intent(AvisosActivity.this, AvisosMensagemActivity.class);
                    mensagemIntent.putExtra("aviso", AvisosActivity.this.avisoList.get(position));
                    AvisosActivity.this.startActivity(mensagemIntent);
                }

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate keeps the list current after returning from the
        // message screen; avisoList must be set here because the click listener indexes it.
        avisoList = tAvisos.listar(null);
        avisosAdapter = new AvisosAdapter(this, R.layout.list_view_avisos, avisoList);
        lvAvisos.setAdapter(avisosAdapter);
    }



    /**
     * Every getView call inflates a new row, and the TextView fields are overwritten each time, so
     * they only refer to the last row built.
     */
    class AvisosAdapter extends ArrayAdapter<Aviso> {

        List<Aviso> arr;
        Context ctx;
        TextView tvData;
        TextView tvRemetente;
        TextView tvAssunto;
        TextView tvMensagem;
        TextView tvLeiaMais;

        public AvisosAdapter(Context context, int resource, List<Aviso> objects){
            super(context, resource, objects);
            arr = objects;
            ctx = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = AvisosActivity.this.getLayoutInflater();
            View view = inflater.inflate(R.layout.list_view_avisos, parent, false);

            tvData = view.findViewById(R.id.list_view_avisos_tvData);
            tvRemetente = view.findViewById(R.id.list_view_avisos_tvRemetente);
            tvAssunto = view.findViewById(R.id.list_view_avisos_tvAssunto);
            tvMensagem = view.findViewById(R.id.list_view_avisos_tvMensagem);
            tvLeiaMais = view.findViewById(R.id.list_view_avisos_tvLeiaMais);

            try {
                // Parses the stored date with the dataCompletaWebSQL pattern and prints it with
                // dataShow; if parsing fails, the raw string is shown instead and the exception
                // text goes to the log file.
                tvData.setText(Constantes.dataShow.format(Constantes.dataCompletaWebSQL.parse(arr.get(position).getData())));
            }catch (ParseException ex){
                tvData.setText(arr.get(position).getData());
                new GerenciadorLog().salvarArquivo(GerenciadorLog.ExceptionToString(ex));
            }
            tvRemetente.setText(arr.get(position).getRemetente());
            tvAssunto.setText(arr.get(position).getAssunto());
            // Example: a 100-character message shows its first 66 characters plus "...", 69 in
            // all, while a message of exactly 70 characters is shown whole.
            if (arr.get(position).getMensagem().length() > 70) {
                tvMensagem.setText(arr.get(position).getMensagem().substring(0, 66) + "...");
            }else{
                tvMensagem.setText(arr.get(position).getMensagem());
            }

            if (arr.get(position).getMensagem().length() > 70){
                tvLeiaMais.setVisibility(View.VISIBLE);
            }else{
                tvLeiaMais.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
