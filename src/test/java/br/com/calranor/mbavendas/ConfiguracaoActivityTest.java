/*
 * Robolectric tests for ConfiguracaoActivity. A company code downloads the company settings from
 * the stub server, and Sincronizar then checks the key, saves the configuration and fetches the
 * users. The tests cover the form filled by the download and each error toast: empty code, unknown
 * company, wrong password and no network. They also carry the show_client choice to the clients
 * screen and check Salvar rewriting a stored configuration.
 */
package br.com.calranor.mbavendas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.calranor.mbavendas.Extras.Sync;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Usuarios;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoActivityTest {
    private Context ctx;

    /**
     * Only the stub server is started here; each test then stores or downloads its own
     * configuration.
     */
    @Before
    public void preparar() throws Exception {
        Apoio.servidor();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** The button of the screen that shows the text (Sincronizar has no id). */
    static View botao(Activity tela, String texto) {
        ArrayList<View> achados = new ArrayList<>();
        // Searching both text and content description finds the button however its label is set.
        // The first match is taken, so the label must be unique on the screen.
        tela.getWindow().getDecorView().findViewsWithText(achados, texto, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
        return achados.get(0);
    }

    /**
     * Polls because the toast appears only after background work ends; since it compares the
     * latest toast text, an earlier identical toast would also satisfy it.
     */
    private void esperarToast(String texto) throws Exception {
        Apoio.esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns right after the click without waiting, so each caller decides whether to wait for a
     * toast.
     */
    private ConfiguracaoActivity baixar(String codEmp) throws Exception {
        ConfiguracaoActivity tela = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        ((EditText) tela.findViewById(R.id.configuracao_edtCodEmp)).setText(codEmp);
        tela.findViewById(R.id.configuracao_btBaixarDados).performClick();
        return tela;
    }

    @Test
    public void baixarDadosPreencheOFormulario() throws Exception {
        ConfiguracaoActivity tela = baixar("777");
        esperarToast("Dados Baixados com sucesso");
        // The form reflects company 777's downloaded settings, each checked through its own
        // widget.
        assertEquals("1", ((EditText) tela.findViewById(R.id.configuracao_edtLoja)).getText().toString());
        assertEquals("10.0", ((EditText) tela.findViewById(R.id.configuracao_edtDescontoMax)).getText().toString());
        assertTrue(((CheckBox) tela.findViewById(R.id.configuracao_cbEstoqueNegativo)).isChecked());
        assertFalse(((CheckBox) tela.findViewById(R.id.configuracao_cbExibirPreco3)).isChecked());
        assertTrue(((RadioButton) tela.findViewById(R.id.configuracao_rbReal)).isChecked());
        assertTrue(((RadioButton) tela.findViewById(R.id.configuracao_rbDescPedido)).isChecked());
        assertTrue(((ToggleButton) tela.findViewById(R.id.configuracao_tbArredondamento)).isChecked());
    }

    @Test
    public void baixarDadosErros() throws Exception {
        // An empty code is rejected at once, so no wait is needed; an unknown code fails only
        // after the request, hence esperarToast.
        baixar("");
        assertEquals("Defina o código da empresa!", ShadowToast.getTextOfLatestToast());
        baixar("999");
        esperarToast("Houve um problema durante o download das informações, tente novamente, se o problema persistir entre em contato com o suporte.");
        // A null active network makes the screen see no connection; this check comes before any
        // request, so the toast is immediate.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        baixar("777");
        assertEquals("Sem Conexão de Internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void conectarGuardaConfiguracaoEUsuarios() throws Exception {
        ConfiguracaoActivity tela = baixar("777");
        esperarToast("Dados Baixados com sucesso");
        botao(tela, "Sincronizar").performClick();
        esperarToast("Conexão efetuada com sucesso!");
        assertTrue(tela.isFinishing());
        // The progress dialog with this message shows that the key check ran during the
        // connection.
        boolean chavePedida = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            chavePedida |= d instanceof ProgressDialog && "Verificando chave...".equals(shadowOf((ProgressDialog) d).getMessage().toString());
        }
        assertTrue(chavePedida);
        Configuracao conf = new TConfiguracao(ctx).buscar();
        assertEquals("777", conf.getCod_emp());
        assertEquals("h0r1&z0nte+", conf.getDbPass());
        assertEquals("Distribuidora Horizonte Ltda", conf.getRazao_social());
        List<Usuarios> usuarios = new TUsuarios(ctx).listar(null);
        // Company 777 brings three users, among them a consultant with code -1.
        assertEquals(3, usuarios.size());
        assertEquals("CON", new TUsuarios(ctx).listar("cod_usuario = -1").get(0).getTipo());
        // Login with only login and password, with code 0 and a null name and type, shows the
        // stored users are matched by those credentials.
        assertTrue(new TUsuarios(ctx).login(new Usuarios(0, null, "paula", "paula11", 0, null)));
    }

    @Test
    public void conectarGuardaExibirClientes() throws Exception {   // the clients screen then lists the unassigned client
        ConfiguracaoActivity tela = baixar("12345");
        esperarToast("Dados Baixados com sucesso");
        // Clicking the checkbox before Sincronizar turns show_client on in the saved
        // configuration.
        tela.findViewById(R.id.configuracao_cbExibirClientes).performClick();
        botao(tela, "Sincronizar").performClick();
        esperarToast("Conexão efetuada com sucesso!");
        assertEquals(1, new TConfiguracao(ctx).buscar().getShow_client());
        assertTrue(new TUsuarios(ctx).login(new Usuarios(0, null, "teste", "teste", 0, null)));
        // A fresh sync after login is needed so the clients table holds the client with no seller
        // before the screen lists it.
        new Sync(ctx).syncAll();
        ClientesActivity clientes = Robolectric.buildActivity(ClientesActivity.class).setup().get();
        assertEquals(3, ((ExpandableListView) clientes.findViewById(R.id.explv_list)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void conectarErros() throws Exception {
        // With nothing downloaded, Sincronizar refuses before any request is made.
        ConfiguracaoActivity tela = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        botao(tela, "Sincronizar").performClick();
        assertEquals("Baixe os dados da empresa antes!", ShadowToast.getTextOfLatestToast());

        // A stored configuration with a wrong password makes the connection fail: the screen stays
        // open and no user is saved.
        Configuracao errada = new Configuracao();
        errada.setCod_emp("777");
        errada.setDbName("db_horizonte");
        errada.setDbUser("horizonte");
        errada.setDbPass("senha errada");
        errada.setLoja("1");
        errada.setTipo_desconto("P");
        errada.setDescontoPedido_item("I");
        new TConfiguracao(ctx).inserir(errada);
        tela = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        botao(tela, "Sincronizar").performClick();
        esperarToast("Falha na conexão!");
        assertFalse(tela.isFinishing());
        assertTrue(new TUsuarios(ctx).listar(null).isEmpty());

        // Here too the network check runs before the request, so the toast appears at once.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        botao(tela, "Sincronizar").performClick();
        assertEquals("Verifique sua conexão de internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salvarReescreveConfiguracao() throws Exception {
        // show_client 1 is stored first so that clicking the checkbox on the screen turns it off,
        // as asserted below.
        Configuracao antes = new Configuracao();
        antes.setCod_emp("777");
        antes.setDbName("db_horizonte");
        antes.setLoja("1");
        antes.setTipo_desconto("R");
        antes.setDescontoPedido_item("P");
        antes.setShow_client(1);
        new TConfiguracao(ctx).inserir(antes);
        ConfiguracaoActivity tela = Robolectric.buildActivity(ConfiguracaoActivity.class).setup().get();
        assertEquals("777", ((EditText) tela.findViewById(R.id.configuracao_edtCodEmp)).getText().toString());
        ((EditText) tela.findViewById(R.id.configuracao_edtDescontoMax)).setText("5");
        tela.findViewById(R.id.configuracao_cbExibirPreco3).performClick();
        tela.findViewById(R.id.configuracao_rbPorcentagem).performClick();
        tela.findViewById(R.id.configuracao_tbArredondamento).performClick();
        tela.findViewById(R.id.configuracao_cbExibirClientes).performClick();
        tela.findViewById(R.id.configuracao_btSalvar).performClick();
        // Salvar closes the screen once the configuration is written.
        assertTrue(tela.isFinishing());
        Configuracao conf = new TConfiguracao(ctx).buscar();
        // The text 5 is stored as 5.0. The preco3 click stores preco03 as 1, rbPorcentagem gives
        // tipo P, and the toggle turns rounding on.
        assertEquals(5.0, conf.getDescontoMax(), 0);
        assertEquals(1, conf.getPreco03());
        assertEquals("P", conf.getTipo_desconto());
        assertEquals("P", conf.getDescontoPedido_item());
        assertTrue(conf.getArredondamento());
        assertEquals(0, conf.getShow_client());
        // The database name stored before the form was opened is still there after saving.
        assertEquals("db_horizonte", conf.getDbName());
    }
}
