/*
 * Runs the last step of entering a sales order. It receives a Pedidos object through the Intent
 * extra "Pedido", shows the client, the item list and the totals, and lets the user pick a payment
 * plan and method, type notes and set an order-level discount. The pedido field is the shared
 * state: the spinner, notes and discount handlers write into it, valorPedido and descontoItens
 * recompute its val_total and val_desconto, and inserirItens and editarItens hand it to
 * PedidosProdActivity and close this screen. Saving starts from the save menu action, which opens
 * a date picker. Only when a delivery date is set does salvaPedido run: it validates the order,
 * writes the order, its items and the stock changes through the repository classes, and removes a
 * matching copy saved in the same minute. The Configuracao read in onCreate decides whether
 * discounts are per order ("P") or per item ("I"), and whether an order discount is typed as a
 * percentage or as an amount.
 */
package br.com.calranor.mbavendas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calranor.mbavendas.Extras.AtualizarEstoque;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.MeioPag;
import br.com.calranor.mbavendas.Objetos.Pedidos;
import br.com.calranor.mbavendas.Objetos.PedidosItens;
import br.com.calranor.mbavendas.Objetos.PlanoPag;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TEstoque;
import br.com.calranor.mbavendas.RepositorioDB.TMeioPag;
import br.com.calranor.mbavendas.RepositorioDB.TPedidos;
import br.com.calranor.mbavendas.RepositorioDB.TPedidosItens;
import br.com.calranor.mbavendas.RepositorioDB.TPlanoPag;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

import com.melnykov.fab.FloatingActionButton;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds one order being finalized. Every handler below reads or changes the same pedido field, so
 * pedido must be set before onResume and any listener runs.
 */
