/*
 * Checks TitulosActivity's list of open titles grouped by client, and the filters it offers, on
 * the demo data. The grupos helper drains the main looper, then renders every group header through
 * the adapter and joins client name, pending total and overdue total into one semicolon string.
 * Tests compare that string whole after each change.
 */
package br.com.calranor.mbavendas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import br.com.calranor.mbavendas.Objetos.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TitulosActivityTest {
    /**
     * The expected amounts go through the JVM default-locale currency format, so the expected
     * strings follow whatever locale the tests run under.
     */
    private final NumberFormat moeda = NumberFormat.getCurrencyInstance();

    @Before
    public void preparar() throws Exception {
        Apoio.prepararDemo(RuntimeEnvironment.getApplication());
    }

    private static String grupos(TitulosActivity tela) {
        // Draining the main looper first lets posted work finish, so the adapter shows the latest
        // filter.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView lista = tela.findViewById(R.id.explv_list);
        String s = "";
        for (int i = 0; i < lista.getExpandableListAdapter().getGroupCount(); i++) {
            // A null convertView makes the adapter inflate a fresh header for each group.
            View g = lista.getExpandableListAdapter().getGroupView(i, false, null, lista);
            for (int id : new int[]{R.id.header_explv_titulos_tvRazao, R.id.header_explv_titulos_tvTotalPendente, R.id.header_explv_titulos_tvTotalAtrasado})
                s += ((TextView) g.findViewById(id)).getText() + ";";
        }
        return s;
    }

    @Test
    public void titulosPorClienteFiltrosEUmCliente() {
        TitulosActivity tela = Robolectric.buildActivity(TitulosActivity.class).setup().get();
        String mercado = "Mercado Bom Preço Ltda;" + moeda.format(700) + ";" + moeda.format(350) + ";";
        // Ana Paula Souza has 120.5 pending and nothing overdue, and she is listed before the
        // market.
        assertEquals("Ana Paula Souza;" + moeda.format(120.5) + ";" + moeda.format(0) + ";" + mercado, grupos(tela));
        ExpandableListView lista = tela.findViewById(R.id.explv_list);
        lista.expandGroup(1);
        assertEquals(2, lista.getExpandableListAdapter().getChildrenCount(1));
        String[] esperado = {"1001.1 01/01/2020", "1001.2 31/12/2030"};
        // The title due 01/01/2020 is expected in red, and the one due 31/12/2030 in black.
        int[] cor = {Color.parseColor("#D32F2F"), Color.BLACK};
        for (int i = 0; i < 2; i++) {
            View t = lista.getExpandableListAdapter().getChildView(1, i, i == 1, null, lista);
            TextView venc = t.findViewById(R.id.child_explv_titulos_tvDataVenc);
            assertEquals(esperado[i], ((TextView) t.findViewById(R.id.child_explv_titulos_tvNumTitulo)).getText() + " " + venc.getText());
            assertEquals(cor[i], venc.getCurrentTextColor());
        }

        Spinner param = tela.findViewById(R.id.explv_spParamFiltro);
        EditText cidade = tela.findViewById(R.id.explv_edtValFiltro);
        for (int vez = 0; vez < 2; vez++) { // the second time the week spinner keeps its selection
            // Position 3 pairs with the city text box; position 4 switches to the route filter.
            param.setSelection(3);
            shadowOf(Looper.getMainLooper()).idle();
            cidade.setText("Campinas");
            assertEquals("Ana Paula Souza", grupos(tela).split(";")[0]);
            param.setSelection(4);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mercado, grupos(tela)); // rota 1, the week shown, filters at once
        }
        ((Spinner) tela.findViewById(R.id.explv_spValFiltro)).setSelection(3);
        assertEquals("Ana Paula Souza", grupos(tela).split(";")[0]); // rota 4

        // Passing cpf_cnpj in the intent limits the list to that single client.
        Intent it = new Intent(tela, TitulosActivity.class).putExtra("cpf_cnpj", "11222333000181");
        assertEquals(mercado, grupos(Robolectric.buildActivity(TitulosActivity.class, it).setup().get()));
    }

    @Test
    public void totaisDeClitoCliTitulos() {
        TitulosActivity tela = Robolectric.buildActivity(TitulosActivity.class).setup().get();
        Clientes a = new Clientes(), b = new Clientes(), c = new Clientes();
        a.setCpf_cnpj("1");
        b.setCpf_cnpj("2");
        c.setCpf_cnpj("3");
        List<ClientesTitulos> lista = tela.clitoCliTitulos(Arrays.asList(a, b, c), Arrays.asList(new Titulos(1, "1", "t1", "01012020", 100, 3),
                new Titulos(1, "1", "t2", "01012030", 50, 0), new Titulos(1, "3", "t3", "01012030", 0, 0)));
        // b has no titles and c's total is 0: both left out
        assertEquals(1, lista.size());
        // The 150 pending is t1 plus t2 (100 + 50). The 100 overdue counts only t1, the title with
        // a positive days-late value.
        assertEquals(150, lista.get(0).getTotalPendente(), 0.001);
        assertEquals(100, lista.get(0).getTotalAtrazado(), 0.001);
        assertEquals(2, lista.get(0).getTitulos().size());
    }
}
