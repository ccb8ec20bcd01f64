/*
 * Lists clients from TClientes in an expandable list and filters them as the user picks a column
 * and types, or picks a route week value. The two spinners and the text watcher write the shared
 * filtro field (a SQL fragment ending in "like ") and the paramFiltro field, then call
 * filtrarLista, which queries again and replaces the adapter. onResume runs the last saved filter
 * again whenever the screen returns. A long press on a client opens a context menu that starts a
 * new order or the titles screen for the chosen group.
 */
package br.com.calranor.mbavendas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.calranor.mbavendas.Adapters.ClientesExpandableAdapter;
import br.com.calranor.mbavendas.Objetos.Clientes;
import br.com.calranor.mbavendas.Objetos.Pedidos;
import br.com.calranor.mbavendas.RepositorioDB.TClientes;

import java.util.List;

public class ClientesActivity extends AppCompatActivity {


    ExpandableListView explvClientes;
    Spinner spParamFiltro;
    Spinner spValorFiltro;
    EditText edtFiltroCli;
    TClientes tcli;
    List<Clientes> listHeader;
    /**
     * filtro and paramFiltro keep the current filter between calls so onResume can repeat the same
     * query; paramFiltro holds the bare value, and the % wildcards are added at each call site.
     */
    String filtro = null;
    String paramFiltro = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explv);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        tcli = new TClientes(this);

        spParamFiltro = findViewById(R.id.explv_spParamFiltro);
        spParamFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    // Position 4 of array_filtro_clientes filters by the cod_semana column: the
                    // text box is hidden, the value spinner is shown, and the query runs at once
                    // with the spinner's current selection.
                    case 4:
                        edtFiltroCli.setVisibility(View.GONE);
                        spValorFiltro.setVisibility(View.VISIBLE);
                        filtro = "cod_semana like ";
                        // Adds 1 to the zero-based position: position 1 gives paramFiltro "2" and
                        // the query argument "%2%".
                        paramFiltro = String.valueOf(spValorFiltro.getSelectedItemPosition() + 1);
                        filtrarLista(filtro, new String[]{"%" + paramFiltro + "%"});
                        break;
                    default:
                        edtFiltroCli.setVisibility(View.VISIBLE);
                        spValorFiltro.setVisibility(View.GONE);
                        // Writing back the same text fires onTextChanged, which reads
                        // spParamFiltro's new position to choose the column.
                        edtFiltroCli.setText(edtFiltroCli.getText()); // refiltra pela coluna escolhida
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spValorFiltro = findViewById(R.id.explv_spValFiltro);
        spValorFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each route choice replaces any text filter with the cod_semana filter, using the
                // same position-plus-one value as case 4 above.
                filtro = "cod_semana like ";
                paramFiltro = String.valueOf(position + 1);
                filtrarLista(filtro, new String[]{"%" + paramFiltro + "%"});
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edtFiltroCli = findViewById(R.id.explv_edtValFiltro);
        edtFiltroCli.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text clears both fields and queries with no filter;
                // otherwise the trimmed text is matched anywhere in the chosen column, e.g. "
                // silva " with position 1 queries "fantasia like " with "%silva%".
                if (!edtFiltroCli.getText().toString().trim().equals("")){
                    switch (spParamFiltro.getSelectedItemPosition()){
                        case 0:
                            filtro = "razao like ";
                            paramFiltro = edtFiltroCli.getText().toString().trim();
                            break;
                        case 1:
                            filtro = "fantasia like ";
                            paramFiltro = edtFiltroCli.getText().toString().trim();
                            break;
                        case 2:
                            filtro = "cpf_cnpj like ";
                            paramFiltro = edtFiltroCli.getText().toString().trim();
                            break;
                        case 3:
                            filtro = "cidade like ";
                            paramFiltro = edtFiltroCli.getText().toString().trim();
                            break;
                        default:
                            // Any other position, such as the route option, clears the filter here
                            // instead of applying the text to a column.
                            filtro = null;
                            paramFiltro = null;
                            filtrarLista(filtro, new String[]{paramFiltro});
                            return;
                    }
                    filtrarLista(filtro, new String[]{"%" + paramFiltro + "%"});
                }else{
                    filtro = null;
                    paramFiltro = null;
                    filtrarLista(filtro, new String[]{paramFiltro});

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        explvClientes = findViewById(R.id.explv_list);
        // Registering the list gives every long-pressed row the menu inflated in
        // onCreateContextMenu.
        registerForContextMenu(explvClientes);

        ArrayAdapter<CharSequence> spfiltro = ArrayAdapter.createFromResource(this, R.array.array_filtro_clientes, android.R.layout.simple_spinner_item);
        spfiltro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spParamFiltro.setAdapter(spfiltro);

        ArrayAdapter<CharSequence> spfiltrovalor = ArrayAdapter.createFromResource(this, R.array.array_filtro_clientes_rota, android.R.layout.simple_spinner_item);
        spfiltrovalor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spValorFiltro.setAdapter(spfiltrovalor);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the query with the last saved filter so the list reflects changes made in
        // screens opened from here.
        listHeader = tcli.listar(filtro, new String[]{"%" + paramFiltro + "%"});
        ClientesExpandableAdapter adapter = new ClientesExpandableAdapter(this, listHeader);
        explvClientes.setAdapter(adapter);
        explvClientes.setGroupIndicator(null);

        Toast.makeText(this, "Segure no cliente para mais opções.",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.menu_list_clientes, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        // The group index can address listHeader directly because onResume and filtrarLista each
        // assign listHeader and then build the adapter from that same list.
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);

        switch (item.getItemId()){
            case R.id.menu_list_cliente_novo_pedido:
                // A new order starts as a fresh Pedidos with the selected client set, passed under
                // the key "Pedido".
                Intent pedidoIntent = new Intent(this, PedidosFinalizacaoActivity.class);
                Clientes cliente = listHeader.get(groupPosition);
                Pedidos pedido = new Pedidos();
                pedido.setCliente(cliente);
                pedidoIntent.putExtra("Pedido", pedido);
                startActivity(pedidoIntent);
                break;
            case R.id.menu_list_cliente_titulos:
                Intent titulosIntent = new Intent(this, TitulosActivity.class);
                // The titles screen receives only the client's cpf_cnpj value.
                titulosIntent.putExtra("cpf_cnpj", listHeader.get(groupPosition).getCpf_cnpj());
                startActivity(titulosIntent);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Queries TClientes with the given SQL fragment and arguments, keeps the result in listHeader
     * for the context menu, and installs a new adapter; setGroupIndicator(null) removes the
     * default expand arrow.
     */
    public void filtrarLista(String filtro, String[] paramFiltro){
        listHeader = tcli.listar(filtro, paramFiltro);
        ClientesExpandableAdapter adapter = new ClientesExpandableAdapter(this, listHeader);
        explvClientes.setAdapter(adapter);
        explvClientes.setGroupIndicator(null);
    }

}
