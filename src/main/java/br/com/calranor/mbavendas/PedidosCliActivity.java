/*
 * Customer picker for starting a new order. Customers from TClientes are shown in an expandable
 * list and filtered by a field spinner. A text box feeds the filter for most fields, and for the
 * route option a second spinner replaces it, its position+1 being matched against cod_semana. Both
 * paths store the current clause and value in filtro and paramFiltro, and filtrarLista reloads the
 * list with them. onResume rebuilds the list from the same fields. A long press on a customer asks
 * for confirmation, then opens PedidosFinalizacaoActivity with a new Pedidos carrying that
 * customer.
 */
package br.com.calranor.mbavendas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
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

public class PedidosCliActivity extends AppCompatActivity {

    ExpandableListView explvClientes;
    /**
     * Backs the current adapter and is indexed by the long-press handler, so it is always replaced
     * together with the adapter.
     */
    List<Clientes> listHeader;

    Clientes cliente;
    TClientes tcli;

    EditText edtFiltroCli;
    Spinner spParamFiltro, spValorFiltro;

    /**
     * filtro holds a column clause ending in "like " and paramFiltro the raw value, without %
     * wildcards; null in both means no filter.
     */
    String filtro = null,
            paramFiltro = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explv);

        //Fecha teclado virtual ao abrir a Activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        tcli = new TClientes(this);

        spParamFiltro = findViewById(R.id.explv_spParamFiltro);
        // Position 4 is the route option: it hides the text box and shows the value spinner, while
        // every other position does the reverse. The listener uses edtFiltroCli and spValorFiltro,
        // which are assigned below before this spinner gets its adapter, so neither is null when a
        // selection arrives.
        spParamFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 4){
                    edtFiltroCli.setVisibility(View.GONE);
                    spValorFiltro.setVisibility(View.VISIBLE);
                }else {
                    edtFiltroCli.setVisibility(View.VISIBLE);
                    spValorFiltro.setVisibility(View.GONE);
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
                // Position 0 searches cod_semana like "%1%", position 1 searches "%2%", and so on.
                filtro = "cod_semana like ";
                paramFiltro = String.valueOf(position + 1);
                filtrarLista(filtro, new String[]{"%"+paramFiltro+"%"});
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
                // Text that is blank after trimming clears the filter. Positions 0–3 map to the
                // razao, fantasia, cpf_cnpj and cidade columns; for example, typing "ana" with
                // position 1 searches fantasia like "%ana%".
                if (!edtFiltroCli.getText().toString().trim().equals("")) {
                    switch (spParamFiltro.getSelectedItemPosition()) {
                        case 0:
                            filtro = "razao like ";
                            paramFiltro = edtFiltroCli.getText().toString().trim();
                            filtrarLista(filtro, new String[]{"%"+paramFiltro+"%"});
                            break;
                        case 1:
                            filtro = "fantasia like ";
                            paramFiltro = edtFiltroCli.getText().toString().trim();
                            filtrarLista(filtro, new String[]{"%"+paramFiltro+"%"});
                            break;
                        case 2:
                            filtro = "cpf_cnpj like ";
                            paramFiltro = edtFiltroCli.getText().toString().trim();
                            filtrarLista(filtro, new String[]{"%"+paramFiltro+"%"});
                            break;
                        case 3:
                            filtro = "cidade like ";
                            paramFiltro = edtFiltroCli.getText().toString().trim();
                            filtrarLista(filtro, new String[]{"%"+paramFiltro+"%"});
                            break;
                        // Any other position, such as the route option while its text box is
                        // hidden, clears the filter.
                        default:
                            filtro = null;
                            paramFiltro = null;
                            // Passes an array holding a single null rather than an empty array.
                            filtrarLista(filtro, new String[]{paramFiltro});
                    }
                }else {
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

        // The adapters are set only after both listeners are registered, so the first selections
        // reach the callbacks.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.array_filtro_clientes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spParamFiltro.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this,
                R.array.array_filtro_clientes_rota, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spValorFiltro.setAdapter(adapter);

        explvClientes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int posicaoLista, long id) {
                // The flat row index also counts expanded child rows; converting it to a packed
                // position and taking its group means a long press on a detail row selects that
                // row's customer.
                final int position = ExpandableListView.getPackedPositionGroup(explvClientes.getExpandableListPosition(posicaoLista));
                AlertDialog.Builder builder = new AlertDialog.Builder(PedidosCliActivity.this);
                builder.setMessage("Deseja selecionar o Cliente: " + listHeader.get(position).getRazao_social() + " ?");
                builder.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position captured above is read from listHeader when Sim is pressed.
                        // The Pedidos object carries only the customer and goes as the "Pedido"
                        // extra, which requires Pedidos to be Serializable or Parcelable.
                        Intent iPedido = new Intent(PedidosCliActivity.this, PedidosFinalizacaoActivity.class);
                        cliente = listHeader.get(position);
                        Pedidos ped = new Pedidos();
                        ped.setCliente(cliente);
                        iPedido.putExtra("Pedido", ped);
                        startActivity(iPedido);
                    }
                });
                builder.setNegativeButton(R.string.nao, null);
                builder.create();
                builder.show();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also produces the first load after onCreate; on return from an order it reapplies the
        // stored filter, wrapping the value in % the same way the listeners do.
        listHeader = tcli.listar(filtro, new String[]{"%"+paramFiltro+"%"});
        ClientesExpandableAdapter adapter = new ClientesExpandableAdapter(this, listHeader);
        explvClientes.setAdapter(adapter);
        // Removes the group expand arrow; this is repeated in filtrarLista because each adapter is
        // new.
        explvClientes.setGroupIndicator(null);
        Toast.makeText(this, "Segure no cliente para iniciar o pedido.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clientes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_ver_pedido){
            // This menu item opens the sync screen.
            Intent iPedidosViewCli = new Intent(getBaseContext(), SyncActivity.class);
            startActivity(iPedidosViewCli);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces both the list and the adapter, so groups that were expanded collapse after each
     * filter change.
     */
    public void filtrarLista(String filtro, String[] paramFiltro){
        listHeader = tcli.listar(filtro, paramFiltro);
        ClientesExpandableAdapter adapter = new ClientesExpandableAdapter(this, listHeader);
        explvClientes.setAdapter(adapter);
        explvClientes.setGroupIndicator(null);
    }
}
