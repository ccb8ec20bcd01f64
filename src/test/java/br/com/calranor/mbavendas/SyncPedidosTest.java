/*
 * Tests SyncActivity's order list, sending and per-order context menu against the demo data and
 * the server reached through Apoio.servidor(). Each test stores orders with gravar, which writes
 * the order and its items and takes their stock. It then opens the screen with abrir and reads
 * rows through linha. filtro cycles the list's visibility filter, menu long-presses a row and
 * picks a context entry, and sim confirms the latest dialog; each one idles the main looper so the
 * list is rebuilt before the next assert. Server effects are compared with a count taken before
 * sending.
 */
package br.com.calranor.mbavendas;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import br.com.calranor.mbavendas.Extras.AtualizarEstoque;
import br.com.calranor.mbavendas.Objetos.Estoque;
import br.com.calranor.mbavendas.Objetos.Pedidos;
import br.com.calranor.mbavendas.Objetos.PedidosItens;
import br.com.calranor.mbavendas.Objetos.Usuarios;
import br.com.calranor.mbavendas.RepositorioDB.TClientes;
import br.com.calranor.mbavendas.RepositorioDB.TEstoque;
import br.com.calranor.mbavendas.RepositorioDB.TPedidos;
import br.com.calranor.mbavendas.RepositorioDB.TPedidosItens;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The order list of SyncActivity, sending orders and its context menu. */
@RunWith(RobolectricTestRunner.class)
public class SyncPedidosTest {
    private Application app;
    private SyncActivity tela;
    private TPedidos tPedidos;

