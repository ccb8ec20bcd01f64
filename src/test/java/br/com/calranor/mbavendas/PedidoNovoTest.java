/*
 * Robolectric tests of taking and editing orders over the demo data that Apoio.prepararDemo loads
 * before each test. Helpers chain the real screens: pedidoPara opens the order screen for a client
 * row, and itens opens the item picker from it. quant selects a row and types a quantity, and
 * dialogo taps a field and confirms a value in its input dialog. salvarItens returns to the order
 * screen, and salvar saves with a fixed delivery date. Each screen is built from the intent the
 * previous one started, so state passes only through intents and the database. conf rewrites the
 * discount, rounding and stock settings, and sql flattens a query into text for exact comparison.
 */
package br.com.calranor.mbavendas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Pedidos;
import br.com.calranor.mbavendas.Objetos.PedidosItens;
import br.com.calranor.mbavendas.RepositorioDB.TClientes;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Demo clients: row 0 Ana Paula (table 2), 1 Mercado (table 1). Product rows: 0 Arroz 101 (stock 40 + 10,
 *  24.90 / 23.50), 2 Feijão 102 (8.49), 3 Macarrão 103 (stock 12 + 3.5, 4.20 / 3.95). */
@RunWith(RobolectricTestRunner.class)
public class PedidoNovoTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void demo() throws Exception {
        Apoio.prepararDemo(ctx);
    }

    @Test
    public void itensComPrecoDaTabelaDoClienteVoltamAoPedido() {
        // Client row 0 buys at table 2, so Arroz is offered at 23.50.
        PedidosProdActivity prod = itens(pedidoPara(0));
        quant(prod, 0, "2");
        dialogo(prod.findViewById(R.id.pprod_tvVunit), "25"); // above the table price: new unit price
        EditText codigo = prod.findViewById(R.id.pprod_edtCodProd);
        codigo.setText("103");
        codigo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ((EditText) prod.findViewById(R.id.pprod_edtQuantProd)).setText("4");
        dialogo(prod.findViewById(R.id.pprod_edtDescontoProd), "5"); // 5% of 3.95 x 4
        // Arroz 2 x 25.00 = 50.00 plus Macarrão 4 x 3.95 = 15.80 gives 65.80 for the items; the 5%
        // discount of 0.79 leaves 65.01 as the total.
        PedidosFinalizacaoActivity fin = salvarItens(prod);
        assertEquals(2, ((ListView) fin.findViewById(R.id.pedidos_finalizacao_lvItens)).getAdapter().getCount());
        assertEquals("R$65.80", texto(fin, R.id.pedidos_finalizacao_tvValorPedido));
        assertEquals("R$65.01", texto(fin, R.id.pedidos_finalizacao_tvValorTotal));
    }

    @Test
    public void filtroRefeitoNaoTrocaOProdutoEValorVazioNaoMuda() {
        PedidosProdActivity prod = itens(pedidoPara(0));
        shadowOf((ListView) prod.findViewById(R.id.pprod_lvProd)).performItemClick(0); // Arroz
        EditText filtro = prod.findViewById(R.id.pprod_edtValorFiltro), quant = prod.findViewById(R.id.pprod_edtQuantProd);
        filtro.setText("mac"); // only Macarrão listed, Arroz still in edit
        quant.setText("3");
        // The product now listed first, Macarrão, keeps quantity 0: the 3 went to the item already
        // in edit, not to the newly visible row.
        assertEquals(103, item(prod, 0).getCod_produto());
        assertEquals(0, item(prod, 0).getQuant(), 1e-9);
        filtro.setText("");
        quant.setText("2");
        assertEquals(2, item(prod, 0).getQuant(), 1e-9);
        dialogo(prod.findViewById(R.id.pprod_tvVunit), ""); // empty unit price: nothing changes
        // With an empty value the unit price stays at the table-2 price of 23.50.
        assertEquals(23.5, item(prod, 0).getValor(), 1e-9);
    }

    @Test
    public void pedidosDistintosNoMesmoMinutoComMesmoTotalFicam() {
        for (int cliente : new int[]{0, 1}) { // Feijão at 8.49 for both
            PedidosProdActivity prod = itens(pedidoPara(cliente));
            quant(prod, 2, "1");
            // Typing 8.49 for client 0 keeps both orders at the same total; both are saved within
            // the same minute, and the query expects one PEDIDO row for each client, with codes 1
            // and 2.
            if (cliente == 0) dialogo(prod.findViewById(R.id.pprod_tvVunit), "8.49");
            salvar(salvarItens(prod));
        }
        assertEquals("1,52998224725;2,11222333000181", sql("SELECT cod_pedido, cpf_cnpj FROM PEDIDO ORDER BY 1"));
        // Two orders of one unit each have both been taken out of Feijão's stock.
        assertEquals("23", sql("SELECT estoque FROM ESTOQUE WHERE cod_prod = 102"));
    }

    @Test
    public void finalizaRemoveItemESalvaPedido() {
        PedidosFinalizacaoActivity fin = pedidoPara(1);
        assertEquals("Mercado Bom Preço Ltda", texto(fin, R.id.pedidos_finalizacao_tvRazao));
        PedidosProdActivity prod = itens(fin);
        // Client row 1 buys at table 1: Arroz 10 x 24.90 = 249.00, Feijão 3 x 8.49 = 25.47 and
        // Macarrão 2 x 4.20 = 8.40.
        quant(prod, 0, "10");
        quant(prod, 2, "3");
        quant(prod, 3, "2");
        fin = salvarItens(prod);
        ((Spinner) fin.findViewById(R.id.pedidos_finalizacao_spPlanoPagamento)).setSelection(1);
        ((Spinner) fin.findViewById(R.id.pedidos_finalizacao_spMeioPagamento)).setSelection(2);
        ((EditText) fin.findViewById(R.id.pedidos_finalizacao_edtObs)).setText("Portão azul");
        ListView lista = fin.findViewById(R.id.pedidos_finalizacao_lvItens);
        // populateItems lays out the rows; without it the ListView has no children for getChildAt.
        shadowOf(lista).populateItems();
        lista.getChildAt(1).performLongClick(); // Feijão: context menu, Remover, Sim
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        clicar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Removing Feijão leaves 249.00 + 8.40 = 257.40.
        assertEquals("R$257.40", texto(fin, R.id.pedidos_finalizacao_tvValorTotal));

        salvar(fin);
        assertEquals("Pedido Salvo!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Spinner positions 1 and 2 are stored as plan code 2 and method code 3; val_total is the
        // items' value, with the discount kept apart in val_desconto.
        assertEquals("1,11222333000181,2,3,257.4,0,Portão azul", sql("SELECT cod_pedido, cpf_cnpj, plano_pag, forma_pag, val_total, val_desconto, obs FROM PEDIDO"));
        // data_entrega is stored as the day, month and year digits run together.
        assertEquals("101,10,24.9,15012027;103,2,4.2,15012027", sql("SELECT cod_produto, quant_prod_int, valor_unit, data_entrega FROM ITEMPEDIDO ORDER BY 1"));
        // Stock is taken from the first location: Arroz goes from 40 to 30 with 10 left in the
        // second location, and Macarrão goes from 12 to 10 with 3.5 left.
        assertEquals("30;10;10;3.5", sql("SELECT estoque FROM ESTOQUE WHERE cod_prod IN (101, 103) ORDER BY cod_prod, cod_local"));
        // The neutral button on the saved message closes the order screen.
        clicar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(fin.isFinishing());
    }

    @Test
    public void quantidadeLimitadaAoEstoqueEBaixaPelosLocais() {
        PedidosProdActivity prod = itens(pedidoPara(0));
        quant(prod, 0, "60");
        assertEquals("Estoque máximo atingido!", ShadowToast.getTextOfLatestToast());
        // 60 is more than Arroz's stock of 40 + 10, so the field is reset to 50.0 and a toast is
        // shown.
        assertEquals("50.0", ((EditText) prod.findViewById(R.id.pprod_edtQuantProd)).getText().toString());
        quant(prod, 0, "45");
        salvar(salvarItens(prod));
        // 45 units take all 40 from the first location and 5 from the second, leaving 0 and 5.
        assertEquals("0;5", sql("SELECT estoque FROM ESTOQUE WHERE cod_prod = 101 ORDER BY cod_local"));

        conf("I", "P", 100, 0, 1); // negative stock allowed: no cap, the rest goes below zero on the first location
        prod = itens(pedidoPara(0));
        quant(prod, 0, "20");
        assertEquals("20", ((EditText) prod.findViewById(R.id.pprod_edtQuantProd)).getText().toString());
        salvar(salvarItens(prod));
        // The 5 still in the second location are used, and the other 15 push the first location to
        // -15.
        assertEquals("-15;0", sql("SELECT estoque FROM ESTOQUE WHERE cod_prod = 101 ORDER BY cod_local"));
    }

    @Test
    public void descontoDoItemLimitadoAoMaximoEArredondado() {
        // Per-item discount in percent, a 10% cap, rounding on and no negative stock.
        conf("I", "P", 10, 1, 0);
        PedidosProdActivity prod = itens(pedidoPara(0));
        quant(prod, 3, "2");
        dialogo(prod.findViewById(R.id.pprod_edtDescontoProd), "15"); // capped at 10%: 0.395 rounds to 0.40 a unit
        quant(prod, 0, "1");
        dialogo(prod.findViewById(R.id.pprod_tvVunit), "20"); // 3.50 off 23.50 is over 10%: 2.35
        // A unit price below the table price is not stored as the price: it becomes a discount
        // capped at 10% of 23.50, while getValor stays 23.50.
        assertEquals(0.8, item(prod, 3).getDesconto(), 1e-9);
        assertEquals(2.35, item(prod, 0).getDesconto(), 1e-9);
        assertEquals(23.5, item(prod, 0).getValor(), 1e-9);

        conf("I", "R", 10, 1, 0);
        prod = itens(pedidoPara(0));
        quant(prod, 3, "2");
        dialogo(prod.findViewById(R.id.pprod_edtDescontoProd), "0.2"); // R$ a unit, within 10%
        // 0.20 off a 3.95 unit is about 5%, within the cap, so 2 units give 0.40.
        assertEquals(0.4, item(prod, 3).getDesconto(), 1e-9);
    }

    @Test
    public void descontoPorPedidoEmPercentualEValor() {
        // Per-order discount in percent with a 10% cap.
        conf("P", "P", 10, 0, 0);
        PedidosProdActivity prod = itens(pedidoPara(0));
        quant(prod, 0, "10"); // 235.00
        PedidosFinalizacaoActivity fin = salvarItens(prod);
        EditText desconto = fin.findViewById(R.id.pedidos_finalizacao_edtDesconto);
        dialogo(desconto, "5");
        // 5% of 235.00 is 11.75; the field shows the amount and the total drops to 223.25.
        assertEquals("11.75", desconto.getText().toString());
        assertEquals("R$223.25", texto(fin, R.id.pedidos_finalizacao_tvValorTotal));
        dialogo(desconto, "15");
        assertEquals("Desconto não permitido!", ShadowToast.getTextOfLatestToast());
        // 15% is over the cap, so a toast is shown and the field is set to the 10% maximum of
        // 23.5.
        assertEquals("23.5", desconto.getText().toString());

        conf("P", "R", 10, 0, 0);
        fin = salvarItens(prod);
        desconto = fin.findViewById(R.id.pedidos_finalizacao_edtDesconto);
        dialogo(desconto, "20");
        // In value mode 20 is taken as an amount, about 8.5% of 235.00, which is within the cap.
        assertEquals("20.0", desconto.getText().toString());
        // Clearing the toasts keeps the next assertion from matching the earlier refusal.
        ShadowToast.reset();
        dialogo(desconto, "30");
        assertEquals("Desconto não permitido!", ShadowToast.getTextOfLatestToast());
        salvar(fin);
        // The refused 30 also leaves the maximum of 23.5 in place; val_total stays at the items'
        // 235.
        assertEquals("23.5,235", sql("SELECT val_desconto, val_total FROM PEDIDO"));
    }

    @Test
    public void edicaoMantemCodigoECorrigeEstoque() {
        PedidosProdActivity prod = itens(pedidoPara(0));
        quant(prod, 0, "10");
        quant(prod, 3, "2.5");
        salvar(salvarItens(prod)); // Arroz 30 + 10, Macarrão 9.5 + 3.5

        // The saved order is reopened through SyncActivity, so the picker lists only that order's
        // items.
        prod = editarItens();
        assertEquals(2, ((ListView) prod.findViewById(R.id.pprod_lvProd)).getAdapter().getCount()); // only the order's items
        quant(prod, 0, "4");
        // Row 0 is Arroz and row 1 is Macarrão; a quantity of 0 takes Macarrão out of the order.
        quant(prod, 1, "0");
        salvar(salvarItens(prod));
        // The edit keeps order code 1, and the total becomes 4 x 23.50 = 94.
        assertEquals("1,94", sql("SELECT cod_pedido, val_total FROM PEDIDO"));
        assertEquals("1,101,4", sql("SELECT cod_pedido, cod_produto, quant_prod_int FROM ITEMPEDIDO"));
        // Stock is corrected by the difference: Arroz gets 6 back (30 + 6 = 36) and Macarrão gets
        // its 2.5 back (9.5 + 2.5 = 12).
        assertEquals("36;10;12;3.5", sql("SELECT estoque FROM ESTOQUE WHERE cod_prod IN (101, 103) ORDER BY cod_prod, cod_local"));
    }

    @Test
    public void edicaoListaItemEsgotadoComApenasComEstoque() {   // demo settings: only products in stock
        PedidosProdActivity prod = itens(pedidoPara(0));
        quant(prod, 0, "50"); // all of Arroz
        salvar(salvarItens(prod));
        prod = editarItens();
        // Even with Arroz at zero stock and only stocked products listed, the edit still shows it
        // as row 0.
        assertEquals(101, item(prod, 0).getCod_produto());
        salvar(salvarItens(prod));
        // Saving without changes keeps the 50 units.
        assertEquals("101,50", sql("SELECT cod_produto, quant_prod_int FROM ITEMPEDIDO"));
    }

    @Test
    public void estoqueNegativoSomaNoPrimeiroLocal() {
        conf("I", "P", 100, 0, 1);
        shadowOf(Robolectric.buildActivity(ProdutosActivity.class).setup().get()).clickMenuItem(R.id.action_estoque); // all products
        for (String quant : new String[]{"60", "1"}) {
            PedidosProdActivity prod = itens(pedidoPara(0));
            quant(prod, 0, quant);
            salvar(salvarItens(prod));
        }
        // 60 units take 10 from the second location and 50 from the first (40 - 50 = -10); the
        // next unit makes -11.
        assertEquals("-11;0", sql("SELECT estoque FROM ESTOQUE WHERE cod_prod = 101 ORDER BY cod_local"));

        new DBCore(ctx).getWritableDatabase().execSQL("DELETE FROM ESTOQUE WHERE cod_prod = 102"); // no stock rows at all
        PedidosProdActivity prod = itens(pedidoPara(0));
        quant(prod, 2, "3");
        salvar(salvarItens(prod));
        // Saving succeeds even when the product has no stock rows at all.
        assertEquals("Pedido Salvo!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void salvarRecusaSemItensDescontoAcimaETotalDivergente() {
        // A new order has no items, so saving is refused with a toast.
        salvar(pedidoPara(0));
        assertEquals("Não há itens no Pedido!", ShadowToast.getTextOfLatestToast());

        // orders as an edit hands them over: an order discount above 10% of the items; in per-order
        // mode, an item discount that makes the items worth more than the total
        conf("P", "P", 10, 0, 0);
        // The order is built by hand and passed as the "Pedido" extra, skipping the item screen's
        // checks; the client is the one with cod_cli 2.
        Pedidos pedido = new Pedidos();
        pedido.setCliente(new TClientes(ctx).buscar("cod_cli =", "2"));
        PedidosItens item = new PedidosItens();
        item.setCod_produto(101);
        item.setCod_loja(1);
        item.setQuant(1);
        item.setValor(23.5);
        pedido.getItens().add(item);
        // 5 off 23.50 is about 21%, above the 10% cap.
        pedido.setVal_desconto(5);
        salvar(pedido(pedido));
        assertEquals("Desconto não autorizado!", ShadowToast.getTextOfLatestToast());
        pedido.setVal_desconto(0);
        // In per-order mode an item discount of -1 makes the items' value disagree with the order
        // total.
        item.setDesconto(-1);
        salvar(pedido(pedido));
        assertEquals("Valor Total está divergente!", ShadowToast.getTextOfLatestToast());
        // Neither attempt wrote a PEDIDO row; sql returns the empty string when there are no rows.
        assertEquals("", sql("SELECT * FROM PEDIDO"));
    }

    /** PedidosCliActivity: long press on the client's row and "Sim" open the order for that client. */
    private PedidosFinalizacaoActivity pedidoPara(int linha) {
        PedidosCliActivity cli = Robolectric.buildActivity(PedidosCliActivity.class).setup().get();
        ListView lista = cli.findViewById(R.id.explv_list);
        // Rows must be laid out before getChildAt can return the client's row.
        shadowOf(lista).populateItems();
        lista.getChildAt(linha).performLongClick();
        clicar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        return tela(PedidosFinalizacaoActivity.class, cli);
    }

    /** SyncActivity: long press on the first order, Editar, then Editar Itens. */
    private PedidosProdActivity editarItens() {
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        ListView pedidos = sync.findViewById(R.id.sync_lvPedidos);
        shadowOf(pedidos).populateItems();
        pedidos.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1); // Editar
        PedidosFinalizacaoActivity fin = tela(PedidosFinalizacaoActivity.class, sync);
        ArrayList<View> botao = new ArrayList<>();
        // The button is found by the text of its string resource.
        fin.getWindow().getDecorView().findViewsWithText(botao, fin.getString(R.string.editar_itens), View.FIND_VIEWS_WITH_TEXT);
        return itens(fin, botao.get(0));
    }

    /**
     * Builds the order screen straight from a Pedidos extra, the way an edit hands an order over.
     */
    private PedidosFinalizacaoActivity pedido(Pedidos pedido) {
        return Robolectric.buildActivity(PedidosFinalizacaoActivity.class,
                new Intent(ctx, PedidosFinalizacaoActivity.class).putExtra("Pedido", pedido)).setup().get();
    }

    /** The screen the previous one started. */
    private static <T extends Activity> T tela(Class<T> classe, Activity anterior) {
        // getNextStartedActivity consumes the intent, so each earlier screen can hand over only
        // once.
        return Robolectric.buildActivity(classe, shadowOf(anterior).getNextStartedActivity()).setup().get();
    }

    private PedidosProdActivity itens(PedidosFinalizacaoActivity fin) {
        // The order screen's floating button opens the item picker.
        return itens(fin, fin.findViewById(R.id.pedidos_finalizacao_fab));
    }

    private PedidosProdActivity itens(Activity fin, View botao) {
        botao.performClick();
        return tela(PedidosProdActivity.class, fin);
    }

    private PedidosFinalizacaoActivity salvarItens(PedidosProdActivity prod) {
        // The picker's floating button keeps the items and returns to the order screen.
        prod.findViewById(R.id.pprod_fab).performClick();
        return tela(PedidosFinalizacaoActivity.class, prod);
    }

    private static void quant(PedidosProdActivity prod, int linha, String quant) {
        // Selecting the row first puts that product in edit, so the typed quantity goes to it.
        shadowOf((ListView) prod.findViewById(R.id.pprod_lvProd)).performItemClick(linha);
        ((EditText) prod.findViewById(R.id.pprod_edtQuantProd)).setText(quant);
    }

    private static PedidosItens item(PedidosProdActivity prod, int linha) {
        // Reads the adapter's current items, so while a filter is active the row numbers refer to
        // the filtered list.
        return (PedidosItens) ((ListView) prod.findViewById(R.id.pprod_lvProd)).getAdapter().getItem(linha);
    }

    private static void dialogo(View campo, String valor) {
        // Tapping the field opens an input dialog, and the value takes effect only when the
        // positive button is clicked.
        campo.performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.edittext_dialog_edtInput)).setText(valor);
        clicar(dialogo, AlertDialog.BUTTON_POSITIVE);
    }

    /** Menu Salvar, then the delivery date 15/01/2027 in the picker. */
    private static void salvar(PedidosFinalizacaoActivity fin) {
        shadowOf(fin).clickMenuItem(R.id.action_save);
        DatePickerDialog data = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The month argument is zero-based, so 0 is January.
        data.updateDate(2027, 0, 15);
        clicar(data, AlertDialog.BUTTON_POSITIVE);
    }

    private static void clicar(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        // Idling runs the handlers the click posted to the main looper, before the caller checks
        // their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Reads the stored configuration and overwrites only these five fields, so the other demo
     * settings stay as they were.
     */
    private void conf(String descontoPedidoItem, String tipoDesconto, double maximo, int arredondamento, int estoqueNegativo) {
        TConfiguracao tConf = new TConfiguracao(ctx);
        Configuracao conf = tConf.buscar();
        conf.setDescontoPedido_item(descontoPedidoItem);
        conf.setTipo_desconto(tipoDesconto);
        conf.setDescontoMax(maximo);
        conf.setArredondamento(arredondamento);
        conf.setEstoqueNegativo(estoqueNegativo);
        tConf.atualizar(conf);
    }

    private String sql(String consulta) {
        StringBuilder s = new StringBuilder();
        try (Cursor c = new DBCore(ctx).getReadableDatabase().rawQuery(consulta, null)) {
            while (c.moveToNext()) {
                // Columns are joined with commas; getString turns REAL values such as 257.4 into
                // text, and a NULL is appended as "null".
                for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? "," : "").append(c.getString(i));
                // isLast is checked after moveToNext, so no semicolon trails the last row, and an
                // empty result gives "".
                if (!c.isLast()) s.append(";");
            }
        }
        return s.toString();
    }
}
