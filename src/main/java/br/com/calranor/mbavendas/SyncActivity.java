/*
 * Pulls catalogue data from a server into local tables, lists the orders stored on the device and
 * sends them to the server by HTTP POST or writes them to a text file. Setup in onCreate creates
 * the repositories and binds the views, and every onResume reloads the order list through
 * atualizarListView using the filter held in param. Sending, syncing, clearing and image downloads
 * each run in an inner AsyncTask that shows a progress dialog, works in doInBackground and reports
 * with a toast. The send paths overwrite listaPedidos with exactly the orders being sent, because
 * their completion handlers mark every entry of that list as sent. The list is rebuilt from the
 * database once that is done.
 */
package br.com.calranor.mbavendas;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calranor.mbavendas.Extras.AtualizarEstoque;
import br.com.calranor.mbavendas.Extras.DetectaConexao;
import br.com.calranor.mbavendas.Extras.GerenciadorLog;
import br.com.calranor.mbavendas.Extras.InputStreamtoString;
import br.com.calranor.mbavendas.Extras.PdfCreator;
import br.com.calranor.mbavendas.Extras.Sync;
import br.com.calranor.mbavendas.Extras.SyncViaTxt;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Pedidos;
import br.com.calranor.mbavendas.Objetos.PedidosItens;
import br.com.calranor.mbavendas.RepositorioDB.TAvisos;
import br.com.calranor.mbavendas.RepositorioDB.TClientes;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TEstoque;
import br.com.calranor.mbavendas.RepositorioDB.TGrupo;
import br.com.calranor.mbavendas.RepositorioDB.TItensTemp;
import br.com.calranor.mbavendas.RepositorioDB.TMeioPag;
import br.com.calranor.mbavendas.RepositorioDB.TPedidos;
import br.com.calranor.mbavendas.RepositorioDB.TPedidosItens;
import br.com.calranor.mbavendas.RepositorioDB.TPlanoPag;
import br.com.calranor.mbavendas.RepositorioDB.TPreco;
import br.com.calranor.mbavendas.RepositorioDB.TProdutos;
import br.com.calranor.mbavendas.RepositorioDB.TSecao;
import br.com.calranor.mbavendas.RepositorioDB.TSubgrupo;
import br.com.calranor.mbavendas.RepositorioDB.TTitulos;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity whose inner task and adapter classes read and write its fields directly, so those
 * fields act as shared state between the UI thread and the background work.
 */
public class SyncActivity extends AppCompatActivity {
    //atributos
    Sync sync;
    TConfiguracao tConf;
    /**
     * Read once in onCreate and never reloaded here, so PedidosAsyncTask, SincronizacaoAsyncTask
     * and BaixarImagensAsyncTask use the settings that were current when the activity was created.
     */
    Configuracao conf;
    /**
     * Each box selects one table; the boxes are read on the UI thread to clear tables and again
     * inside sincronizacao on the background thread.
     */
    CheckBox cbClientes, cbEstoque,cbProdutos, cbTitulos, cbPreco, cbMeioPag, cbPlanoPag, cbSecao, cbGrupo, cbSubgrupo;
    Button btOpcoes,btEnviarPedidos;
    LinearLayout layout;