    @Before
    public void preparar() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Apoio.prepararDemo(app);
        tPedidos = new TPedidos(app);
    }

    /** Stores an order as PedidosFinalizacaoActivity.salvaPedido does; itens: cod, quant, valor, desconto... */
    private int gravar(String cpf, double desconto, double... itens) {
        Pedidos p = new Pedidos();
        p.setCliente(new TClientes(app).listar("cpf_cnpj = ", new String[]{cpf}).get(0));
        p.setCod_vendedor(1); p.setCod_loja(1); p.setPlano_pag(1); p.setForma_pag(1);
        p.setData_ped("05-03-2024 14-30"); p.setObs("obs"); p.setVal_desconto(desconto);
        // val_total is the sum of quantity × value before discounts, with itens read in groups of
        // four; for gravarA it is 2 × 24.9 + 3 × 8.49 = 75.27.
        for (int i = 0; i < itens.length; i += 4) p.setVal_total(p.getVal_total() + itens[i + 1] * itens[i + 2]);
        tPedidos.inserir(p);
        // The items need the code the insert just produced.
        int cod = tPedidos.ultimoRegistro();
        for (int i = 0; i < itens.length; i += 4) {
            PedidosItens pi = new PedidosItens();
            pi.setCod_pedido(cod); pi.setCod_produto((int) itens[i]); pi.setCod_loja(1); pi.setData_entrega("10032024");
            pi.setQuant(itens[i + 1]); pi.setValor(itens[i + 2]); pi.setDesconto(itens[i + 3]);
            new TPedidosItens(app).inserir(pi);
            // A negative quantity takes the item out of stock, so 101 drops from 50 to 48 after
            // gravarA.
            new AtualizarEstoque(app).atualizaEstoque(-pi.getQuant(), pi, 1);
        }
        return cod;
    }

    private int gravarA() { return gravar("11222333000181", 0, 101, 2, 24.9, 1.0, 102, 3, 8.49, 0.47); }

    /**
     * Reads one stored order back by its local code, so tests see its state after the screen has
     * acted on it.
     */
    private Pedidos pedido(int cod) { return tPedidos.listar("cod_pedido = " + cod, null).get(0); }

    private void abrir() {
        tela = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // Runs work queued during setup before the list is read.
        shadowOf(getMainLooper()).idle();
    }

    private ListView lista() { return tela.findViewById(R.id.sync_lvPedidos); }

    /**
     * Renders row pos through the adapter rather than the on-screen child and joins its six fields
     * (code, date, client, value, discount, total), each followed by "|".
     */
    private String linha(int pos) {
        View v = lista().getAdapter().getView(pos, null, lista());
        int[] ids = {R.id.list_view_pedidos_sync_tvCodPedido, R.id.list_view_pedidos_sync_tvDataPedido, R.id.list_view_pedidos_sync_tvRazao,
                R.id.list_view_pedidos_sync_tvValPedido, R.id.list_view_pedidos_sync_tvValDesconto, R.id.list_view_pedidos_sync_tvValTotal};
        String s = "";
        for (int id : ids) s += ((TextView) v.findViewById(id)).getText() + "|";
        return s;
    }

    private void filtro(String esperado) {
        assertTrue(shadowOf(tela).clickMenuItem(R.id.action_pedidos_visibility));
        assertEquals(esperado, ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
    }

    /** Long press on the row, then the context menu's entry with that id. */
    private void menu(int pos, int id) {
        // Uses the on-screen child, so pos must be a visible row; the context entry is found by
        // item id, not by position.
        assertTrue(lista().getChildAt(pos).performLongClick());
        ListView opcoes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter a = opcoes.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (((MenuItem) a.getItem(i)).getItemId() == id) opcoes.performItemClick(opcoes.getChildAt(i), i, i);
        }
        shadowOf(getMainLooper()).idle();
    }

    private void sim() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sums every stock row that listar returns for the product with "1".
     */
    private double estoque(int prod) {
        double total = 0;
        for (Estoque e : new TEstoque(app).listar("cod_prod = " + prod, "1")) total += e.getEstoque();
        return total;
    }

    @Test
    public void listaFiltraPorSituacaoEMostraCodigoDoSistema() {
        int a = gravarA();
        int b = gravar("52998224725", 5, 103, 4, 4.2, 0);
        // Marks b sent and gives it system number 4321, which its row then shows in place of its
        // local code.
        tPedidos.enviado(pedido(b));
        tPedidos.atualizarNumPedido("4321", String.valueOf(b));
        abrir();
        // The list opens on unsent orders only, so just a is shown.
        assertEquals(1, lista().getAdapter().getCount());
        // a has no system number, so its local code is shown; "05-03-2024 14-30" is displayed as
        // 05/03/2024 14:30, and 75.27 less the item discounts 1.00 + 0.47 gives 73.80.
        assertEquals(a + "|05/03/2024 14:30|Mercado Bom Preço Ltda|R$75.27|R$1.47|R$73.80|", linha(0));
        filtro("Todos");
        assertEquals(2, lista().getAdapter().getCount());
        assertTrue(linha(0).startsWith("4321|05/03/2024 14:30|Ana Paula Souza|"));
        filtro("Enviados");
        assertEquals(1, lista().getAdapter().getCount());
        assertTrue(linha(0).startsWith("4321|"));
        filtro("Não Enviados");
        assertEquals(1, lista().getAdapter().getCount());
        assertTrue(linha(0).startsWith(a + "|"));
    }

    @Test
    public void totaisDescontamItensOuPedido() {
        gravarA();
        gravar("52998224725", 5, 103, 4, 4.2, 0);
        abrir();
        // b has no item discounts, so its order discount applies: 4 × 4.20 = 16.80, less 5.00,
        // gives 11.80.
        assertTrue(linha(0).endsWith("Ana Paula Souza|R$16.80|R$5.00|R$11.80|"));
        assertTrue(linha(1).endsWith("|R$75.27|R$1.47|R$73.80|"));
    }

    @Test
    public void enviaPedidosNaoEnviados() throws Exception {
        int a = gravarA();
        int b = gravar("52998224725", 5, 103, 4, 4.2, 0);
        Pedidos pb = pedido(b);
        pb.setObs("Fundos & portão + 1");   // form-reserved characters
        tPedidos.atualizar(pb);
        // Baseline count, since the server's received list need not start empty.
        int antes = Apoio.servidor().pedidosRecebidos().size();
        abrir();
        tela.findViewById(R.id.sync_btEnviarPedidos).performClick();
        // Waits until no stored order is left with situacao 0.
        Apoio.esperar(() -> tPedidos.listar("situacao = 0", null).isEmpty());
        assertEquals("Pedidos Enviados!", ShadowToast.getTextOfLatestToast());
        List<JSONObject> recebidos = Apoio.servidor().pedidosRecebidos();
        assertEquals(antes + 2, recebidos.size());
        // The two orders may arrive in either order, so a's is picked by its code and b's is the
        // other one.
        JSONObject ja = recebidos.get(antes).getInt("cod_pedido") == a ? recebidos.get(antes) : recebidos.get(antes + 1);
        assertEquals(2, ja.getJSONArray("itens").length());
        assertEquals("Fundos & portão + 1", recebidos.get(ja == recebidos.get(antes) ? antes + 1 : antes).getString("obs"));
        assertEquals(101, ja.getJSONArray("itens").getJSONObject(0).getInt("cod_produto"));
        // After sending, each order holds a system code of at least 1000.
        assertTrue(pedido(a).getCod_pedido_sistema() >= 1000 && pedido(b).getCod_pedido_sistema() >= 1000);
        // Both orders are sent, so the default unsent view is empty.
        assertEquals(0, lista().getAdapter().getCount());
        filtro("Todos");
        // Row 1 is a, now shown by its system code.
        assertTrue(linha(1).startsWith(pedido(a).getCod_pedido_sistema() + "|"));

        tela.findViewById(R.id.sync_btEnviarPedidos).performClick();
        // With nothing unsent left, a second press only shows this toast.
        assertEquals("Não há pedidos a enviar!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listaRefeitaQuandoNadaSeEnviaEAposLimpar() throws Exception {
        int a = gravarA();
        tPedidos.enviado(pedido(a));
        abrir();
        filtro("Todos");
        tela.findViewById(R.id.sync_btEnviarPedidos).performClick();
        assertEquals("Não há pedidos a enviar!", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        // The list is still built after the empty send: a's context menu lists its two items.
        menu(0, R.id.menu_list_pedidos_exibir_itens);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

        shadowOf(tela).clickMenuItem(R.id.action_limpar_db);
        // Confirming the clear empties the list once the work has run.
        sim();
        Apoio.esperar(() -> lista().getAdapter().getCount() == 0);
    }

    @Test
    public void envioDoMenuSemRedeMantemALista() {
        gravarA();
        gravar("52998224725", 0, 103, 4, 4.2, 0);
        abrir();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so sending from the menu stops at the toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        menu(0, R.id.menu_list_pedidos_enviar_reenviar);
        assertEquals("O aparelho não está conectado a internet", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        menu(1, R.id.menu_list_pedidos_exibir_itens);   // row 1 is still the first order
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void consultorNaoEnvia() throws Exception {
        int a = gravarA();
        TUsuarios usuarios = new TUsuarios(app);
        usuarios.logoff();
        // A user with profile "CON" is stored and logged in in place of the demo user.
        Usuarios consultor = new Usuarios(-1, "Consultor", "consultor", "SENHA_CONSULTOR", 0, "CON");
        usuarios.inserir(consultor);
        usuarios.login(consultor);
        int antes = Apoio.servidor().pedidosRecebidos().size();
        abrir();
        // Opening the screen with this profile shows a toast and disables the send button.
        assertEquals("Não é possivel enviar pedidos nesse perfil!", ShadowToast.getTextOfLatestToast());
        assertFalse(tela.findViewById(R.id.sync_btEnviarPedidos).isClickable());
        menu(0, R.id.menu_list_pedidos_enviar_reenviar);
        assertEquals("Você não tem permissão para enviar pedidos!", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server, and a stays unsent.
        assertEquals(antes, Apoio.servidor().pedidosRecebidos().size());
        assertEquals(0, pedido(a).getSituacao());
    }

    @Test
    public void menuDoPedidoGeraPdfMostraItensEEdita() throws Exception {
        int a = gravarA();
        abrir();
        // Storage permission is granted first so the PDF can be written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(0, R.id.menu_list_pedidos_gerar_pdf);
        // The PDF is shared through an ACTION_SEND intent whose stream is a content URI from the
        // app's file provider.
        Intent envio = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.com.calranor.mbavendas.fileprovider", uri.getAuthority());
        // The file is found in external storage by the URI's last segment, and page 1's text holds
        // an item description and the total of 73.80.
        File pdf = new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment());
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(texto.contains("Arroz Tipo 1 5kg") && texto.contains("Total do pedido: R$ 73.80"));

        menu(0, R.id.menu_list_pedidos_exibir_itens);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

        menu(0, R.id.menu_list_pedidos_editar);
        // Editing an unsent order opens the finalization screen with the order and its two items.
        Intent edicao = shadowOf(tela).getNextStartedActivity();
        assertEquals(PedidosFinalizacaoActivity.class.getName(), edicao.getComponent().getClassName());
        Pedidos p = (Pedidos) edicao.getSerializableExtra("Pedido");
        assertEquals(a, p.getCod_pedido());
        assertEquals(2, p.getItens().size());
    }

    @Test
    public void reenvioMarcaObsEEnviadoNaoSeEdita() throws Exception {
        int a = gravarA();
        int antes = Apoio.servidor().pedidosRecebidos().size();
        abrir();
        menu(0, R.id.menu_list_pedidos_enviar_reenviar);
        // First send from the menu; waits until a is marked sent.
        Apoio.esperar(() -> pedido(a).getSituacao() == 1);
        filtro("Todos");
        menu(0, R.id.menu_list_pedidos_enviar_reenviar);
        Apoio.esperar(() -> Apoio.servidor().pedidosRecebidos().size() == antes + 2);
        assertEquals("obs", Apoio.servidor().pedidosRecebidos().get(antes).getString("obs"));
        // The resend carries obs with " (Reenvio)" appended, while the first send kept "obs".
        assertEquals("obs (Reenvio)", Apoio.servidor().pedidosRecebidos().get(antes + 1).getString("obs"));

        menu(0, R.id.menu_list_pedidos_editar);
        assertEquals("Pedidos enviados não podem ser editados!", ShadowToast.getTextOfLatestToast());
        // Editing a sent order only shows the toast and starts nothing.
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void deletarDevolveEstoqueSoDoNaoEnviado() {
        int a = gravarA();
        int b = gravar("52998224725", 0, 103, 4, 4.2, 0);
        tPedidos.enviado(pedido(b));
        // 101 lost 2 to a and 103 lost 4 to b when they were stored.
        assertEquals(48.0, estoque(101), 0.001);
        assertEquals(11.5, estoque(103), 0.001);
        abrir();
        filtro("Todos");
        // Row 0 is b, the sent order, so it is deleted first; row 0 is then a.
        menu(0, R.id.menu_list_pedidos_deletar);
        sim();
        menu(0, R.id.menu_list_pedidos_deletar);
        sim();
        assertEquals("Pedido Deletado!", ShadowToast.getTextOfLatestToast());
        assertTrue(tPedidos.listar(null, null).isEmpty() && new TPedidosItens(app).listar(null).isEmpty());
        // Only deleting a gave stock back: 101 returns to 50, while 103 keeps the 4 taken by the
        // sent order b.
        assertEquals(50.0, estoque(101), 0.001);
        assertEquals(11.5, estoque(103), 0.001);
    }
}
