/*
 * Lists clients that have titles, each expandable into those titles with total and overdue sums.
 * The shared param and valor pair is a column with its operator and the value bound to it. It is
 * set first from an optional cpf_cnpj extra, then from typed text or a week spinner, and each
 * change calls atualizarView. atualizarView loads the filtered clients and all titles of the
 * configured store. clitoCliTitulos joins them by cpf_cnpj before a fresh adapter is bound.
 */
package br.com.calranor.mbavendas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import br.com.calranor.mbavendas.Adapters.TitulosExpandableAdapter;
import br.com.calranor.mbavendas.Objetos.Clientes;
import br.com.calranor.mbavendas.Objetos.ClientesTitulos;
import br.com.calranor.mbavendas.Objetos.Titulos;
import br.com.calranor.mbavendas.RepositorioDB.TClientes;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TTitulos;

import java.util.ArrayList;
import java.util.List;

public class TitulosActivity extends AppCompatActivity {
    ExpandableListView explvTitulos;
    EditText edtValorFiltro;
    Spinner spParamFiltro;
    Spinner spValorFiltro;
    TClientes tClientes;
    TTitulos tTitulos;
    TConfiguracao tConf;
    String param = null;
    String valor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explv);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        tTitulos = new TTitulos(TitulosActivity.this);
        tClientes = new TClientes(TitulosActivity.this);
        tConf = new TConfiguracao(TitulosActivity.this);

        // An incoming cpf_cnpj extra starts the screen filtered on that exact document. Without it
        // the list is unfiltered.
        Intent it = getIntent();
        if (it != null) {
            Bundle params = it.getExtras();
            if (params != null) {
                valor = (String) params.getSerializable("cpf_cnpj");
                if (valor != null) {
                    param = "cpf_cnpj = ";
                }
            }
        }

        spValorFiltro = findViewById(R.id.explv_spValFiltro);
        spParamFiltro = findViewById(R.id.explv_spParamFiltro);
        spParamFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 only show the text field and leave param and valor as they
                // were. An incoming cpf_cnpj filter therefore stays until text is typed.
                if (position != 4) {
                    edtValorFiltro.setVisibility(View.VISIBLE);
                    spValorFiltro.setVisibility(View.GONE);
                } else {
                    edtValorFiltro.setVisibility(View.GONE);
                    spValorFiltro.setVisibility(View.VISIBLE);
                    // the week already shown filters now, even when its selection doesn't change
                    param = "cod_semana like ";
                    valor = "%" + (spValorFiltro.getSelectedItemPosition() + 1) + "%";
                    atualizarView();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spValorFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                param = "cod_semana like ";
                // The week number is the position plus one, wrapped in wildcards. For example, the
                // second entry, position 1, gives %2%.
                valor = "%" + (position + 1) + "%";
                atualizarView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edtValorFiltro = findViewById(R.id.explv_edtValFiltro);
        edtValorFiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank text clears the filter. Otherwise the trimmed text is wrapped in wildcards
                // against the column chosen by the kind spinner, so " Silva " becomes %Silva%.
                if (!edtValorFiltro.getText().toString().trim().equals("")) {
                    switch (spParamFiltro.getSelectedItemPosition()) {
                        case 0:
                            param = "razao like ";
                            valor = "%" + edtValorFiltro.getText().toString().trim() + "%";
                            break;
                        case 1:
                            param = "fantasia like ";
                            valor = "%" + edtValorFiltro.getText().toString().trim() + "%";
                            break;
                        case 2:
                            param = "cpf_cnpj like ";
                            valor = "%" + edtValorFiltro.getText().toString().trim() + "%";
                            break;
                        case 3:
                            param = "cidade like ";
                            valor = "%" + edtValorFiltro.getText().toString().trim() + "%";
                            break;
                        default:
                            param = null;
                            valor = null;
                            break;
                    }
                } else {
                    param = null;
                    valor = null;
                }
                atualizarView();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        explvTitulos = findViewById(R.id.explv_list);

        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(this, R.array.array_filtro_clientes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinners get their adapters last, after explvTitulos is found, because their
        // listeners call atualizarView, which uses it.
        spParamFiltro.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapter2 =
                ArrayAdapter.createFromResource(this, R.array.array_filtro_clientes_rota, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spValorFiltro.setAdapter(adapter2);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate loads nothing, so the first list appears here, with any incoming cpf_cnpj
        // filter applied.
        atualizarView();
    }

    /**
     * Pairs each client with the titles whose cpf_cnpj equals its own, checking every title for
     * every client, and keeps the clients' order. pendente sums the valor of all matching titles,
     * and atrasado sums only those with dias_atraso above 0. Titles of 100 with 0 days and 50 with
     * 3 days give 150 and 50. Clients whose pendente is not above 0, including those without
     * titles, are dropped.
     */
    public List<ClientesTitulos> clitoCliTitulos(List<Clientes> listaClientes, List<Titulos> listaTitulos) {
        List<ClientesTitulos> list = new ArrayList<>();

        /* MONTA UMA LISTA FILTRADA COM APENAS OS CLIENTES QUE POSSUEM TITULOS ASSOCIADOS */
        double pendente;
        double atrasado;
        for (int i = 0; i < listaClientes.size(); i++) {
            pendente = 0.0;
            atrasado = 0.0;
            ClientesTitulos cliTitulos = new ClientesTitulos();
            cliTitulos.setCpf_cnpj(listaClientes.get(i).getCpf_cnpj());
            cliTitulos.setRazao(listaClientes.get(i).getRazao_social());
            for (int j = 0; j < listaTitulos.size(); j++) {
                if (listaTitulos.get(j).getCpf_cnpj().equals(listaClientes.get(i).getCpf_cnpj())) {
                    cliTitulos.addTitulos(listaTitulos.get(j));
                    pendente += listaTitulos.get(j).getValor();
                    if (listaTitulos.get(j).getDias_atraso() > 0) {
                        atrasado += listaTitulos.get(j).getValor();
                    }
                }
            }
            cliTitulos.setTotalPendente(pendente);
            cliTitulos.setTotalAtrazado(atrasado);

            if (pendente > 0) {
                list.add(cliTitulos);
            }
        }

        return list;
    }

    private void atualizarView() {
        // Only the clients are filtered. Titles are all those of the configured store, requested
        // with a null filter and null arguments.
        List<ClientesTitulos> listCliTitulos = clitoCliTitulos(tClientes.listar(param, new String[]{valor}), tTitulos.listar(null, null, tConf.buscar().getLoja()));

        explvTitulos.setAdapter(new TitulosExpandableAdapter(TitulosActivity.this, listCliTitulos));
        explvTitulos.setGroupIndicator(null);
    }
}
