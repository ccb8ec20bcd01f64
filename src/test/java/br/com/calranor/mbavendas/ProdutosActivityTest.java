/*
 * Checks ProdutosActivity's product list over the demo data with two changes: the third price is
 * turned off and a stock row of 4 for product 102 in store 1 is added, both before the screen
 * opens. Images are synced too, so the first asserts cover in-stock products sorted by
 * description, summed stock, stock colours, prices and images. Helpers read the list through its
 * adapter. The menu then lists every product, and text and spinner filters narrow the list. A
 * second test calls TProdutos.listar directly.
 */
package br.com.calranor.mbavendas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;

import br.com.calranor.mbavendas.Extras.Sync;
import br.com.calranor.mbavendas.Objetos.*;
import br.com.calranor.mbavendas.RepositorioDB.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProdutosActivityTest {
    private Context ctx;

    @Before
    public void preparar() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Apoio.prepararDemo(ctx);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds "cod;" for each group in adapter order, so an empty list gives "" and the order of
     * rows matters in the asserts.
     */
    private static String codigos(ExpandableListView lista) {
        String s = "";
        for (int i = 0; i < lista.getExpandableListAdapter().getGroupCount(); i++)
            s += ((Produtos) lista.getExpandableListAdapter().getGroup(i)).getCod_produto() + ";";
        return s;
    }

    /**
     * Renders a fresh header for the group with no convert view, so the asserts do not depend on
     * which rows are on screen.
     */
    private static TextView estoque(ExpandableListView lista, int grupo) {
        return lista.getExpandableListAdapter().getGroupView(grupo, false, null, lista).findViewById(R.id.header_explv_prod_tvEstoque);
    }

    /** Long press on the row at that flat position; the image the dialog shows. */
    private static ImageView imagem(ExpandableListView lista, int posicao) {
        lista.getChildAt(posicao).performLongClick();
        ViewGroup conteudo = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(1, conteudo.getChildCount());   // a new dialog each time, not one piling up images
        return (ImageView) conteudo.getChildAt(conteudo.getChildCount() - 1);
    }

    @Test
    public void produtosEstoquePrecosFiltrosImagemEMenu() {
        TConfiguracao tConf = new TConfiguracao(ctx);
        Configuracao conf = tConf.buscar();
        // A third price of 0 makes the header hide its third price view, as checked below.
        conf.setPreco03(0);
        tConf.atualizar(conf);
        Estoque est = new Estoque();
        est.setCod_loja(1);
        est.setCod_local(1);
        est.setCod_prod(102);
        est.setEstoque(4);
        new TEstoque(ctx).inserir(est);
        new Sync(ctx).sincronizarImagens(conf, "dbName=DB_NAME&dbUser=DB_USER&dbPass=DB_PASSWORD"); // 101, 102, 103

        ProdutosActivity tela = Robolectric.buildActivity(ProdutosActivity.class).setup().get();
        // Runs work queued on the main looper during setup before the list is read.
        idle();
        ExpandableListView lista = tela.findViewById(R.id.explv_list);
        // store 1 only, only products in stock (exibir_estoque 1), by description
        assertEquals("101;105;102;103;", codigos(lista));
        View arroz = lista.getExpandableListAdapter().getGroupView(0, false, null, lista);
        assertEquals("50.0", estoque(lista, 0).getText().toString()); // 40 + 10
        assertEquals(Color.BLACK, estoque(lista, 0).getCurrentTextColor());
        // Group 2 is product 102; its stock text is orange, while group 0's is black.
        assertEquals(Color.parseColor("#FF9800"), estoque(lista, 2).getCurrentTextColor());
        assertEquals(NumberFormat.getCurrencyInstance().format(24.9), ((TextView) arroz.findViewById(R.id.header_explv_prod_tvPreco1)).getText().toString());
        assertEquals(View.GONE, arroz.findViewById(R.id.header_explv_prod_tvPreco3).getVisibility());
        lista.expandGroup(0);
        idle();
        View classe = lista.getExpandableListAdapter().getChildView(0, 0, true, null, lista);
        assertEquals("Alimentos Mercearia Grãos", ((TextView) classe.findViewById(R.id.child_explv_prod_tvSecao)).getText() + " "
                + ((TextView) classe.findViewById(R.id.child_explv_prod_tvGrupo)).getText() + " "
                + ((TextView) classe.findViewById(R.id.child_explv_prod_tvSubgrupo)).getText());

        // 101 has a synced image, so the dialog holds a bitmap.
        assertTrue(imagem(lista, 0).getDrawable() instanceof BitmapDrawable);
        // group 0 expanded: flat position 2 is Detergente (105), which has no image
        assertEquals(R.drawable.no_image, shadowOf(imagem(lista, 2).getDrawable()).getCreatedFromResId());

        shadowOf(tela).clickMenuItem(R.id.action_estoque);
        assertEquals("Todos os produtos", ShadowToast.getTextOfLatestToast());
        // Listing every product adds 104, which has no stock, at the end.
        assertEquals("101;105;102;103;104;", codigos(lista));
        // 104's zero stock is drawn red.
        assertEquals(Color.parseColor("#D32F2F"), estoque(lista, 4).getCurrentTextColor());

        Spinner param = tela.findViewById(R.id.explv_spParamFiltro), valor = tela.findViewById(R.id.explv_spValFiltro);
        EditText texto = tela.findViewById(R.id.explv_edtValFiltro);
        texto.setText("feij");
        // With the first filter option the text is matched against descriptions: "feij" leaves
        // only 102.
        assertEquals("102;", codigos(lista));
        texto.setText("d'água");   // a quote is just text
        assertEquals("", codigos(lista));
        // Option 1 matches the text against the product code.
        param.setSelection(1);
        idle();
        texto.setText("103");
        assertEquals("103;", codigos(lista));
        // value lists by description: Alimentos, Limpeza / Bebidas, Domissanitários, Mercearia / Detergentes, Grãos, Massas, ...
        int[][] escolha = {{2, 1}, {3, 0}, {4, 2}};
        String[] esperado = {"105;", "104;", "103;"};
        // Each pair in escolha is a filter option index and a value index in that option's list.
        for (int i = 0; i < 3; i++) {
            param.setSelection(escolha[i][0]);
            idle();
            // The value is set only after idling, once the option's callback has filled the value
            // spinner.
            valor.setSelection(escolha[i][1]);
            idle();
            assertEquals(esperado[i], codigos(lista));
        }
    }

    @Test
    public void somenteComEstoque() {
        TProdutos tProd = new TProdutos(ctx);
        String[] refri = {"%Refri%"}; // 104: stock 0
        // 104's stock is 0, so it is listed when the last argument is 0 and dropped when it is 1.
        assertEquals(1, tProd.listar("P.descricao like", refri, "1", 0).size());
        assertEquals(0, tProd.listar("P.descricao like", refri, "1", 1).size());
        // A null clause with a null parameter applies no description filter; with "2" and 1, one
        // product is returned.
        assertEquals(1, tProd.listar(null, new String[]{null}, "2", 1).size());
    }
}
