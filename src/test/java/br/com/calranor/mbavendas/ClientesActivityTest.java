/*
 * Robolectric tests for ClientesActivity against the demo data synced by Apoio.prepararDemo. They
 * check which clients the logged-in seller sees depending on show_client, and the colour and
 * overdue mark of each group row. They also cover the filter spinner with its text or value field
 * and the long-press menu that starts a new order or the titles screen. The Mascara formatting
 * helpers are tested as well.
 */
package br.com.calranor.mbavendas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import br.com.calranor.mbavendas.Extras.Mascara;
import br.com.calranor.mbavendas.Objetos.*;
import br.com.calranor.mbavendas.RepositorioDB.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientesActivityTest {
    private Context ctx;

    /**
     * Every test starts from the demo company, with user 1 logged in and all tables synced.
     */
    @Before
    public void preparar() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Apoio.prepararDemo(ctx);
    }

    private static String txt(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Joins the first word of each listed client's razao social, each followed by ';', so the
     * order and count of the groups compare as one string; an empty list gives an empty string.
     */
    private static String razoes(ExpandableListView lista) {
        String s = "";
        for (int i = 0; i < lista.getExpandableListAdapter().getGroupCount(); i++)
            s += ((Clientes) lista.getExpandableListAdapter().getGroup(i)).getRazao_social().split(" ")[0] + ";";
        return s;
    }

    /**
     * Runs pending main-looper tasks; needed after a spinner selection so its listener can reload
     * the list.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the stored configuration, changes only show_client and writes it back, so every other
     * demo setting stays.
     */
    private void showClient(int valor) {
        TConfiguracao tConf = new TConfiguracao(ctx);
        Configuracao conf = tConf.buscar();
        conf.setShow_client(valor);
        tConf.atualizar(conf);
    }

    // long press on the first row, then that item of the real context menu
    private static Intent menu(ClientesActivity tela, ExpandableListView lista, int item) {
        // Only the first visible row is long-pressed, so the menu acts on whichever client the
        // current filter leaves first.
        lista.getChildAt(0).performLongClick();
        // The context menu is shown as an AlertDialog; clicking its list item by index picks the
        // menu entry.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        idle();
        return shadowOf(tela).getNextStartedActivity();
    }

    @Test
    public void clientesFiltrosDetalhesEMenu() {
        // show_client 1 adds the client with no seller to the list.
        showClient(1);
        Pedidos pedido = new Pedidos();
        // An unsent order for the client with this CPF is what turns that client's name green
        // below.
        pedido.setCliente(new TClientes(ctx).buscar("cpf_cnpj =", "52998224725"));
        pedido.setData_ped("01-02-2024 10-00");
        new TPedidos(ctx).inserir(pedido);

        ClientesActivity tela = Robolectric.buildActivity(ClientesActivity.class).setup().get();
        idle();
        ExpandableListView lista = tela.findViewById(R.id.explv_list);
        // seller 1's clients and the unassigned one; José (seller 2) left out
        assertEquals("Ana;Mercado;Supermercado;", razoes(lista));
        ExpandableListAdapter ad = lista.getExpandableListAdapter();
        View ana = ad.getGroupView(0, false, null, lista), mercado = ad.getGroupView(1, false, null, lista);
        // green: unsent order; overdue mark: title past due
        assertEquals(Color.parseColor("#4CAF50"), ((TextView) ana.findViewById(R.id.header_explv_cli_tvRazao)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) mercado.findViewById(R.id.header_explv_cli_tvRazao)).getCurrentTextColor());
        assertEquals(View.GONE, ana.findViewById(R.id.header_explv_cli_tvAtrazado).getVisibility());
        assertEquals(View.VISIBLE, mercado.findViewById(R.id.header_explv_cli_tvAtrazado).getVisibility());
        assertEquals("(11)3333-4444 (11)98765-4321", txt(mercado, R.id.header_explv_cli_tvFone) + " " + txt(mercado, R.id.header_explv_cli_tvFoneContato));
        lista.expandGroup(1);
        // The child view shows the masked document, CEP and birth date; the CNPJ and the CPF use
        // different masks.
        View det = ad.getChildView(1, 0, true, null, lista);
        assertEquals("11.222.333/0001-81 01310-100 20/08/1975", txt(det, R.id.child_explv_cli_tvCpfCnpj) + " "
                + txt(det, R.id.child_explv_cli_tvCep) + " " + txt(det, R.id.child_explv_cli_tvDataNasc));
        assertEquals("529.982.247-25", txt(ad.getChildView(0, 0, true, null, lista), R.id.child_explv_cli_tvCpfCnpj));

        Spinner param = tela.findViewById(R.id.explv_spParamFiltro);
        EditText valor = tela.findViewById(R.id.explv_edtValFiltro);
        // Each of the first four spinner positions searches a different field with the typed text.
        // The text is cleared before the next position so the filters do not combine.
        String[] filtro = {"estrela", "Bom Pre", "5299", "Campinas"}, esperado = {"Supermercado;", "Mercado;", "Ana;", "Ana;"};
        for (int i = 0; i < 4; i++) {
            param.setSelection(i);
            idle();
            valor.setText(filtro[i]);
            assertEquals(esperado[i], razoes(lista));
            valor.setText("");
        }
        // Position 4 switches to a second spinner of values; its first value stands for route 1,
        // and value index 2 for route 3.
        param.setSelection(4);
        idle();
        assertEquals("Mercado;", razoes(lista)); // rota 1
        ((Spinner) tela.findViewById(R.id.explv_spValFiltro)).setSelection(2);
        idle();
        assertEquals("Mercado;Supermercado;", razoes(lista)); // rota 3

        // After the route 3 filter the first row is the CNPJ client. Menu item 0 passes that
        // client in a Pedidos extra, and item 1 passes only its cpf_cnpj.
        Intent novo = menu(tela, lista, 0);
        assertEquals(PedidosFinalizacaoActivity.class.getName(), novo.getComponent().getClassName());
        assertEquals("11222333000181", ((Pedidos) novo.getSerializableExtra("Pedido")).getCliente().getCpf_cnpj());
        Intent titulos = menu(tela, lista, 1);
        assertEquals(TitulosActivity.class.getName(), titulos.getComponent().getClassName());
        assertEquals("11222333000181", titulos.getStringExtra("cpf_cnpj"));
    }

    /**
     * Without show_client only seller 1's two clients are listed, and a filter cannot reach the
     * client with no seller. TClientes follows the logged-in user, so the same call gives seller
     * 2's result after logoff and login.
     */
    @Test
    public void vendedorEShowClient() {
        TClientes tCli = new TClientes(ctx);
        assertEquals(2, tCli.listar(null, null).size());
        assertEquals(0, tCli.listar("razao like ", new String[]{"%Estrela%"}).size());
        showClient(1);
        assertEquals(3, tCli.listar(null, null).size());
        assertEquals(1, tCli.listar("razao like ", new String[]{"%Estrela%"}).size());
        TUsuarios tUsu = new TUsuarios(ctx);
        Usuarios maria = new Usuarios(2, "Maria", "maria", "maria123", 0, "VEN");
        tUsu.logoff();
        tUsu.inserir(maria);
        tUsu.login(maria);
        assertEquals(2, tCli.listar(null, null).size()); // José and the unassigned one
    }

    /**
     * Each case is mask, input and expected output. Input that is already formatted is returned
     * unchanged, a short input fills only the first positions, and null gives an empty string.
     */
    @Test
    public void mascaras() {
        Mascara m = new Mascara();
        String[][] casos = {{"###.###.###-##", "52998224725", "529.982.247-25"}, {"##.###.###/####-##", "11222333000181", "11.222.333/0001-81"},
                {"##.###.###/####-##", "11.222.333/0001-81", "11.222.333/0001-81"}, {"#####-###", "01310-100", "01310-100"},
                {"(##)#####-####", "19991234567", "(19)99123-4567"}, {"##/##/####", "1234", "12/34"}, {"#####-###", null, ""}};
        for (String[] c : casos)
            assertEquals(c[2], m.formatar(c[0], c[1]));
        // formatarData accepts ISO, ISO with time, ddMMyyyy, dd-MM-yyyy and dd/MM/yyyy, while
        // null, blank, the text null and an all-zero date give an empty string.
        for (String d : new String[]{"2030-12-31", "2030-12-31 08:00:00", "31122030", "31-12-2030", "31/12/2030"})
            assertEquals("31/12/2030", m.formatarData(d));
        for (String d : new String[]{null, " ", "null", "0000-00-00"})
            assertEquals("", m.formatarData(d));
    }
}