    //atributos da lista de pedidos
    ListView lvPedidos;
    PedidoAdapter pedidoAdapter;
    TPedidos tPedidos;
    /**
     * Orders behind the list view, indexed by context-menu position, but temporarily replaced by
     * the orders being sent so the send tasks can mark them as sent.
     */
    List<Pedidos> listaPedidos;
    TPedidosItens tPedidosItens;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * request made before creating a PDF.
     */
    private static final int STORAGE_CODE = 1000; //gerar o pdf
    Configuracao configuracao;
    /**
     * Pattern has no grouping separator, so 1234.5 formats as R$1234.50, using the default
     * locale's decimal separator.
     */
    DecimalFormat currencyFormat = new DecimalFormat("R$#0.00");
    DetectaConexao conexao; //verificara se existe conexao
    /**
     * Cycles 0, 1, 2, 0 in onOptionsItemSelected and is always paired with param: 0 is all orders,
     * 1 is situacao = 1 and 2 is situacao = 0.
     */
    int visibilidadePedido = 0;
    /**
     * WHERE fragment passed to tPedidos.listar; null lists every order.
     */
    String param = null;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        //instanciando os repositorios
        this.sync = new Sync(this);
        this.conexao = new DetectaConexao(this);
        this.tConf = new TConfiguracao(this);
        this.tPedidos = new TPedidos(this);
        this.tPedidosItens = new TPedidosItens(this);
        //amarrando as views aos atributos
        this.conf = this.tConf.buscar();
        this.cbClientes = this.findViewById(R.id.sync_cbClientes);
        this.cbEstoque = this.findViewById(R.id.sync_cbEstoque);
        this.cbProdutos = this.findViewById(R.id.sync_cbProdutos);
        this.cbTitulos = this.findViewById(R.id.sync_cbTitulos);
        this.cbPreco = this.findViewById(R.id.sync_cbPrecos);
        this.cbMeioPag = this.findViewById(R.id.sync_cbMeiosPag);
        this.cbPlanoPag = this.findViewById(R.id.sync_cbPlanosPag);
        this.cbSecao = this.findViewById(R.id.sync_cbSecao);
        this.cbGrupo = this.findViewById(R.id.sync_cbGrupos);
        this.cbSubgrupo = this.findViewById(R.id.sync_cbSubgrupo);
        this.lvPedidos = this.findViewById(R.id.sync_lvPedidos);
        this.layout = this.findViewById(R.id.sync_layout);
        this.btOpcoes = this.findViewById(R.id.sync_btOpcoes);
        this.btEnviarPedidos = this.findViewById(R.id.sync_btEnviarPedidos);
        //atributos para editar e deletar pedidos
        registerForContextMenu(lvPedidos);
        this.param = "situacao = 0";
        // Starts in state 2 to match the unsent filter, so the first toggle goes to the default
        // branch and shows all orders.
        this.visibilidadePedido = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //verificar se o usuario tem permissao para enviar os pedidos
        TUsuarios tUsuarios = new TUsuarios(this);
        if(tUsuarios.tipoUsuarioLogado().equals("VEN")){
            this.btEnviarPedidos.setClickable(true);
        }else{
            this.btEnviarPedidos.setClickable(false);
            Toast.makeText(this,"Não é possivel enviar pedidos nesse perfil!",Toast.LENGTH_LONG).show();
        }

