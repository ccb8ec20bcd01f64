/*
 * Runs SyncActivity's receive, image download and clear actions from its screen, then counts the
 * rows in the local tables. abrir stores a configuration with the given database password, logs in
 * user teste and adds one stale SECAO row, so each count shows whether a table was refilled,
 * cleared or left alone. clicar and menu reset the toast shadow, trigger the action, confirm any
 * dialog and wait for the next toast. That toast's text is returned as the action's result.
 */
package br.com.calranor.mbavendas;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Usuarios;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receive data, product images, clear local data: SyncActivity driven from its screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncReceberTest {
    /**
     * Tables counted by contagens, in this order; each expected string lists its counts the same
     * way.
     */
    private static final String[] TABELAS = {"CLIENTES", "PRODUTO", "ESTOQUE", "PRECO", "SECAO", "GRUPO", "SUBGRUPO", "MEIOPAG", "PLANOPAG", "TITULOS", "AVISOS"};
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The demo company's CONF (with the given database password) and user teste logged in, nothing received yet. */
    private SyncActivity abrir(String dbPass) throws Exception {
        Apoio.servidor();
        Configuracao conf = new Configuracao();
        conf.setCod_emp("12345");
        conf.setUrl("http://servidor.example/vendas");
        conf.setDbName("DB_NAME");
        conf.setDbUser("DB_USER");
        conf.setDbPass(dbPass);
        conf.setLoja("1");
        new TConfiguracao(ctx).inserir(conf);
        Usuarios teste = new Usuarios(1, "Usuário Teste", "teste", "teste", 0, "VEN");
        new TUsuarios(ctx).inserir(teste);
        new TUsuarios(ctx).login(teste);
        // A stale seção row with code 99: a receive that includes seção drops it, and one that
        // skips seção keeps it.
        new DBCore(ctx).getWritableDatabase().execSQL("INSERT INTO SECAO VALUES (99, 'Antiga')");
        return Robolectric.buildActivity(SyncActivity.class).setup().get();
    }

    private String contagens() {
        StringBuilder sb = new StringBuilder();
        // Opens a readable database for each table and joins the row counts with spaces.
        for (String t : TABELAS) sb.append(DatabaseUtils.queryNumEntries(new DBCore(ctx).getReadableDatabase(), t)).append(' ');
        return sb.toString().trim();
    }

    /** The button with that text on the screen (the layout gives some no id). */
    private Button botao(View v, String texto) {
        // Searches depth-first from v and returns the first button whose text equals texto, or
        // null if none does.
        if (v instanceof Button && texto.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = botao(((ViewGroup) v).getChildAt(i), texto);
            if (b != null) return b;
        }
        return null;
    }

    private String clicar(SyncActivity tela, int texto) throws Exception {
        // Clearing old toasts makes the wait below end only on this action's toast.
        ShadowToast.reset();
        botao(tela.getWindow().getDecorView(), tela.getString(texto)).performClick();
        Apoio.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String menu(SyncActivity tela, int id) throws Exception {
        ShadowToast.reset();
        shadowOf(tela).clickMenuItem(id);
        // Button -1 is the positive button; it is pressed only when an alert dialog exists.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        Apoio.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static final String OK = "Sincronização concluída! Itens Sincronizados: ";

    @Test
    public void receberDados() throws Exception {
        SyncActivity tela = abrir("DB_PASSWORD");
        assertEquals(OK + "clientes, produtos, estoque, preço, seção, grupo, subgrupo, meio de pagamento, plano de pagamento, títulos",
                clicar(tela, R.string.receber_dados));
        // SECAO holds 2: the stale row 99 is gone after a full receive.
        assertEquals("4 6 8 6 2 3 4 3 3 4 0", contagens());
    }

    @Test
    public void maisOpcoesSoOsMarcados() throws Exception {   // mais opções, marcar/desmarcar todos
        SyncActivity tela = abrir("DB_PASSWORD");
        View opcoes = tela.findViewById(R.id.sync_layout);
        tela.findViewById(R.id.sync_btOpcoes).performClick();
        assertEquals(View.VISIBLE, opcoes.getVisibility());
        // Unchecking everything and then checking seção and títulos limits the receive to those
        // two tables.
        botao(opcoes, tela.getString(R.string.desmarcar_todos)).performClick();
        ((CheckBox) tela.findViewById(R.id.sync_cbSecao)).performClick();
        ((CheckBox) tela.findViewById(R.id.sync_cbTitulos)).performClick();
        assertEquals(OK + "seção, títulos", clicar(tela, R.string.receber_dados));
        // Only seção (2, with the stale row gone) and títulos (4) are filled.
        assertEquals("0 0 0 0 2 0 0 0 0 4 0", contagens());
        ((CheckBox) tela.findViewById(R.id.sync_cbSecao)).performClick();   // only títulos: seção stays
        assertEquals(OK + "títulos", clicar(tela, R.string.receber_dados));
        assertEquals("0 0 0 0 2 0 0 0 0 4 0", contagens());
        botao(opcoes, tela.getString(R.string.marcar_todos)).performClick();
        for (int id : new int[]{R.id.sync_cbClientes, R.id.sync_cbProdutos, R.id.sync_cbEstoque, R.id.sync_cbPrecos, R.id.sync_cbSecao,
                R.id.sync_cbGrupos, R.id.sync_cbSubgrupo, R.id.sync_cbTitulos, R.id.sync_cbMeiosPag, R.id.sync_cbPlanosPag})
            assertTrue(((CheckBox) tela.findViewById(id)).isChecked());
        tela.findViewById(R.id.sync_btOpcoes).performClick();
        // A second press hides the options again.
        assertEquals(View.GONE, opcoes.getVisibility());
    }

    @Test
    public void semRedeOuCredenciaisErradasNadaChega() throws Exception {   // error paths of receive and images
        SyncActivity tela = abrir("errada");
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored below.
        android.net.NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("O aparelho não está conectado a internet", clicar(tela, R.string.receber_dados));
        assertEquals("0 0 0 0 1 0 0 0 0 0 0", contagens());   // nothing cleared either
        shadowOf(cm).setActiveNetworkInfo(rede);
        // With the network back but the wrong password, the receive still reports success with no
        // items listed, and every counted table ends empty.
        assertEquals(OK, clicar(tela, R.string.receber_dados));
        assertEquals("0 0 0 0 0 0 0 0 0 0 0", contagens());
        // With the wrong password the image download finds no images and stores none.
        assertEquals("Não foram encontradas imagens!", menu(tela, R.id.action_baixar_img));
        assertEquals(0, DatabaseUtils.queryNumEntries(new DBCore(ctx).getReadableDatabase(), "IMAGENS"));
    }

    @Test
    public void baixarImagens() throws Exception {
        SyncActivity tela = abrir("DB_PASSWORD");
        assertEquals("Sincronização de imagens realizada com sucesso!", menu(tela, R.id.action_baixar_img));
        // Three rows are stored in IMAGENS.
        assertEquals(3, DatabaseUtils.queryNumEntries(new DBCore(ctx).getReadableDatabase(), "IMAGENS"));
    }

    @Test
    public void limparBase() throws Exception {
        // Loads the demo data instead of abrir's empty state.
        Apoio.prepararDemo(ctx);
        SyncActivity tela = Robolectric.buildActivity(SyncActivity.class).setup().get();
        shadowOf(tela).clickMenuItem(R.id.action_limpar_db);
        ShadowAlertDialog.getLatestAlertDialog().getButton(-2).performClick();   // Não: nothing cleared
        Apoio.esperar(() -> true);
        assertEquals("4 6 8 6 2 3 4 3 3 4 0", contagens());
        // Forgets the declined dialog so menu() confirms only the one its click opens.
        ShadowAlertDialog.reset();
        assertEquals("Sua base de dados foi limpa com sucesso!", menu(tela, R.id.action_limpar_db));
        // Confirming clears every counted table.
        assertEquals("0 0 0 0 0 0 0 0 0 0 0", contagens());
    }
}
