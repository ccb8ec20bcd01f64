/*
 * Lets the user choose products for an order and set each item's quantity, unit price and
 * discount, keeping the working items in a temporary table through TItensTemp. onCreate clears
 * that table, copies the incoming order's items into it and wires the listeners.
 * atualizarLista(null) rebuilds listItensPedido and attaches a new ProdutosAdapter: in edit mode
 * from the temporary table alone, otherwise from a filtered product query combined with the
 * temporary rows. The field posicao is the selection shared by every handler, and
 * atualizarItemEmEdicao copies that row into the detail fields. Saving copies the temporary rows
 * back into the order and opens PedidosFinalizacaoActivity.
 */
package br.com.calranor.mbavendas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calranor.mbavendas.Extras.ConversorProdToItem;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Imagem;
import br.com.calranor.mbavendas.Objetos.Pedidos;
import br.com.calranor.mbavendas.Objetos.PedidosItens;
import br.com.calranor.mbavendas.Objetos.Produtos;
import br.com.calranor.mbavendas.RepositorioDB.TClientes;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TGrupo;
import br.com.calranor.mbavendas.RepositorioDB.TImagem;
import br.com.calranor.mbavendas.RepositorioDB.TItensTemp;
import br.com.calranor.mbavendas.RepositorioDB.TProdutos;
import br.com.calranor.mbavendas.RepositorioDB.TSecao;
import br.com.calranor.mbavendas.RepositorioDB.TSubgrupo;