        // Reloads from the database so changes made in PedidosFinalizacaoActivity appear when the
        // user comes back.
        atualizarListView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        //criar menu de opcoes
        getMenuInflater().inflate(R.menu.menu_list_pedidos,menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //instanciar as classes que serao usadas no switch
        final TPedidosItens tPedidosItens = new TPedidosItens(this);
        // The position matches the listaPedidos index because atualizarListView builds the adapter
        // over that same list.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch (item.getItemId()){
            case R.id.menu_list_pedidos_deletar:
                //criar dialog para deletar item selecionado
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Deseja deletar esse pedido?");
                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An order with situacao 1 counts as sent; only orders that are not sent
                        // return their quantities to stock before deletion.
                        if(listaPedidos.get(info.position).getSituacao() != 1){
                            //Deletar o pedido
                            tPedidos.deletar(listaPedidos.get(info.position));
                            //Atualizar o estoque, devolvendo os itens do pedido
                            List<PedidosItens> pi = tPedidosItens.listar("pi.cod_pedido = " + listaPedidos.get(info.position).getCod_pedido());
                            for (int i = 0;i < pi.size(); i++){
                                double quant = pi.get(i).getQuant();
                                AtualizarEstoque atualizar = new AtualizarEstoque(getBaseContext());
                                // Store code comes from the configuration as text;
                                // Integer.parseInt throws NumberFormatException if it is not a
                                // whole number.
                                atualizar.atualizaEstoque(quant,pi.get(i),Integer.parseInt(tConf.buscar().getLoja()));
                            }
                            //deletar os itens vinculados ao pedido
                            tPedidosItens.deletarItensPedido(listaPedidos.get(info.position));



                            Toast.makeText(getBaseContext(),"Pedido Deletado!",Toast.LENGTH_LONG).show();
                            atualizarListView();
                        }else{
                            //Deletar o pedido
                            tPedidos.deletar(listaPedidos.get(info.position));
                            //deletar os itens vinculados ao pedido
                            tPedidosItens.deletarItensPedido(listaPedidos.get(info.position));

                            Toast.makeText(SyncActivity.this,"Pedido Deletado!",Toast.LENGTH_LONG).show();
                            atualizarListView();
                        }
                    }
                } );

                // A null listener just closes the dialog without deleting anything.
                alert.setNegativeButton("Não",null);
                alert.create().show();
                break;
            case R.id.menu_list_pedidos_editar:
                //editar os itens do pedido e redirecionar para atividade de finalizcao.
                if(listaPedidos.get(info.position).getSituacao() != 1){
                    // Items are loaded into the order object before it is passed as an extra, so
                    // the edit screen receives the order together with its items.
                    listaPedidos.get(info.position).setItens(tPedidosItens.listar("cod_pedido = " + listaPedidos.get(info.position).getCod_pedido()));
                    Intent it = new Intent(SyncActivity.this,PedidosFinalizacaoActivity.class);
                    it.putExtra("Pedido",listaPedidos.get(info.position));
                    startActivity(it);
                }else{
                    Toast.makeText(getBaseContext(),"Pedidos enviados não podem ser editados!",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_list_pedidos_enviar_reenviar:
                //enviara o pedido selecionado
                if(new TUsuarios(this).tipoUsuarioLogado().equals("VEN")){
                    Configuracao conf = tConf.buscar();
                    // A one-element list lets the batch send tasks be reused; they mark every
                    // entry of listaPedidos as sent.
                    List<Pedidos> pedSelect = new ArrayList<>();
                    pedSelect.add(listaPedidos.get(info.position));


                    List<PedidosItens> itensPedido = tPedidosItens.listar("cod_pedido = "+ pedSelect.get(0).getCod_pedido());
                    pedSelect.get(0).setItens(itensPedido);
                    // A resend appends " (Reenvio)" to the in-memory observation before
                    // serialising, so the server receives the marker.
                    if(pedSelect.get(0).getSituacao() == 1){
                        pedSelect.get(0).setObs(pedSelect.get(0).getObs() +" (Reenvio)");
                    }

                    // The JSON array is built by hand; with one order the loop never runs and the
                    // result is "[" + json + "]".
                    String js = "[" +pedSelect.get(0).toJson() ;
                    for (int i = 1; i < pedSelect.size(); i++){
                        js += ","+ pedSelect.get(i).toJson();
                    }
                    js += "]";
                    // Swapped in so that PedidosAsyncTask or EnviotxtAsyncTask marks only this
                    // order as sent; the view still shows the old adapter until it is refreshed.
                    listaPedidos = pedSelect;
                    //realizar envio do pedido
                    if (conf.getSync_txt() == 1) {

                        new EnviotxtAsyncTask().execute(this);
                    } else {
                        if(conexao.existeConexao()){
                            new PedidosAsyncTask().execute(js);

                        }else {
                            Toast.makeText(this,"O aparelho não está conectado a internet",Toast.LENGTH_SHORT).show();
                            // Refreshing also restores listaPedidos to the current filter after it
                            // was replaced above.
                            atualizarListView();
                        }
                    }
                }else{
                    Toast.makeText(this,"Você não tem permissão para enviar pedidos!",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.menu_list_pedidos_exibir_itens:
                //Exibir em um dialog os itens do pedido
                ItensAdapter adapterItens = new ItensAdapter(getBaseContext(),R.layout.list_view_itens_pedidos_finalizacao,
                        tPedidosItens.listar("cod_pedido = " + listaPedidos.get(info.position).getCod_pedido()));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The title puts the client name and the observation on separate lines.
                builder.setTitle(listaPedidos.get(info.position).getCliente().getRazao_social()+"\nOBS:"+listaPedidos.get(info.position).getObs());
                // A null listener makes the list display-only; item 0 is shown checked, and the
                // dialog has no buttons, so it closes by being cancelled.
                builder.setSingleChoiceItems(adapterItens,0,null);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                break;
            case R.id.menu_list_pedidos_gerar_pdf:
                //gerar um arquivo em pdf do pedido no armazenamento do aparelho
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                        String [] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // After a request the PDF is not created here, and
                        // onRequestPermissionsResult only reports denial, so the user has to pick
                        // the menu item again after granting.
                        requestPermissions(permission,STORAGE_CODE);
                    }else {
                        //se a permissao foi aceita
                        new PdfCreator().createPDF(listaPedidos.get(info.position).toPrint(), listaPedidos.get(info.position).getCod_pedido(), getBaseContext());

                    }
                }else{
                    new PdfCreator().createPDF(listaPedidos.get(info.position).toPrint(), listaPedidos.get(info.position).getCod_pedido(), getBaseContext());
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode){
            case STORAGE_CODE:
                // An empty result array is treated the same as a denial.
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getBaseContext(),"Permissão negada!",Toast.LENGTH_SHORT).show();
                }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflar o menu; isso adiciona items na action bar se presente
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        // Returning true makes the options menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // lidar com a selecao do item na action bar
        String msg = null;
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_pedidos_visibility) {
            // Trace from the initial state 2: default gives all orders, then 0 gives sent, then 1
            // gives unsent, and the cycle repeats.
            switch (visibilidadePedido){
                case 0:
                    param = "situacao = 1";
                    visibilidadePedido = 1;
                    msg = "Enviados";
                    break;
                case 1:
                    param = "situacao = 0";
                    visibilidadePedido = 2;
                    msg = "Não Enviados";
                    break;
                default:
                    param = null;
                    visibilidadePedido = 0;
                    msg = "Todos";
                    break;
            }
            atualizarListView();
            Toast.makeText(this.getBaseContext(),msg,Toast.LENGTH_SHORT).show();
            return true;
        }else if (id == R.id.action_limpar_db){
            //criar dialog
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Deseja Limpar a base de dados do aparelho, essa ação não poderar ser desfeita!");
            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The activity is passed as the Context, although the task builds its
                    // repositories from SyncActivity.this.
                    new LimparBaseAsyncTask().execute(SyncActivity.this);
                    }
            } );

            alert.setNegativeButton("Não",null);
            alert.create().show();

        }else if (id == R.id.action_baixar_img){
            // Uses the configuration loaded in onCreate.
            new BaixarImagensAsyncTask().execute(conf);
        }

        // Clear-database and download-images fall through to the superclass result instead of
        // returning true.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Public, void and taking a View, as required for a handler bound by onClick in the layout;
     * the same holds for the other *Click methods.
     */
    public void moreOptions(View view){
        //exibir ou ocultar as opcoes de sincronizacao
        if(this.layout.getVisibility() == View.GONE){
            this.layout.setVisibility(View.VISIBLE);
            this.btOpcoes.setText("Menos Opções");
        }else{
            this.layout.setVisibility(View.GONE);
            this.btOpcoes.setText("Mais Opções");
        }
    }
    /**
     * Ticks every table box so that the next sincronizarClick clears and downloads all of them.
     */
    public void marcarTodosClick(View view){
        this.cbClientes.setChecked(true);
        this.cbTitulos.setChecked(true);
        this.cbEstoque.setChecked(true);
        this.cbProdutos.setChecked(true);
        this.cbTitulos.setChecked(true);
        this.cbPreco.setChecked(true);
        this.cbMeioPag.setChecked(true);
        this.cbPlanoPag.setChecked(true);
        this.cbSecao.setChecked(true);
        this.cbGrupo.setChecked(true);
        this.cbSubgrupo.setChecked(true);

    }
    public void desmarcarTodosClick(View view){
        this.cbClientes.setChecked(false);
        this.cbTitulos.setChecked(false);
        this.cbEstoque.setChecked(false);
        this.cbProdutos.setChecked(false);
        this.cbTitulos.setChecked(false);
        this.cbPreco.setChecked(false);
        this.cbMeioPag.setChecked(false);
        this.cbPlanoPag.setChecked(false);
        this.cbSecao.setChecked(false);
        this.cbGrupo.setChecked(false);
        this.cbSubgrupo.setChecked(false);

    }

    /**
     * Entry point of the sync button; in text mode the checkboxes are ignored and the file import
     * decides what is loaded.
     */
    public void sincronizarClick(View view){
        //verificar se deve sincronizar por txt ou por conexao com internet
        if(tConf.buscar().getSync_txt() == 1){
            new SynctxtAsyncTask().execute(this);
        }else{
            //sincronizar e verificar se existe conexa a internet
            if(conexao.existeConexao()){
                //limpar as tabelas marcadas do db
                new TAvisos(this).limparTabela();
                // Ticked tables are emptied here on the UI thread before any download, so their
                // old rows are gone whether or not the matching sincronizar call later succeeds.
                if(cbClientes.isChecked()) new TClientes(this).limparTabela();
                if(cbEstoque.isChecked()) new TEstoque(this).limparTabela();
                if(cbGrupo.isChecked()) new TGrupo(this).limparTabela();
                new TItensTemp(this).limparTabela();
                if(cbMeioPag.isChecked()) new TMeioPag(this).limparTabela();
                if(cbPlanoPag.isChecked()) new TPlanoPag(this).limparTabela();
                if(cbPreco.isChecked()) new TPreco(this).limparTabela();
                if(cbProdutos.isChecked()) new TProdutos(this).limparTabela();
                if(cbSecao.isChecked()) new TSecao(this).limparTabela();
                if(cbSubgrupo.isChecked()) new TSubgrupo(this).limparTabela();
                if(cbTitulos.isChecked()) new TTitulos(this).limparTabela();
                // The task calls sincronizacao, which decides what to fetch from the same checkbox
                // states.
                new SincronizacaoAsyncTask().execute(conf);
            }else {
                Toast.makeText(this,"O aparelho não está conectado a internet",Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Replaces listaPedidos with the filtered rows and a new adapter, discarding any list that a
     * send path put there.
     */
    private void atualizarListView(){
        this.listaPedidos = this.tPedidos.listar(this.param,null);
        pedidoAdapter = new PedidoAdapter(this,R.layout.list_view_pedidos_sync,this.listaPedidos);
        this.lvPedidos.setAdapter(this.pedidoAdapter);
    }
    public void enviarPedidosClick(View view){
        // Collects every unsent order regardless of the current view filter.
        this.listaPedidos = this.tPedidos.listar("situacao = 0",null);
        TPedidosItens tPedidosItens = new TPedidosItens(this);
        //comandos para enviar
        if(this.listaPedidos.size()>0) {
            for (int i = 0; i < this.listaPedidos.size(); i++ ){
                // Each order gets its items attached so both toJson and the text file include
                // them.
                List<PedidosItens> aux = tPedidosItens.listar("cod_pedido = "+this.listaPedidos.get(i).getCod_pedido());
                this.listaPedidos.get(i).setItens(aux);
            }
            //realizar envio
            this.configuracao = this.tConf.buscar();
            if (this.configuracao.getSync_txt() == 1) {

                new EnviotxtAsyncTask().execute(this);
            } else {
                // Two orders A and B produce "[A,B]": the first element opens the array and each
                // later one is prefixed with a comma.
                String js = "[" + this.listaPedidos.get(0).toJson();
                for (int i = 1; i < this.listaPedidos.size(); i++){
                    js += ","+this.listaPedidos.get(i).toJson();
                }
                js += "]";
                if(conexao.existeConexao()){
                    new PedidosAsyncTask().execute(js);

                }else {
                    Toast.makeText(this,"O aparelho não está conectado a internet",Toast.LENGTH_SHORT).show();
                    // Restores listaPedidos from the database, since nothing will be sent.
                    atualizarListView();
                }
            }
        }else{
            Toast.makeText(this,"Não há pedidos a enviar!",Toast.LENGTH_SHORT).show();
            atualizarListView();
        }

    }

    /**
     * Called from BaixarImagensAsyncTask on a background thread; Uri.encode keeps any & or =
     * inside the values from splitting the form parameters.
     */
    protected String baixarImagens(Configuracao conf){
        String parametros = "dbName="+Uri.encode(conf.getDbName())+"&dbUser="+Uri.encode(conf.getDbUser())+"&dbPass="+Uri.encode(conf.getDbPass());
        String msg = "";
        // Sync's boolean only selects which message the task's toast shows.
        if (this.sync.sincronizarImagens(conf,parametros)){
            msg = "Sincronização de imagens realizada com sucesso!";
        }else{
            msg = "Não foram encontradas imagens!";
        }
        return msg;
    }

    /**
     * Runs inside SincronizacaoAsyncTask.doInBackground and reads the checkboxes from that thread.
     * Tables are fetched in a fixed order, and only the ones that succeed are named. For example,
     * if clientes and preço are ticked and only preço succeeds, the result ends in ": preço". If
     * nothing succeeds, it ends with the colon and space.
     */
    protected String sincronizacao(Configuracao conf){
        String parametros = "dbName="+Uri.encode(conf.getDbName())+"&dbUser="+Uri.encode(conf.getDbUser())+"&dbPass="+Uri.encode(conf.getDbPass());
        String itensSinc = "";
        String msg = "Sincronização concluída! Itens Sincronizados: ";

        // Clientes is checked first, so it never needs the leading comma that the later entries
        // add when the list is not empty.
        if(this.cbClientes.isChecked()){
            if(this.sync.sincronizarClientes(conf,parametros)){
                itensSinc += "clientes";
            }
        }
        if(this.cbProdutos.isChecked()){
            if(this.sync.sincronizarProdutos(conf,parametros)){
                if(itensSinc.equals("")){
                    itensSinc += "produtos";
                }else{
                    itensSinc += ", produtos";
                }
            }
        }
        if(this.cbEstoque.isChecked()){
            if(this.sync.sincronizarEstoque(conf,parametros)){
                if(itensSinc.equals("")){
                    itensSinc += "estoque";
                }else{
                    itensSinc += ", estoque";
                }
            }
        }
        if(this.cbPreco.isChecked()){
            if(this.sync.sincronizarPreco(conf,parametros)){
                if(itensSinc.equals("")){
                    itensSinc += "preço";
                }else{
                    itensSinc += ", preço";
                }
            }
        }
        if(this.cbSecao.isChecked()){
            if(this.sync.sincronizarSecao(conf,parametros)){
                if(itensSinc.equals("")){
                    itensSinc += "seção";
                }else{
                    itensSinc += ", seção";
                }
            }
        }
        if(this.cbGrupo.isChecked()){
            if(this.sync.sincronizarGrupo(conf,parametros)){
                if(itensSinc.equals("")){
                    itensSinc += "grupo";
                }else{
                    itensSinc += ", grupo";
                }
            }
        }
        if(this.cbSubgrupo.isChecked()){
            if(this.sync.sincronizarSubgrupo(conf,parametros)){
                if(itensSinc.equals("")){
                    itensSinc += "subgrupo";
                }else{
                    itensSinc += ", subgrupo";
                }
            }
        }
        if(this.cbMeioPag.isChecked()){
            if(this.sync.sincronizarMeioDePagamento(conf,parametros)){
                if(itensSinc.equals("")){
                    itensSinc += "meio de pagamento";
                }else{
                    itensSinc += ", meio de pagamento";
                }
            }
        }
        if(this.cbPlanoPag.isChecked()){
            if(this.sync.sincronizarPlanoDePagamento(conf,parametros)){
                if(itensSinc.equals("")){
                    itensSinc += "plano de pagamento";
                }else{
                    itensSinc += ", plano de pagamento";
                }
            }
        }
        if(this.cbTitulos.isChecked()){
            if(this.sync.sincronizarTitulos(conf,parametros)){
                if(itensSinc.equals("")){
                    itensSinc += "títulos";
                }else{
                    itensSinc += ", títulos";
                }
            }
        }
        // The returned text becomes the toast in onPostExecute.
        msg += itensSinc;
        return msg;
    }

    //async task
    class SincronizacaoAsyncTask extends AsyncTask<Configuracao,Void,String>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shown dialog is kept so onPostExecute can dismiss it.
            dialog = ProgressDialog.show(SyncActivity.this,"Aguarde","Sincronizando...");
        }

        @Override
        protected String doInBackground(Configuracao... params) {

            // The only parameter is the configuration passed to execute in sincronizarClick.
            return sincronizacao(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            Toast.makeText(SyncActivity.this,s,Toast.LENGTH_LONG).show();
        }
    }

    //async task
    class BaixarImagensAsyncTask extends AsyncTask<Configuracao,Void,String>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(SyncActivity.this,"Aguarde...","Sincronizando");
        }

        @Override
        protected String doInBackground(Configuracao...params) {

            return baixarImagens(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            Toast.makeText(SyncActivity.this,s,Toast.LENGTH_LONG).show();

        }
    }

    //async task
    class SynctxtAsyncTask extends AsyncTask<Context,Void,String>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(SyncActivity.this,"Aguarde...","Sincronizando");
        }

        @Override
        protected String doInBackground(Context...params) {
            // params[0] is the activity itself, passed as the Context by sincronizarClick.
            SyncViaTxt syncTxt = new SyncViaTxt(params[0]);
            syncTxt.lerArquivo();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
        }
    }

    //async task
    class PedidosAsyncTask extends AsyncTask<String,Void,String> {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(SyncActivity.this,"Aguarde...","Enviando os Pedidos");
        }

        @Override
        protected String doInBackground(String... params) {
            String json = "";
            try{
                HttpURLConnection conn;
                if(conf.getUrl().contains("http://") || conf.getUrl().contains("https://")){
                    URL url = new URL(conf.getUrl()+"/sendPedidos2.php");
                    conn = (HttpURLConnection)url.openConnection();
                }else{
                    URL url = new URL("http://"+conf.getUrl()+"/sendPedidos2.php");
                    conn = (HttpURLConnection)url.openConnection();
                }

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                // The form carries the connection fields and the caller's JSON array, each
                // percent-encoded by Uri.encode.
                String parametros = "dbName="+Uri.encode(conf.getDbName())+"&dbUser="+Uri.encode(conf.getDbUser())+"&dbPass="+Uri.encode(conf.getDbPass())+"&json="+Uri.encode(params[0]);
                // Try-with-resources closes the stream even if the write fails; the exception then
                // reaches the outer catch.
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(parametros.getBytes("UTF-8"));
                    os.flush();
                }
                // Any other status leaves json as "", which onPostExecute reports as a failure.
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    try (InputStream it = conn.getInputStream()) {
                        InputStreamtoString isToString = new InputStreamtoString();
                        json = isToString.toString(it);
                    }
                }
                conn.disconnect();

            }catch (Exception e){
                //gerar um relatorio do erro
                GerenciadorLog gl = new GerenciadorLog();
                gl.salvarArquivo(e.getMessage()+"/n"+ e.getLocalizedMessage());
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            //atualizar os pedidos enviados

            if (!json.equals("")) {
                // The dialog is dismissed before parsing so it closes on both the success and
                // exception paths.
                dialog.dismiss();
                try {
                    JSONArray array = new JSONArray(json);
                    //setar enviado
                    for (int i = 0; i < listaPedidos.size(); i++) {
                        tPedidos.enviado(listaPedidos.get(i));
                    }
                    for (int i = 0; i < array.length(); i++){
                        JSONArray aux = array.getJSONArray(i);
                        tPedidos.atualizarNumPedido(aux.getString(1),aux.getString(0));
                    }
                    Toast.makeText(SyncActivity.this, "Pedidos Enviados!", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    //gerar relatorio
                    GerenciadorLog gl = new GerenciadorLog();
                    gl.salvarArquivo(gl.ExceptionToString(e));
                    Toast.makeText(SyncActivity.this, "Falha no envio dos Pedidos!", Toast.LENGTH_SHORT).show();
                }
                atualizarListView();
            }
            else{
                dialog.dismiss();
                // json is empty on this branch, so only the failure text is shown.
                Toast.makeText(SyncActivity.this, "Falha no envio dos Pedidos!"+json, Toast.LENGTH_SHORT).show();
                atualizarListView();
            }
        }
    }

    //async task
    class EnviotxtAsyncTask extends AsyncTask<Context,Void,Integer>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(SyncActivity.this,"Aguarde...","Gerando arquivo de texto.");
        }

        @Override
        protected Integer doInBackground(Context... params) {

            SyncViaTxt syncViaTxt = new SyncViaTxt(params[0]);
            // Reads listaPedidos from the background thread, so the list must not be replaced
            // until onPostExecute refreshes it.
            syncViaTxt.gerarTxtPedidos(listaPedidos);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            dialog.dismiss();
            Toast.makeText(SyncActivity.this,"Arquivo de envio gerado!",Toast.LENGTH_SHORT).show();
            // Orders are marked as sent on the UI thread only after the file has been generated.
            for (int i = 0; i < listaPedidos.size(); i++) {
                tPedidos.enviado(listaPedidos.get(i));
            }

            atualizarListView();

        }
    }

    //async task
    class LimparBaseAsyncTask extends AsyncTask<Context,Void,Integer>{
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(SyncActivity.this,"Aguarde...","Limpando a base de dados!");
        }

        @Override
        protected Integer doInBackground(Context...params) {

            // Repositories are built from SyncActivity.this; the Context passed to execute is
            // ignored.
            new TAvisos(SyncActivity.this).limparTabela();
            new TClientes(SyncActivity.this).limparTabela();
            new TEstoque(SyncActivity.this).limparTabela();
            new TGrupo(SyncActivity.this).limparTabela();
            new TItensTemp(SyncActivity.this).limparTabela();
            new TMeioPag(SyncActivity.this).limparTabela();
            new TPedidos(SyncActivity.this).limparTabela();
            new TPedidosItens(SyncActivity.this).limparTabela();
            new TPlanoPag(SyncActivity.this).limparTabela();
            new TPreco(SyncActivity.this).limparTabela();
            new TProdutos(SyncActivity.this).limparTabela();
            new TSecao(SyncActivity.this).limparTabela();
            new TSubgrupo(SyncActivity.this).limparTabela();
            new TTitulos(SyncActivity.this).limparTabela();

            return null;
        }

        @Override
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);
            dialog.dismiss();

            Toast.makeText(SyncActivity.this,"Sua base de dados foi limpa com sucesso!",Toast.LENGTH_LONG).show();
            // Refreshing shows an empty list because the orders table was cleared.
            atualizarListView();

        }
    }

    /**
     * Each call inflates a new row and ignores convertView; the view fields only hold the row
     * bound most recently.
     */
    class PedidoAdapter extends ArrayAdapter<Pedidos> {
        TextView tvCod, tvData, tvRazao, tvTotal, tvDesconto, tvSituacao, tvPedido;
        List<Pedidos> pedidos;
        LinearLayout layout;
        Context ctx;
        public PedidoAdapter(Context context, int resource, List<Pedidos> pedidos){
            super(context,resource,pedidos);
            this.pedidos = pedidos;
            this.ctx = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflate = getLayoutInflater();
            View listViewItem = inflate.inflate(R.layout.list_view_pedidos_sync,parent,false);
            //amarrando os atributos
            this.layout = listViewItem.findViewById(R.id.list_view_pedidos_sync_layout);
            this.tvCod = listViewItem.findViewById(R.id.list_view_pedidos_sync_tvCodPedido);
            this.tvData = listViewItem.findViewById(R.id.list_view_pedidos_sync_tvDataPedido);
            this.tvRazao = listViewItem.findViewById(R.id.list_view_pedidos_sync_tvRazao);
            this.tvSituacao = listViewItem.findViewById(R.id.list_view_pedidos_sync_tvStatus);
            this.tvTotal = listViewItem.findViewById(R.id.list_view_pedidos_sync_tvValTotal);
            this.tvDesconto = listViewItem.findViewById(R.id.list_view_pedidos_sync_tvValDesconto);
            this.tvPedido = listViewItem.findViewById(R.id.list_view_pedidos_sync_tvValPedido);
            //utilizara codigo do sistema se ele existir no pedido
            if(pedidos.get(position).getCod_pedido_sistema() == -1){
                this.tvCod.setText(String.valueOf(pedidos.get(position).getCod_pedido()));
            }else{
                this.tvCod.setText(String.valueOf(pedidos.get(position).getCod_pedido_sistema()));
            }
            //formata os dados antes de setalos nos textView
            String d = pedidos.get(position).getData_ped().replaceFirst("-","/").replaceFirst("-","/").replaceFirst("-",":");
            this.tvData.setText(d);

            this.tvRazao.setText(pedidos.get(position).getCliente().getRazao_social());
            // Sent orders (situacao 1) get one status colour and every other value gets the other.
            if(pedidos.get(position).getSituacao() == 1){
                this.tvSituacao.setBackgroundColor(Color.parseColor("#388E3C"));
            }else{
                this.tvSituacao.setBackgroundColor(Color.parseColor("#D32F2F"));
            }
            // This field shows the gross total, before any discount.
            this.tvPedido.setText(currencyFormat.format(pedidos.get(position).getVal_total()));
            double descontoItem = 0.0;
            //verificar se existe descontos para apresentar sua cor e valor na exibicao dos itens
            for (int i = 0; i < pedidos.get(position).getItens().size(); i ++){
                descontoItem += pedidos.get(position).getItens().get(i).getDesconto();
            }
            // Highlighted when either the order-level discount or the summed item discounts is
            // positive.
            if(pedidos.get(position).getVal_desconto() > 0 || descontoItem > 0){
                this.tvDesconto.setTextColor(Color.parseColor("#fff44336"));
            }else{
                this.tvDesconto.setTextColor(Color.parseColor("#000000"));
            }
            // When items carry discounts, their sum is shown instead of the order-level discount.
            if (descontoItem > 0){
                this.tvDesconto.setText(currencyFormat.format(descontoItem));
            }else{
                this.tvDesconto.setText(currencyFormat.format(pedidos.get(position).getVal_desconto()));
            }

            // Net is total minus order discount minus item discounts, so 100 - 5 - 3 gives
            // R$92.00, even though only one of the two discounts is displayed.
            this.tvTotal.setText(currencyFormat.format(pedidos.get(position).getVal_total() - pedidos.get(position).getVal_desconto() - descontoItem));
            //retornar a view
            return listViewItem;
        }
    }
    /**
     * Row adapter for the item dialog in onContextItemSelected; like PedidoAdapter, it inflates a
     * new view on every call.
     */
    public class ItensAdapter extends ArrayAdapter<PedidosItens>{
        List<PedidosItens> itens;
        TextView tvCodProd, tvDescricao, tvQuant, tvValorTotal, tvValorUnit, tvDesconto;
        Context ctx;
        public ItensAdapter(Context context, int resource, List<PedidosItens> itens){
            super(context,resource,itens);
            this.itens = itens;
            this.ctx = context;

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View listViewItem = layoutInflater.inflate(R.layout.list_view_itens_pedidos_finalizacao,parent,false);
            //amarrando os elementos
            this.tvCodProd = listViewItem.findViewById(R.id.lv_itens_predido_finalizacao_tvCodProd);
            this.tvDescricao = listViewItem.findViewById(R.id.lv_itens_predido_finalizacao_tvDescricao);
            this.tvQuant = listViewItem.findViewById(R.id.lv_itens_predido_finalizacao_tvQuant);
            this.tvDesconto = listViewItem.findViewById(R.id.lv_itens_predido_finalizacao_tvDesconto);
            this.tvValorUnit = listViewItem.findViewById(R.id.lv_itens_predido_finalizacao_tvVUnit);
            this.tvValorTotal = listViewItem.findViewById(R.id.lv_itens_predido_finalizacao_tvVTotal);
            this.tvCodProd.setText(Integer.toString(itens.get(position).getCod_produto()));
            this.tvDescricao.setText(itens.get(position).getDescricao());
            // Double.toString shows whole quantities with a trailing ".0", for example "3.0".
            this.tvQuant.setText(Double.toString(itens.get(position).getQuant()));
            this.tvValorUnit.setText(currencyFormat.format(itens.get(position).getValor()));
            this.tvDesconto.setText(currencyFormat.format(itens.get(position).getDesconto()));
            // Line total is unit price times quantity minus the item discount, so 2.5 * 4 - 1
            // gives R$9.00.
            this.tvValorTotal.setText(currencyFormat.format((itens.get(position).getValor() * itens.get(position).getQuant()) - itens.get(position).getDesconto()));

            return listViewItem;
        }
    }
}