public class PedidosFinalizacaoActivity extends AppCompatActivity {
    ListView lvItens;
    TextView tvRazao, tvEndereco, tvBairro, tvCidade, tvEstado, tvValorPedido, tvValorTotal;
    Pedidos pedido;
    EditText edtDesconto, edtObs;
    /**
     * codUser and codLoja are fixed in onCreate and stamped onto the order. codPedido is set only
     * inside salvaPedido, to the new or edited order's key, and is then used for its items and for
     * the duplicate check.
     */
    int codPedido, codUser, codLoja;
    DatePickerDialog datePicker;
    /**
     * Delivery date as digits in day, month, year order with no separators. The date picker fills
     * it just before salvaPedido copies it onto each item.
     */
    String dataEntrega;
    Spinner spPlanoPag, spMeioPag;
    List<PlanoPag> lPlanos;
    List<MeioPag> lMeio;
    FloatingActionButton fab;
    TUsuarios tUser;
    TPedidos tPedidos;
    TConfiguracao tConf;
    TPedidosItens tPedidosItens;
    TPlanoPag tPlanoPag;
    TMeioPag tMeioPag;
    TEstoque tEstoque;
    Configuracao conf;
    /**
     * Created in onResume and used by the remove action to redraw the list.
     */
    ItensAdapter iAdapter;
    /**
     * Display format for money: prefix R$, at least two and at most four decimals, rounded up once
     * onCreate sets the mode. It keeps the default locale's symbols, so its output is used for
     * labels, not fed back into parsing.
     */
    private DecimalFormat currencyFormat = new DecimalFormat("R$#0.00##");
    /**
     * Minute-resolution timestamp stored as data_ped. The duplicate search in salvaPedido filters
     * on this exact text.
     */
    SimpleDateFormat sd = new SimpleDateFormat("dd-MM-yyyy HH-mm");
    /**
     * Rounds up to at most four decimals and, after onCreate, uses a dot separator, so its output
     * can be fed to Double.parseDouble. For example, 9.99999 becomes "10.00" and parses to 10.0.
     */
    final DecimalFormat df = new DecimalFormat("0.00##");
    DecimalFormat dfArredondamento = new DecimalFormat("#0.00");
    /**
     * Gross order value, the sum of valor * quant over the items before any discount. Each
     * valorPedido call rebuilds it from zero.
     */
    double valPedido;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos_finalizacao);
        // Keeps the keyboard closed when the screen opens, even though it has editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //inicia Objetos
        tConf = new TConfiguracao(this);
        tUser = new TUsuarios(this);
        tPedidos = new TPedidos(PedidosFinalizacaoActivity.this);
        tPedidosItens = new TPedidosItens(PedidosFinalizacaoActivity.this);
        tPlanoPag = new TPlanoPag(PedidosFinalizacaoActivity.this);
        tMeioPag = new TMeioPag(PedidosFinalizacaoActivity.this);
        tEstoque = new TEstoque(PedidosFinalizacaoActivity.this);
        // Seller and store come from the logged-in user and the saved configuration. getLoja must
        // hold a numeric string, otherwise Integer.parseInt throws here and the screen fails to
        // open.
        codUser = tUser.userLogado();
        conf = tConf.buscar();
        codLoja = Integer.parseInt(conf.getLoja());

        // Both formats round away from zero at their last decimal, so 12.34561 becomes 12.3457
        // rather than 12.3456.
        currencyFormat.setRoundingMode(RoundingMode.UP);
        df.setRoundingMode(RoundingMode.UP);
        //Define os separadores no formato com ponto
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // df gets a dot separator regardless of locale because its text is parsed back with
        // Double.parseDouble in valorPedido, dialogDesconto and salvaPedido.
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        //pega textview da tela
        tvRazao = findViewById(R.id.pedidos_finalizacao_tvRazao);
        tvEndereco = findViewById(R.id.pedidos_finalizacao_tvEndereco);
        tvBairro = findViewById(R.id.pedidos_finalizacao_tvBairro);
        tvCidade = findViewById(R.id.pedidos_finalizacao_tvCidade);
        tvEstado = findViewById(R.id.pedidos_finalizacao_tvEstado);
        tvValorPedido = findViewById(R.id.pedidos_finalizacao_tvValorPedido);
        tvValorTotal = findViewById(R.id.pedidos_finalizacao_tvValorTotal);
        //define se o desconto sera por item do pedido ou o desconto sera no valor total
        edtDesconto = findViewById(R.id.pedidos_finalizacao_edtDesconto);
        // In per-item mode ("I") the order discount field is read-only and only shows the item
        // sum. dialogDesconto also does nothing unless the mode is "P".
        if(conf.getDescontoPedido_item().equals("I"))
            edtDesconto.setEnabled(false);
        // Focus and click both open the dialog. The first tap on the field only gives it focus;
        // later taps while it is focused arrive as clicks.
        edtDesconto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialogDesconto();
                }
            }
        });
        edtDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDesconto();
            }
        });
        edtObs = findViewById(R.id.pedidos_finalizacao_edtObs);
        lvItens = findViewById(R.id.pedidos_finalizacao_lvItens);
        // Long-pressing a row opens the item menu built in onCreateContextMenu.
        registerForContextMenu(lvItens);
        spPlanoPag = findViewById(R.id.pedidos_finalizacao_spPlanoPagamento);
        // Maps the shown plan back to its code by comparing description text and keeps the first
        // match. The ArrayAdapter shows each PlanoPag through toString, so a match needs that text
        // to equal getDescricao.
        spPlanoPag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (int i=0;i<lPlanos.size();i++){
                    if(lPlanos.get(i).getDescricao().equals(spPlanoPag.getSelectedItem().toString())){
                        pedido.setPlano_pag(lPlanos.get(i).getCod_plano());
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spMeioPag = findViewById(R.id.pedidos_finalizacao_spMeioPagamento);
        // Uses the same text lookup as the plan spinner, but writes the payment method code into
        // forma_pag.
        spMeioPag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (int i=0;i<lMeio.size();i++){
                    if(lMeio.get(i).getDescricao().equals(spMeioPag.getSelectedItem().toString())){
                        pedido.setForma_pag(lMeio.get(i).getCod_forma());
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Every edit to the notes is copied into pedido at once, so the text travels with the
        // order when it is handed to PedidosProdActivity.
        edtObs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pedido.setObs(edtObs.getText().toString());
            }
        });
        //pega as formas de pagamento e meios de pagamento do bd
        lPlanos = tPlanoPag.listar(null, null);
        ArrayAdapter<PlanoPag> aPlano = new ArrayAdapter<PlanoPag>(this,
                R.layout.support_simple_spinner_dropdown_item, lPlanos);
        spPlanoPag.setAdapter(aPlano);

        lMeio = tMeioPag.listar(null, null);
        ArrayAdapter<MeioPag> aMeio = new ArrayAdapter<MeioPag>(this,
                R.layout.support_simple_spinner_dropdown_item, lMeio);
        spMeioPag.setAdapter(aMeio);

        //Pega as informações passadas por outra activity
        Intent it = getIntent();
        if (it != null) {
            Bundle params = it.getExtras();
            if (params != null) {
                // The order arrives serialized from the previous screen. If the extra is missing,
                // pedido stays null.
                pedido = (Pedidos) params.getSerializable("Pedido");
                if (pedido != null) {
                    // Seller and store are overwritten on every entry, whatever the incoming order
                    // held.
                    pedido.setCod_vendedor(codUser);//vendedor = user logado
                    pedido.setCod_loja(codLoja);//loja da configuração

                    tvRazao.setText(pedido.getCliente().getRazao_social());
                    tvEndereco.setText(pedido.getCliente().getEndereco());
                    tvBairro.setText(pedido.getCliente().getBairro());
                    tvCidade.setText(pedido.getCliente().getCidade());
                    tvEstado.setText(pedido.getCliente().getEstado());
                    // Setting the text also fires the notes watcher, which writes the same value
                    // back into pedido.
                    edtObs.setText(pedido.getObs());

                    // Runs after the client fields are filled and before the spinners are
                    // preselected. It sets val_total and, in per-item mode, clears val_desconto.
                    valorPedido();
                    //aciona o spinner se houver novo pedido, com plano de pagamento ou forma de pagamento selecionado
                    if (pedido.getPlano_pag() != -1) {
                        for (int i =0;i<lPlanos.size(); i++){
                            if (pedido.getPlano_pag() == lPlanos.get(i).getCod_plano()){
                                spPlanoPag.setSelection(i);
                            }
                        }
                    }
                    // Same preselection for the payment method, with -1 meaning none.
                    if (pedido.getForma_pag() != -1) {
                        for (int i =0;i<lMeio.size(); i++){
                            if (pedido.getForma_pag() == lMeio.get(i).getCod_forma()){
                                spMeioPag.setSelection(i);
                            }
                        }
                    }
                }
            }
        }

        fab = findViewById(R.id.pedidos_finalizacao_fab);
    }

    @Override
    protected void onResume() {
        // The adapter is rebuilt on each resume over the order's own item list, so removals made
        // through pedido.getItens() show after notifyDataSetChanged.
        super.onResume();
        //faz o adapter com a lista de itens
        iAdapter = new ItensAdapter(this, R.layout.list_view_itens_pedidos_finalizacao,
                pedido.getItens());
        lvItens.setAdapter(iAdapter);
    }

    /**
     * Dialog para digitar o valor do desconto
     */
    protected void dialogDesconto() {
        // The dialog is skipped unless discounts are per order, so in per-item mode nothing opens.
        if (conf.getDescontoPedido_item().equals("P")) {
            // Cria um builder de Alerts e define sua "View" para a customizada
            LayoutInflater inflater = LayoutInflater.from(PedidosFinalizacaoActivity.this);
            View dialogEdittext = inflater.inflate(R.layout.edittext_dialog, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PedidosFinalizacaoActivity.this);
            dialogBuilder.setView(dialogEdittext);
            final EditText input = dialogEdittext.findViewById(R.id.edittext_dialog_edtInput);
            TextView tv = dialogEdittext.findViewById(R.id.edittext_dialog_tvTitulo);
            tv.setText("Informe o desconto desejado");
            dialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Concluir",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    boolean descontoPorPedido = conf.getDescontoPedido_item().equals("P");
                                    if (descontoPorPedido) {
                                        // Input that Double.parseDouble rejects, including an
                                        // empty field, leaves the discount and totals unchanged
                                        // while the dialog still closes.
                                        boolean valorValido = false;
                                        try {
                                            Double.parseDouble(input.getText().toString());
                                            valorValido = true;
                                        } catch (Exception ex) {
                                        }
                                        if (valorValido) {

                                            // "P": desconto informado em porcentagem; senão, em valor
                                            if (conf.getTipo_desconto().equals("P")) {
                                                double porcentual = Double.parseDouble(input.getText().toString());
                                                // checa se o desconto é maior que o desconto máximo permitido
                                                if (porcentual <= conf.getDescontoMax()) {
                                                    double valorDesconto = pedido.getVal_total() * Double.parseDouble(input.getText().toString()) / 100;
                                                    // A zero or negative result stores 0.0; a positive
                                                    // one is rounded up to four decimals by df.
                                                    if (valorDesconto > 0)
                                                        pedido.setVal_desconto(Double.parseDouble(df.format(valorDesconto).replace(",", ".")));
                                                    else
                                                        pedido.setVal_desconto(0.0);
                                                } else {
                                                    Toast.makeText(PedidosFinalizacaoActivity.this, "Desconto não permitido!", Toast.LENGTH_SHORT).show();
                                                    // Over the limit the order keeps a discount at the
                                                    // maximum percentage of the total; the typed value
                                                    // is not simply rejected.
                                                    pedido.setVal_desconto(pedido.getVal_total() * conf.getDescontoMax() / 100);
                                                }
                                            } else {
                                                // Amount mode converts the typed value to a share of
                                                // the total before comparing it with the maximum.
                                                // For example, 15 on a total of 200 is 15 * 100 /
                                                // 200 = 7.5 percent, which is allowed under a
                                                // maximum of 10, so 15 is stored.
                                                double percentualDesconto = (Double.parseDouble(input.getText().toString()) * 100) / pedido.getVal_total();
                                                if (percentualDesconto <= conf.getDescontoMax()) {
                                                    if (Double.parseDouble(input.getText().toString()) > 0)
                                                        pedido.setVal_desconto(Double.parseDouble(df.format(Double.parseDouble(input.getText().toString())).replace(",", ".")));
                                                    else
                                                        pedido.setVal_desconto(0.0);
                                                } else {
                                                    Toast.makeText(PedidosFinalizacaoActivity.this, "Desconto não permitido!", Toast.LENGTH_SHORT).show();
                                                    // Over the limit, the stored discount becomes the
                                                    // maximum share of the total, not the typed amount.
                                                    pedido.setVal_desconto(pedido.getVal_total() * conf.getDescontoMax() / 100);
                                                }
                                            }

                                            // The field shows the raw double text, such as 10.0,
                                            // not the currency format.
                                            edtDesconto.setText(String.valueOf(pedido.getVal_desconto()));

                                            // The net total label is recomputed from val_total,
                                            // which valorPedido rounded, minus the new discount.
                                            tvValorTotal.setText(currencyFormat.format(pedido.getVal_total() - pedido.getVal_desconto()));
                                            // Hides the keyboard the discount field may have
                                            // raised and sets the window to keep it hidden when
                                            // focus returns.
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(edtDesconto.getWindowToken(), 0);
                                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                        }
                                    }
                                }
                            }).setNegativeButton("Cancelar",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });

            // Cria o AlertDialog
            AlertDialog alertDialog = dialogBuilder.create();
            // Mostra o  alertDialog na tela
            alertDialog.show();
        }
    }

    /**
     * Metodo que adiciona o valor dos descontos de cada item para colocar no edittext de descontos do pedido
     *
     * @return total dos descontos dos itens
     */
    protected double descontoItens() {

        // Order mode returns the stored val_desconto, or 0 when there is none. Item mode returns
        // the sum of the item discounts, for example 1.5 + 2.0 = 3.5, and clears val_desconto, so
        // the checks in salvaPedido, which subtract val_desconto from the item sum, see only the
        // item discounts.
        boolean descontoPorPedido = conf.getDescontoPedido_item().equals("P");
        double totalDescontos = 0;
        if (descontoPorPedido) {
            if (pedido.getVal_desconto() != 0) {
                // valorPedido overwrites this currency text right away, setting the field to df
                // text of the returned value.
                edtDesconto.setText(currencyFormat.format(pedido.getVal_desconto()));
                totalDescontos = pedido.getVal_desconto();
            }

        } else {
            for (int i = 0; i < pedido.getItens().size(); i++) {
                totalDescontos += pedido.getItens().get(i).getDesconto();
            }
            // zera o valor de desconto do pedido para colocar a soma dos descontos dos itens
            pedido.setVal_desconto(0.0);
        }
        return totalDescontos;
    }

    /**
     * Calcula o valor total do pedido
     */
    protected void valorPedido() {
        // Gross value is rebuilt from scratch. For example, items 10.0 x 2 and 5.0 x 1 give 25.0.
        valPedido = 0;
        for (int i = 0; i < pedido.getItens().size(); i++)
            valPedido += (pedido.getItens().get(i).getValor() * pedido.getItens().get(i).getQuant());
        tvValorPedido.setText(currencyFormat.format(valPedido));
        // val_total stores the gross sum rounded up to four decimals through df, so 9.99999
        // becomes 10.0.
        pedido.setVal_total(Double.parseDouble(df.format(valPedido)));
        // descontoItens runs before this setText, so its own currency text is replaced by df text
        // that the next statement can parse back.
        edtDesconto.setText(df.format(descontoItens()));
        // The net label uses the unrounded valPedido minus the discount just written. For example,
        // 25.0 - 3.5 gives 21.5.
        tvValorTotal.setText(currencyFormat.format(valPedido - Double.parseDouble(edtDesconto.getText().toString())));
    }

    //cria o menu de contexto para a lista de itens
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Offers the item actions for a long-pressed row of lvItens, the view registered for a
        // context menu in onCreate.
        getMenuInflater().inflate(R.menu.menu_itens_pedidos_finalizacao, menu);
    }

    //funçoes do menu de cotexto
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the index of the pressed row. It is also the index in
        // pedido.getItens(), because the adapter shows that same list in order.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.menu_itens_pedidos_finalizacao_remover:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("Deseja excluir esse Item?");
                dialog.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pedido.getItens().remove(info.position);
                        // The discount is cleared because it was set against the old total.
                        // valorPedido then recomputes the totals and, in per-item mode, the sum of
                        // the remaining item discounts.
                        pedido.setVal_desconto(0.0);
                        valorPedido();
                        // The adapter reads the same item list, so it only needs to be told to
                        // redraw.
                        iAdapter.notifyDataSetChanged();
                    }
                });
                dialog.setNegativeButton(R.string.nao, null);
                dialog.create();
                dialog.show();
                break;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * clique do botão para adicionar itens ao pedido
     */
    public void inserirItens(View v) {
        // The order, with its notes and payment choices, is handed to the product screen and this
        // screen closes. The flag false here means adding items.
        Intent it = new Intent(this, PedidosProdActivity.class);
        it.putExtra("Pedido", pedido);
        it.putExtra("edicao_insercao", false);
        startActivity(it);
        this.finish();
    }

    /**
     * clique do botão para editar os itens do pedido
     */
    public void editarItens(View v) {
        // Same hand-off as inserirItens, but with edicao_insercao set to true.
        Intent it = new Intent(this, PedidosProdActivity.class);
        it.putExtra("Pedido", pedido);
        it.putExtra("edicao_insercao", true);
        startActivity(it);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        //pergunta ao usuário se deseja cancelar o pedido
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Answering yes discards the on-screen changes, since nothing is written to the database
        // outside salvaPedido.
        dialog.setMessage("Deseja cancelar esse pedido?");
        dialog.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PedidosFinalizacaoActivity.this.finish();
            }
        });
        dialog.setNegativeButton(R.string.nao, null);
        dialog.create();
        dialog.show();
    }

    /**
     * First step of saving: the picker opens on today's date, and salvaPedido runs only when a
     * date is set, so cancelling the picker saves nothing.
     */
    private void dataEntrega() {

        Toast.makeText(this, "Selecione a data de Entrega do pedido", Toast.LENGTH_LONG).show();
        Calendar cDefault = Calendar.getInstance();
        int day = cDefault.get(Calendar.DAY_OF_MONTH);
        int month = cDefault.get(Calendar.MONTH);
        int year = cDefault.get(Calendar.YEAR);

        DatePickerDialog.OnDateSetListener mDataSetListener =
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are zero-based like GregorianCalendar's, so they pass
                        // through unchanged. The result is eight digits: two for the day, two for
                        // the month and four for the year.
                        Calendar c = new GregorianCalendar(year, month, day);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
                        dataEntrega = dateFormat.format(c.getTime());
                        salvaPedido();
                    }
                };

        datePicker = new DatePickerDialog(this, mDataSetListener, year, month, day);
        datePicker.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pedidos_finalizacao, menu);
        return true;
    }

    //funçoes do menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Saving goes through the date picker; salvaPedido is not called directly from here.
        if (id == R.id.action_save) {
            dataEntrega();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void salvaPedido() {
        // The checks run in order: items present, discount within the configured maximum, totals
        // consistent. Each failure shows a toast and stores nothing.
        if (pedido.getItens().size() > 0) {
               // checa se o desconto é maior que o desconto máximo permitido
                if ((pedido.getVal_desconto() * 100 / pedido.getVal_total()) <= conf.getDescontoMax()) {

                    // Plan and method are read again from the spinners, so the stored codes follow
                    // what is shown at save time.
                    for (int i = 0; i < lPlanos.size(); i++) {
                        if (lPlanos.get(i).getDescricao().equals(
                                spPlanoPag.getSelectedItem().toString())) {
                            pedido.setPlano_pag(lPlanos.get(i).getCod_plano());
                            break;
                        }
                    }
                    for (int i = 0; i < lMeio.size(); i++) {
                        if (lMeio.get(i).getDescricao().equals(
                                spMeioPag.getSelectedItem().toString())) {
                            pedido.setForma_pag(lMeio.get(i).getCod_forma());
                            break;
                        }
                    }
                    // data_ped is the save moment in sd format. The duplicate search further down
                    // filters on exactly this text.
                    pedido.setData_ped(sd.format(new Date(System.currentTimeMillis())));
                    // Backslashes in the notes are stored as forward slashes.
                    pedido.setObs(edtObs.getText().toString().replace("\\", "/"));

                                    /*
                                   checa se o valor total do pedido (descontado) está correto
                                     */
                    double somaValorItens = 0,
                            totalDescontos_item = 0,
                            totalComDesconto_item = 0;
                    // somaValorItens sums valor * quant - desconto per line;
                    // totalDescontos_item collects the item discounts.
                    // Both are rounded up to four decimals by df before the comparison.
                    for (int i = 0; i < pedido.getItens().size(); i++) {
                        somaValorItens = somaValorItens + (pedido.getItens().get(i).getValor()
                                * pedido.getItens().get(i).getQuant()
                                - pedido.getItens().get(i).getDesconto());
                        totalDescontos_item = totalDescontos_item + pedido.getItens().get(i).getDesconto();
                    }
                    totalDescontos_item = Double.parseDouble(df.format(totalDescontos_item));
                    totalComDesconto_item = Double.parseDouble(df.format(somaValorItens - pedido.getVal_desconto()));
                    double somaComAproximacao = 0;
                    // Order mode compares against the total less the order discount; item mode
                    // compares against the total less the rounded item discounts.
                    if (conf.getDescontoPedido_item().equals("P"))
                        somaComAproximacao = Double.parseDouble(df.format(pedido.getVal_total() - pedido.getVal_desconto()));
                    else
                        somaComAproximacao = Double.parseDouble(df.format(pedido.getVal_total() - totalDescontos_item));

                    // The test is one-sided: the save is refused only when the item-based total
                    // exceeds the expected one by more than 0.05, and a lower item-based total
                    // passes.
                    if ((totalComDesconto_item - somaComAproximacao) <= 0.05) {
                        // The order row is written before its items, so a new order has a key to
                        // fetch.
                        tPedidos.inserir(pedido);
                        List<PedidosItens> lItensAntigos = null;
                        // se for edição do pedido, cod_pedido será diferente de -1
                        if (pedido.getCod_pedido() == -1)
                            codPedido = tPedidos.ultimoRegistro();
                        else {
                            codPedido = pedido.getCod_pedido();
                            // Old items are read before the new ones are inserted below, so the
                            // stock deltas compare against what was stored before this save; then
                            // they are deleted, so items taken out of the order don't stay stored.
                            lItensAntigos = tPedidosItens.listar("pi.cod_pedido = "+codPedido);
                            tPedidosItens.deletarItensPedido(pedido);
                        }
                        // Every item gets the order key and the chosen delivery date before it is
                        // inserted. In edit mode these rows replace the ones just deleted.
                        for (int i = 0; i < pedido.getItens().size(); i++) {
                            pedido.getItens().get(i).setCod_pedido(codPedido);
                            pedido.getItens().get(i).setData_entrega(dataEntrega);
                            tPedidosItens.inserir(pedido.getItens().get(i));
                        }
                        //atualiza o estoque
                        if (lItensAntigos != null) {
                            // Edit mode: each current item is matched to the first stored item
                            // with the same product code and passes old minus new quantity, so 5
                            // before and 8 now gives -3. A product not stored before passes its
                            // whole quantity negated.
                            for (int i = 0; i< pedido.getItens().size(); i++){
                                boolean item_encontrado = false;
                                for (int x = 0; x < lItensAntigos.size(); x++){
                                    if (lItensAntigos.get(x).getCod_produto() == pedido.getItens().get(i).getCod_produto()){
                                        double quant_atualizar = lItensAntigos.get(x).getQuant() - pedido.getItens().get(i).getQuant();
                                        new AtualizarEstoque(getBaseContext()).atualizaEstoque(quant_atualizar, pedido.getItens().get(i), codLoja);
                                        item_encontrado = true;
                                        break;
                                    }
                                }
                                if (!item_encontrado){
                                    double quant_atualizar = 0 - pedido.getItens().get(i).getQuant();
                                    new AtualizarEstoque(getBaseContext()).atualizaEstoque(quant_atualizar, pedido.getItens().get(i), codLoja);
                                }
                            }
                            // A stored item whose product no longer appears passes its old
                            // quantity as a positive value, the opposite sign from quantities
                            // added to the order.
                            for (int x = 0; x < lItensAntigos.size(); x++) {
                                boolean item_encontrado = false;
                                for (int i = 0; i < pedido.getItens().size(); i++) {
                                    if (lItensAntigos.get(x).getCod_produto() == pedido.getItens().get(i).getCod_produto()) {
                                        item_encontrado = true;
                                        break;
                                    }
                                }
                                if (!item_encontrado) {
                                    double quant_atualizar =lItensAntigos.get(x).getQuant() ;
                                    new AtualizarEstoque(getBaseContext()).atualizaEstoque(quant_atualizar, lItensAntigos.get(x), codLoja);
                                }
                            }
                        } else {
                             // New order: every item passes its quantity negated, the same sign
                             // used for quantities added during an edit.
                             for (int i = 0; i < pedido.getItens().size(); i++) {
                                double quant_atualizar = 0 - pedido.getItens().get(i).getQuant();
                                new AtualizarEstoque(getBaseContext()).atualizaEstoque(quant_atualizar, pedido.getItens().get(i), codLoja);
                            }
                        }
                        /*
                        Caso o pedido tenha sido salvo 2x, deleta a outra copia e devolve o seu estoque.
                         */
                        String filtro = "data_ped = '"+pedido.getData_ped()+"' and val_total = "+pedido.getVal_total();
                        // data_ped has minute resolution, so this matches every order saved in the
                        // same minute with the same val_total; the oldest of them (the last element)
                        // is a copy only when it is another order of the same client with the same obs.
                        List<Pedidos> lPedidos = tPedidos.listar(filtro, null);
                        // A copy is considered only when the filter returns more than one order,
                        // and the candidate is the last element of the list.
                        Pedidos copia = lPedidos.size()>1 ? lPedidos.get(lPedidos.size()-1) : null;
                        // Besides having a different key, the candidate must share the client's
                        // cpf_cnpj and the notes. String.valueOf turns null into the text "null",
                        // so two null notes count as equal.
                        if(copia != null && copia.getCod_pedido() != codPedido
                                && String.valueOf(copia.getCliente().getCpf_cnpj()).equals(String.valueOf(pedido.getCliente().getCpf_cnpj()))
                                && String.valueOf(copia.getObs()).equals(String.valueOf(pedido.getObs()))){
                            // The copy's quantities are passed as positive values, returning its
                            // stock, before the copy and its items are deleted.
                            for (int i = 0; i < copia.getItens().size(); i++)
                                new AtualizarEstoque(getBaseContext()).atualizaEstoque(copia.getItens().get(i).getQuant(), copia.getItens().get(i), codLoja);
                            tPedidos.deletar(copia);
                            tPedidosItens.deletarItensPedido(copia);
                        }

                        // Non-cancelable, so the only way out is Ok, which closes the screen once
                        // the order is stored.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage("Pedido Salvo!");
                        dialog.setCancelable(false);
                        dialog.setNeutralButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        PedidosFinalizacaoActivity.this.finish();
                                    }
                                });
                        dialog.create();
                        dialog.show();
                    } else
                        Toast.makeText(this, "Valor Total está divergente!", Toast.LENGTH_LONG).show();
            }else
                    Toast.makeText(this, "Desconto não autorizado!", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, "Não há itens no Pedido!", Toast.LENGTH_LONG).show();
    }

    /**
     * Adapter da lista de itens do pedido
     */
    public class ItensAdapter extends ArrayAdapter<PedidosItens> {
        /**
         * arr is the list passed in; in onResume that is the order's own item list, so the rows
         * reflect pedido.getItens().
         */
        List<PedidosItens> arr;
        /**
         * These views are reassigned on every getView call and used only within it.
         */
        TextView tvCodProd, tvDescricao, tvQuant, tvDesconto, tvValorUnit, tvValorTotal;
        Context ctx;

        public ItensAdapter(Context context, int resource, List<PedidosItens> objects) {
            super(context, resource, objects);
            this.arr = objects;
            this.ctx = context;
        }

        @Override
        public View getView(int position, View cView, ViewGroup parent) {
            // A new row is inflated on every call; cView is not reused.
            View v = getLayoutInflater().inflate(R.layout.list_view_itens_pedidos_finalizacao, parent, false);
            tvCodProd = v.findViewById(R.id.lv_itens_predido_finalizacao_tvCodProd);
            tvDescricao = v.findViewById(R.id.lv_itens_predido_finalizacao_tvDescricao);
            tvQuant = v.findViewById(R.id.lv_itens_predido_finalizacao_tvQuant);
            tvDesconto = v.findViewById(R.id.lv_itens_predido_finalizacao_tvDesconto);
            tvValorUnit = v.findViewById(R.id.lv_itens_predido_finalizacao_tvVUnit);
            tvValorTotal = v.findViewById(R.id.lv_itens_predido_finalizacao_tvVTotal);

            tvCodProd.setText(Integer.toString(arr.get(position).getCod_produto()));
            tvDescricao.setText(arr.get(position).getDescricao());
            // Quantity prints as Java double text, such as 3.0.
            tvQuant.setText(Double.toString(arr.get(position).getQuant()));
            tvValorUnit.setText(currencyFormat.format(arr.get(position).getValor()));
            tvDesconto.setText(currencyFormat.format(arr.get(position).getDesconto()));
            // Line total is valor * quant minus the item discount, so 10.0 x 3 - 2.5 = 27.5. This
            // is the same per-line value that salvaPedido sums in its total check.
            tvValorTotal.setText(currencyFormat.format((arr.get(position).getValor() * arr.get(position).getQuant()) - arr.get(position).getDesconto()));
            return v;
        }
    }
}