import com.melnykov.fab.FloatingActionButton;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class PedidosProdActivity extends AppCompatActivity{

    /**
     * Table access objects, each built in onCreate with this activity as its context.
     */
    TProdutos tprod;
    TClientes tcli;
    TConfiguracao tConf;
    TSecao tSecao;
    TGrupo tGrupo;
    TSubgrupo tSubgrupo;
    TImagem tImagem;
    TItensTemp itensTemp;

    ListView lvProdutos;
    /**
     * Rows shown in the list and edited through the detail fields; posicao indexes into it, and
     * atualizarLista(null) replaces it.
     */
    List<PedidosItens> listItensPedido;
    List<Produtos> listProdutos;
    /**
     * Adapter for lvProdutos; the discount and price dialogs redraw through it. onCreate declares
     * a local of the same name for the filter spinner, which shadows this field there.
     */
    ProdutosAdapter adapter = null;
    Configuracao conf;

    EditText edtValorFiltro,edtQuantProd,edtCodProd,edtDescontoProd;
    TextView tvVUnitProd,tvUnidMedProd,tvEstoqueProd;
    EditText tvDescProd,tvTotalProd;
    Spinner spParamFiltro,spValorFiltro;
    FloatingActionButton fab;

    Pedidos pedidos;

    /**
     * Where clause fragment and its single argument for tprod.listar, such as "P.descricao like"
     * with "%abc%". When both are null, no filter is applied.
     */
    String paramFiltro,valorFiltro;
    String loja;
    /**
     * Second TItensTemp instance. It clears the table, copies the order's items in and lists rows
     * for saving and rebuilding, while itensTemp stores each edit.
     */
    TItensTemp tITemp;

    /**
     * Index of the item being edited in listItensPedido. atualizarLista sets it to -1 when the
     * code in edtCodProd is not in the new list, and the quantity, price and discount handlers
     * return early on negative values.
     */
    int posicao;
    /**
     * True when the caller asks to edit the items already in the order; the list then shows only
     * temporary table rows and the filter bar is hidden.
     */
    boolean edicao_insercao;

    ConversorProdToItem conversor;

    ImageView iProduto;

    /**
     * At least two and at most four decimals. With RoundingMode.UP set in onCreate, 12.5 prints as
     * "R$12.50" and 1.23451 as "R$1.2346".
     */
    DecimalFormat currencyFormat = new DecimalFormat("R$#0.00##");
    DecimalFormat df = new DecimalFormat("#0.00##");
    /**
     * Two decimals with the default rounding mode. It uses the '.' separator set in onCreate so
     * its output can go back through Double.parseDouble, for example 2.3456 becomes "2.35".
     */
    DecimalFormat dfArredondamento = new DecimalFormat("#0.00"); //Exclusivo para o arredondamento

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos_prod);

        // Keeps the soft keyboard closed when the screen opens, even though text fields are
        // present.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );

        edicao_insercao = false;

        paramFiltro = null;
        valorFiltro = null;

        tprod = new TProdutos(this);
        tcli = new TClientes(this);
        tConf = new TConfiguracao(this);
        tSecao = new TSecao(this);
        tGrupo = new TGrupo(this);
        tSubgrupo = new TSubgrupo(this);
        itensTemp = new TItensTemp(this);

        // Configuration is read once, and its discount, stock and rounding rules hold for the
        // whole screen. Only the stock filter flag is read again later.
        conf = tConf.buscar();
        loja = conf.getLoja();

        conversor = new ConversorProdToItem();

        tITemp = new TItensTemp(this);
        // Empties the temporary table before the order's items are copied in, so rows from an
        // earlier session are not mixed with this order.
        tITemp.limparTabela();

        // Rounds away from zero, so any extra digit pushes the last shown decimal up.
        currencyFormat.setRoundingMode(RoundingMode.UP);

        // df output is parsed again with Double.parseDouble, so its decimal separator is forced to
        // '.' instead of the locale's, which may be ','. For example, 0.123451 becomes "0.1235".
        df.setRoundingMode(RoundingMode.UP);
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(otherSymbols);
        dfArredondamento.setDecimalFormatSymbols(otherSymbols);

        tImagem = new TImagem(this);

        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // The order comes from the "Pedido" extra, and each of its items goes into the
                // temporary table. atualizarLista and the save and back actions read pedidos
                // later.
                pedidos = (Pedidos)bundle.getSerializable("Pedido");
                for(int i=0;i < pedidos.getItens().size();i++){
                    tITemp.inserir(pedidos.getItens().get(i));
                }

                edicao_insercao = bundle.getBoolean("edicao_insercao");
                // In edit mode the list comes only from the temporary table, so the search filters
                // have nothing to act on and are hidden.
                if(edicao_insercao){
                    LinearLayout linearLayoutFiltros = findViewById(R.id.pprod_llFiltroBusca);
                    linearLayoutFiltros.setVisibility(View.GONE);
                }
            }
        }

        tvDescProd = findViewById(R.id.pprod_tvDescricaoProd);
        tvEstoqueProd = findViewById(R.id.pprod_tvEstoque);
        tvTotalProd = findViewById(R.id.pprod_tvTotalProd);

        tvUnidMedProd = findViewById(R.id.pprod_tvUnidMedida);

        tvVUnitProd = findViewById(R.id.pprod_tvVunit);
        // A new unit price can be entered only for a selected item whose quantity is not zero;
        // otherwise the user is asked to set a quantity first.
        tvVUnitProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(posicao < 0)
                    return;
                if(listItensPedido.get(posicao).getQuant() == 0){

                    AlertDialog.Builder builder = new AlertDialog.Builder(PedidosProdActivity.this);
                    builder.setMessage("Você precisa definir uma quantidade antes")
                            .setPositiveButton("OK",null);

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }else
                    displayValorUnitario();
            }
        });

        edtCodProd = findViewById(R.id.pprod_edtCodProd);
        edtCodProd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter on the product code field looks the code up in the current list. Returning
                // false leaves the key event to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                    buscarItemPeloCodigo();

                return false;
            }
        });
        edtCodProd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the code field also triggers the lookup, so a code typed without
                // pressing Enter is still applied.
                if(!hasFocus){
                    buscarItemPeloCodigo();
                }
            }
        });

        edtQuantProd = findViewById(R.id.pprod_edtQuantProd);
        edtQuantProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // atualizarItemEmEdicao writes quantities with String.valueOf, which shows zero as
                // "0.0"; tapping clears that text so a new number can be typed.
                if(edtQuantProd.getText().toString().equals("0.0"))
                    edtQuantProd.setText("");
            }
        });

        edtDescontoProd = findViewById(R.id.pprod_edtDescontoProd);

        // When getDescontoPedido_item is "P", the discount field is disabled, so the discount
        // dialog cannot be opened from it.
        if(conf.getDescontoPedido_item().equals("P")){
            edtDescontoProd.setEnabled(false);
        }



        // On each edit the text is parsed, clamped, stored as the item's quantity, written to the
        // temporary table, and the detail fields and list are refreshed. Text that does not parse,
        // such as "" or "-", throws NumberFormatException and is ignored, which leaves the
        // previous quantity.
        edtQuantProd.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {
                if(posicao < 0)
                    return;
                try {

                    //Verifica se estoque_negativo está liberado
                    if(conf.getEstoqueNegativo() == 1){

                        //Validação para evitar que seja digitado valor menor que 0
                        if(Double.valueOf(edtQuantProd.getText().toString()) < 0 )
                            edtQuantProd.setText("0");

                        // The quantity is read back from the field, because the setText above may
                        // have replaced it. That setText also runs this watcher again with the new
                        // text.
                        listItensPedido.get(posicao).setQuant(Double.valueOf(edtQuantProd.getText().toString()));
                        itensTemp.inserir(listItensPedido.get(posicao));
                    }else{
                        //Verifica se a quantidade ultrapassa o estoque
                        if(Double.valueOf(edtQuantProd.getText().toString()) > listItensPedido.get(posicao).getEstoque()){
                            Toast.makeText(PedidosProdActivity.this,"Estoque máximo atingido!",Toast.LENGTH_SHORT).show();
                            edtQuantProd.setText(String.valueOf(listItensPedido.get(posicao).getEstoque()));
                        }else
                            //Validação para evitar que seja digitado valor menor que 0
                            if(Double.valueOf(edtQuantProd.getText().toString()) < 0 )
                                edtQuantProd.setText("0");

                        listItensPedido.get(posicao).setQuant(Double.valueOf(edtQuantProd.getText().toString()));
                        itensTemp.inserir(listItensPedido.get(posicao));
                    }

                    // Passing false keeps this method from rewriting edtQuantProd, which would
                    // fire this watcher again. When the quantity is zero, the method still clears
                    // the field, and that nested run ends in the caught exception.
                    atualizarItemEmEdicao(false);
                    // A non-null argument only redraws the current adapter, which recolors the row
                    // whose quantity changed.
                    atualizarLista(listItensPedido);
                }catch (NumberFormatException e){ }
            }
            @Override public void beforeTextChanged( CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        // A tap opens the discount dialog, and so does gaining focus below, so both paths lead to
        // the same dialog.
        edtDescontoProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDeDesconto();
            }
        });

        edtDescontoProd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    displayDeDesconto();
            }
        });

        spParamFiltro = findViewById(R.id.pprod_spParanFiltro);
        // Positions 0 and 1 filter by description or code typed in edtValorFiltro, and positions 2
        // to 4 filter by section, group or subgroup chosen in spValorFiltro. Any change first
        // clears the filter and reloads the full list.
        spParamFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                paramFiltro = null;
                valorFiltro = null;

                atualizarLista(null);

                // Local variable that shadows the field posicao; it only holds the spinner
                // position.
                int posicao = spParamFiltro.getSelectedItemPosition();
                switch (posicao){
                    case 2://Secao
                        spValorFiltro.setVisibility(View.VISIBLE);
                        edtValorFiltro.setVisibility(View.GONE);

                        // Loads the section names into the value spinner. Its own listener then
                        // builds the filter when an entry is selected.
                        ArrayAdapter arr_adapter = new ArrayAdapter<>(PedidosProdActivity.this,
                                R.layout.support_simple_spinner_dropdown_item,tSecao.listar());
                        spValorFiltro.setAdapter(arr_adapter);
                        break;
                    case 3://Grupo

                        spValorFiltro.setVisibility(View.VISIBLE);
                        edtValorFiltro.setVisibility(View.GONE);

                        ArrayAdapter arr_adapter2 = new ArrayAdapter<>(PedidosProdActivity.this,
                                R.layout.support_simple_spinner_dropdown_item,tGrupo.listar());
                        spValorFiltro.setAdapter(arr_adapter2);
                        break;
                    case 4://Subgrupo
                        spValorFiltro.setVisibility(View.VISIBLE);
                        edtValorFiltro.setVisibility(View.GONE);

                        ArrayAdapter arr_adapter3 = new ArrayAdapter<>(PedidosProdActivity.this,
                                R.layout.support_simple_spinner_dropdown_item,tSubgrupo.listar());
                        spValorFiltro.setAdapter(arr_adapter3);
                        break;
                    default:
                        spValorFiltro.setVisibility(View.GONE);
                        edtValorFiltro.setVisibility(View.VISIBLE);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spValorFiltro = findViewById(R.id.pprod_spValFiltro);
        spValorFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the chosen entry into a contains match on the matching column. For
                // example, section "ABC" gives "secao like" with "%ABC%".
                int posicao = spParamFiltro.getSelectedItemPosition();
                switch (posicao){
                    case 2://Secao
                        paramFiltro = "secao like";
                        valorFiltro = "%"+spValorFiltro.getSelectedItem().toString()+"%";
                        break;
                    case 3://Grupo
                        paramFiltro = "grupo like";
                        valorFiltro = "%"+spValorFiltro.getSelectedItem().toString()+"%";
                        break;
                    case 4://Subgrupo
                        paramFiltro = "subgrupo like";
                        valorFiltro = "%"+spValorFiltro.getSelectedItem().toString()+"%";
                        break;
                    default:
                        paramFiltro = null;
                        valorFiltro = null;
                        break;
                }
                atualizarLista(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        edtValorFiltro = findViewById(R.id.pprod_edtValorFiltro);
        edtValorFiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Blank text removes the filter, a description matches
                // anywhere in the text, and a code must match exactly.
                if(!edtValorFiltro.getText().toString().trim().equals("")){
                    int posicao = spParamFiltro.getSelectedItemPosition();
                    switch (posicao){
                        case 0://Descricao
                            paramFiltro = "P.descricao like";
                            valorFiltro = "%"+edtValorFiltro.getText().toString().trim()+"%";
                            break;
                        case 1://Codigo
                            paramFiltro = "P.cod_prod =";
                            valorFiltro = edtValorFiltro.getText().toString().trim();
                            break;
                        default:
                            paramFiltro = null;
                            valorFiltro = null;
                            break;
                    }
                }else{
                    paramFiltro = null;
                    valorFiltro = null;
                }

                atualizarLista(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lvProdutos = findViewById(R.id.pprod_lvProd);
        lvProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posicao, long id) {
                // Selects the tapped row, fills the detail fields including its quantity, and
                // redraws so the adapter highlights the row whose code is now in edtCodProd.
                PedidosProdActivity.this.posicao = posicao;
                atualizarItemEmEdicao(true);
                atualizarLista(listItensPedido);
            }
        });

        // Set only after every filter view is found, because setting this adapter can fire the
        // selection listener above, which uses spValorFiltro and edtValorFiltro.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.array_filtro_produtos,
                android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spParamFiltro.setAdapter(adapter);

        fab = findViewById(R.id.pprod_fab);

        //Inserir imagem do produto em dispositivos com largura mínima de 600dp
        if(getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            iProduto = findViewById(R.id.pprod_imgProduto);
            iProduto.setImageResource(R.drawable.no_image);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list every time the screen returns to the foreground. After onCreate this
        // is where listItensPedido is first filled.
        atualizarLista(null);
    }

    /**
     * The entered value is a percentage or an R$ amount, depending on getTipo_desconto. It is
     * capped at getDescontoMax as a percentage, turned into an R$ amount per unit, optionally
     * rounded to two decimals, then multiplied by quantity. For example, price 20, quantity 3,
     * type "P", input 10 and maximum 15 give 2.0 per unit and 6.0 stored; input 25 is capped to
     * 15, giving 3.0 and 9.0.
     */
    protected void displayDeDesconto(){
        if(posicao < 0)
            return;
        LayoutInflater li = LayoutInflater.from(this);
        // Cria uma view para o layout de entrada de texto
        View promptsView = li.inflate(R.layout.edittext_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // passa os parâmetros à view de alerta
        builder.setView(promptsView);

        final EditText edtDisplay = promptsView.findViewById(R.id.edittext_dialog_edtInput);
        TextView tvTitulo = promptsView.findViewById(R.id.edittext_dialog_tvTitulo);

        if(conf.getTipo_desconto().equals("P")){
            tvTitulo.setText("Digite o valor do desconto em %");
        }else{
            tvTitulo.setText("Digite o valor do desconto em R$");
        }

        builder.setCancelable(false);

        builder.setNegativeButton("Cancelar",null);
        builder.setPositiveButton("Salvar Desconto", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Dados do produto selecionado
                double valor = listItensPedido.get(posicao).getValor();
                double desconto = 0;
                double quant = listItensPedido.get(posicao).getQuant();

                // An empty input counts as zero. The text is then normalized through df, up to
                // four decimals rounded up, before it is parsed.
                if(edtDisplay.getText().toString().equals(""))
                    edtDisplay.setText("0");

                edtDisplay.setText(df.format(Double.parseDouble(edtDisplay.getText().toString())));

                if(conf.getTipo_desconto().equals("P")){
                    desconto = Double.parseDouble(edtDisplay.getText().toString());
                }else{
                    // An R$ amount is turned into a percentage so the same cap applies. For
                    // example, 4 on a price of 20 is 20%, which is capped to 15% and becomes 3.0.
                    desconto = descontoRealparaPorcentagem(valor,Double.parseDouble(edtDisplay.getText().toString()));
                }

                if(maiorQueODescontoMaximo(desconto))
                    desconto = conf.getDescontoMax();

                //Converte o desconto de porcentagem para valor em R$
                desconto = descontoPorcentagemParaReal(valor,desconto);

                //Valor com arredondamento, somente se esta configurado.
                double valorFinal;
                // Rounding to two decimals happens only when the configuration asks for it;
                // otherwise the per-unit amount keeps its full precision until df formats the
                // total.
                if(conf.getArredondamento()){
                    valorFinal = Double.parseDouble(dfArredondamento.format(desconto));
                }else
                    valorFinal = desconto;


                //Setar o item com o valor definidido
                listItensPedido.get(posicao).setDesconto(Double.parseDouble(df.format(valorFinal*quant)));

                // Refreshes the detail fields, saves the item to the temporary table and redraws
                // the list row.
                atualizarItemEmEdicao(true);
                itensTemp.inserir(listItensPedido.get(posicao));
                adapter.notifyDataSetChanged();

            }
        });

        AlertDialog alertDialog = builder.create();

        // exibe
        alertDialog.show();
    }

    /**
     * A lower price is turned into a discount on the current price, capped like the discount
     * dialog, while the price itself stays. An equal or higher price replaces the unit price and
     * leaves the discount as it was. For example, price 50, input 45, quantity 2 and maximum 5%
     * give a 10% difference, capped to 2.5 per unit and stored as 5.0.
     */
    protected void displayValorUnitario(){
        LayoutInflater li = LayoutInflater.from(this);
        // Cria uma view para o layout de entrada de texto
        View promptsView = li.inflate(R.layout.edittext_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // passa os parâmetros à view de alerta
        builder.setView(promptsView);

        final EditText edtDisplay = promptsView.findViewById(R.id.edittext_dialog_edtInput);
        TextView tvTitulo = promptsView.findViewById(R.id.edittext_dialog_tvTitulo);

        tvTitulo.setText("Digite o valor do Item ");

        builder.setCancelable(false);

        builder.setNegativeButton("Cancelar",null);
        builder.setPositiveButton("Salvar valor", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Blank input closes the dialog without changing the item.
                if(edtDisplay.getText().toString().trim().equals(""))
                    return;
                //Dados do produto selecionado
                double valorAntigoProd = listItensPedido.get(posicao).getValor();
                double novoValor = Double.parseDouble(edtDisplay.getText().toString());
                double quant = listItensPedido.get(posicao).getQuant();
                double desconto;

                double valorDoDesconto = valorAntigoProd - novoValor;

                if(valorDoDesconto > 0){
                    desconto = descontoRealparaPorcentagem(valorAntigoProd, valorDoDesconto);

                    if(maiorQueODescontoMaximo(desconto))
                        valorDoDesconto = descontoPorcentagemParaReal(valorAntigoProd, conf.getDescontoMax());

                    //Valor com arredondamento, somente se esta configurado.
                    double valorFinal;
                    if (conf.getArredondamento()) {
                        valorFinal = Double.parseDouble(dfArredondamento.format(valorDoDesconto));
                    } else
                        valorFinal = valorDoDesconto;

                    //Setar o item com o valor definidido
                    listItensPedido.get(posicao).setDesconto(Double.parseDouble(df.format(valorFinal * quant)));

                }else
                    listItensPedido.get(posicao).setValor(novoValor);

                atualizarItemEmEdicao(true);
                itensTemp.inserir(listItensPedido.get(posicao));
                adapter.notifyDataSetChanged();

            }
        });

        AlertDialog alertDialog = builder.create();

        // exibe
        alertDialog.show();

    }

    /**
     * Percentage to amount: 10 percent of 20 gives 2.0.
     */
    private double descontoPorcentagemParaReal(double valor,double desconto){
        return (desconto/100)*valor;
    }

    /**
     * Amount to percentage of valor: 2 on 20 gives 10.0. Under double arithmetic, a valor of 0
     * gives Infinity, or NaN when the amount is also 0.
     */
    private double descontoRealparaPorcentagem(double valor,double desconto){
        return (desconto*100)/valor;
    }

    /**
     * A null argument reloads from the data and attaches a new adapter. A non-null one only
     * redraws the existing adapter, and its contents are not read.
     */
    protected void atualizarLista(List<PedidosItens> p){

        if(edicao_insercao) {
            if (p == null) {
                // In edit mode only the temporary table rows are listed, converted with the store,
                // 0 and the client's price type. posicao is kept as it was.
                listItensPedido = conversor.getInfoItens(
                        tITemp.listar(null, null),
                        this,
                        loja, 0,

                        pedidos.getCliente().getTipo_preco());

                adapter = new ProdutosAdapter(this, R.layout.list_view_pedidos_produtos, listItensPedido);
                lvProdutos.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
        }else{
            if(p == null){

                    // The stock display flag is read fresh from the configuration so the menu
                    // toggle applies at once. With no filter, the argument array holds a single
                    // null.
                    listProdutos = tprod.listar(paramFiltro, new String[]{valorFiltro},
                            loja, tConf.buscar().getExibirEstoque());

                //Converter lista de Produtos em uma lista de PedidosItens
                listItensPedido = conversor.converter(listProdutos, pedidos.getCliente().getTipo_preco(),
                        tITemp.listar(null, null));
                //O produto em edicao e procurado na nova lista; fora do filtro nao ha produto selecionado
                posicao = -1;
                // The product shown in the detail fields is found again in the new list by its
                // code. If several rows match, the last one is kept.
                for (int i = 0; i < listItensPedido.size(); i++)
                    if (String.valueOf(listItensPedido.get(i).getCod_produto()).equals(edtCodProd.getText().toString()))
                        posicao = i;

                adapter = new ProdutosAdapter(this, R.layout.list_view_pedidos_produtos, listItensPedido);
                lvProdutos.setAdapter(adapter);

            }else
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The cap is inclusive: with a maximum of 10, a discount of 10 is allowed and 10.01 is
     * replaced by the maximum.
     */
    private boolean maiorQueODescontoMaximo(double d){
        if(conf.getDescontoMax() < d)
            return true;
        else
            return false;
    }

    /**
     * Quantity times unit price minus the stored total discount. For example, 3 times 20 minus 6
     * gives 54.
     */
    private double subTotalDoItem(){
        return listItensPedido.get(posicao).getQuant()*listItensPedido.get(posicao).getValor()-
                listItensPedido.get(posicao).getDesconto();
    }

    /**
     * Copies the selected row into the detail fields and needs a valid posicao. Callers pass false
     * when the quantity text is already the source of the value.
     */
    private void atualizarItemEmEdicao(boolean atualizarQuant){
        edtCodProd.setText(String.valueOf(listItensPedido.get(posicao).getCod_produto()));
        tvDescProd.setText(listItensPedido.get(posicao).getDescricao());
        tvVUnitProd.setText(currencyFormat.format(listItensPedido.get(posicao).getValor()));
        tvUnidMedProd.setText(listItensPedido.get(posicao).getUnidade_medida());
        tvEstoqueProd.setText(String.valueOf(listItensPedido.get(posicao).getEstoque()));
        if(atualizarQuant){
            edtQuantProd.setText(String.valueOf(listItensPedido.get(posicao).getQuant()));
        }

        // The stored discount covers all units, so it is shown per unit, for example 6 over
        // quantity 3 shows 2.0. With no quantity, both the quantity and discount fields are
        // cleared.
        if(listItensPedido.get(posicao).getQuant() > 0){
            edtDescontoProd.setText(df.format(listItensPedido.get(posicao).getDesconto() /
                    listItensPedido.get(posicao).getQuant()));
        }else{
            edtQuantProd.setText("");
            edtDescontoProd.setText("");
        }


        tvTotalProd.setText(currencyFormat.format(subTotalDoItem()));

        //Inserir imagem do produto em dispositivos com largura mínima de 600dp
        if(getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            iProduto = findViewById(R.id.pprod_imgProduto);

            // Uses the first image row stored for the product, Base64 decoded into a bitmap. When
            // decoding fails, the error is only logged and the previous image stays.
            List<Imagem> img = tImagem.listar("cod_produto = " + listItensPedido.get(posicao).getCod_produto());
            if(img.size() > 0){
                try {
                    byte[] decodedBytes = Base64.decode(img.get(0).getImagem(), Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    iProduto.setImageBitmap(bmp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                iProduto.setImageResource(R.drawable.no_image);
            }
        }

        // If the code field had focus, moving focus here fires its focus listener, which runs
        // buscarItemPeloCodigo once more for the same code.
        edtQuantProd.requestFocus();//Setar o foco no campo de quantidade
    }

    /**
     * Compares the typed text with each row's code as a string. Each match selects and refreshes,
     * so the last match stays selected. Empty text or a code outside the current filter shows
     * "Produto não encontrado".
     */
    private void buscarItemPeloCodigo(){
        boolean encontrado = false;
        for(int i = 0; i < listItensPedido.size();i++){
            if(String.valueOf(listItensPedido.get(i).getCod_produto()).equals(edtCodProd.getText().toString())){
                posicao = i;
                atualizarItemEmEdicao(true);
                atualizarLista(listItensPedido);

                encontrado = true;
            }
        }
        if(!encontrado)
            Toast.makeText(this,"Produto não encontrado",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {

        // Confirming returns to finalization with the order as it arrived; temporary table edits
        // are not copied into it. Declining keeps the user here.
        AlertDialog.Builder builder = new AlertDialog.Builder(PedidosProdActivity.this);
        builder.setMessage("Deseja cancelar as alterações?")
                .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(PedidosProdActivity.this,PedidosFinalizacaoActivity.class);
                        intent.putExtra("Pedido",pedidos);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.nao, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Replaces the order's items with the temporary table contents and hands the order to
     * finalization. finish removes this screen from the back stack.
     */
    public void salvarItens(View view){
        pedidos.setItens(tITemp.listar(null,null));
        Intent intent = new Intent(this,PedidosFinalizacaoActivity.class);
        intent.putExtra("Pedido",pedidos);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the image of the product whose code is in edtCodProd in a borderless dialog with a
     * transparent background. A code that is not a number throws NumberFormatException, which is
     * caught, so no dialog appears.
     */
    public void exibirImagemClick(View view) {
        try {
            Dialog dialogImagem = new Dialog(this);
            dialogImagem.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogImagem.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialogImagem.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });

            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            List<Imagem> img = tImagem.listar("cod_produto = " + Integer.parseInt(edtCodProd.getText().toString().trim()));
            if (img.size() > 0) {
                try {
                    byte[] decodedBytes = Base64.decode(img.get(0).getImagem(), Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0,
                            decodedBytes.length);
                    imageView.setImageBitmap(bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                imageView.setImageResource(R.drawable.no_image);
            }

            dialogImagem.addContentView(imageView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            dialogImagem.show();
        }catch (SQLiteException s){
            s.printStackTrace();
        }catch (NumberFormatException n){
            n.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_produtos, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.action_estoque) {

            Configuracao configuracao = tConf.buscar();
            // Flips the flag between 0 and 1 (0 to 1, 1 to 0), saves it, and reloads the list,
            // which reads the flag again when it queries products.
            configuracao.setExibirEstoque(1 - configuracao.getExibirEstoque());

            tConf.atualizar(configuracao);

            if(configuracao.getExibirEstoque() == 1)
                Toast.makeText(this,"Apenas produtos com estoque",Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this,"Todos os produtos",Toast.LENGTH_SHORT).show();

            atualizarLista(null);
        }

        // Other menu items go to the default handling.
        return super.onOptionsItemSelected(item);
    }




    /**
     * Draws each product row using the activity's edtCodProd, currencyFormat and tImagem, so row
     * highlighting follows the code currently typed or selected.
     */
    public class ProdutosAdapter extends ArrayAdapter<PedidosItens> {
        List<PedidosItens> arr;
        Context ctx;

        TextView tvCodProd,tvDescProd,tvValProd,tvEstoque,tvEstoqueDescricao;
        LinearLayout llBackground;
        ImageView ivProdutos;


        public ProdutosAdapter(Context context, int resource, List<PedidosItens> objects) {
            super(context, resource, objects);
            this.arr = objects;
            ctx = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call instead of reusing convertView, so the view
            // fields below only hold the most recently drawn row.
            View layout = getLayoutInflater().inflate(R.layout.list_view_pedidos_produtos,parent,false);

            llBackground = layout.findViewById(R.id.lv_pprod_llbackground);
            tvCodProd = layout.findViewById(R.id.lv_pprod_tvCodProd);
            tvDescProd = layout.findViewById(R.id.lv_pprod_tvDescProd);
            tvValProd = layout.findViewById(R.id.lv_pprod_tvVunitProd);
            tvEstoque = layout.findViewById(R.id.lv_pprod_tvEstoqueProd);
            tvEstoqueDescricao = layout.findViewById(R.id.lv_pprod_tvEstoqueProdDescricao);
            ivProdutos = layout.findViewById(R.id.lv_pprod_ivProduto);

            //Mudar a cor de fundo da linha
            if(String.valueOf(arr.get(position).getCod_produto()).equals(
                    edtCodProd.getText().toString())){
                llBackground.setBackgroundColor(Color.parseColor("#FFCC80"));
            }else{
                if (arr.get(position).getQuant() > 0) {
                    llBackground.setBackgroundColor(Color.parseColor("#ffd5f3d6"));
                } else {
                    llBackground.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }

            // Zero stock is shown in red and stock between 0 and 10 in orange, for example 9.5.
            // Negative stock falls into the last branch, which keeps the freshly inflated color.
            if(arr.get(position).getEstoque() == 0){
                tvEstoqueDescricao.setTextColor(Color.parseColor("#D32F2F"));
                tvEstoque.setTextColor(Color.parseColor("#D32F2F"));
            }else
                if((arr.get(position).getEstoque() < 10) && (arr.get(position).getEstoque() > 0)){
                    tvEstoqueDescricao.setTextColor(Color.parseColor("#FF9800"));
                    tvEstoque.setTextColor(Color.parseColor("#FF9800"));
                }else{
                    tvEstoque.setTextColor(tvEstoque.getTextColors());
                }

            tvCodProd.setText(Integer.toString(arr.get(position).getCod_produto()));
            tvValProd.setText(currencyFormat.format(arr.get(position).getValor()));
            tvDescProd.setText(arr.get(position).getDescricao());
            tvEstoque.setText(String.valueOf(arr.get(position).getEstoque()));

            // Each row queries its image from TImagem every time it is drawn, using the same
            // first-image, Base64 decoding as the detail view.
            List<Imagem> img = tImagem.listar("cod_produto = " + Integer.toString(arr.get(position).getCod_produto()));
            if(img.size() > 0){
                try {
                    byte[] decodedBytes = Base64.decode(img.get(0).getImagem(), Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    ivProdutos.setImageBitmap(bmp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                ivProdutos.setImageResource(R.drawable.no_image);
            }

            return layout;
        }

    }


}
