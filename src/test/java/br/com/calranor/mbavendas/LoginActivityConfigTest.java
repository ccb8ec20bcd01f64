/*
 * Robolectric tests of LoginActivity's first-run warning and its options menu, showing how demo
 * mode and settings access depend on the stored company code. guardarConf writes a configuration
 * with a given cod_emp, store 1, percent discount and per-item discount. Each test therefore
 * starts with no configuration, the demo code 12345 or a real code. menu clicks an options item
 * and returns the activity that click started, or null. The first test follows the demo path from
 * the warning through settings and sync back to a login that opens the menu.
 */
package br.com.calranor.mbavendas;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityConfigTest {
    private Context ctx;

    @Before
    public void preparar() throws Exception {
        Apoio.servidor();
        ctx = RuntimeEnvironment.getApplication();
    }

    private void guardarConf(String codEmp) {
        Configuracao conf = new Configuracao();
        conf.setCod_emp(codEmp);
        conf.setLoja("1");
        conf.setTipo_desconto("P");
        conf.setDescontoPedido_item("I");
        new TConfiguracao(ctx).inserir(conf);
    }

    private Intent menu(LoginActivity login, int item) {
        shadowOf(login).clickMenuItem(item);
        // getNextStartedActivity consumes the intent, so each call sees only what this click
        // started; null means the click showed a dialog or toast instead.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void modoDemonstracaoDoAvisoAteOLogin() throws Exception {
        ActivityController<LoginActivity> controle = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controle.get();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso!", shadowOf(aviso).getTitle().toString());
        // On the first-run warning, the negative button is the demo path, and it leads to the
        // settings screen.
        aviso.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click handling that was posted, before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent it = shadowOf(login).getNextStartedActivity();
        assertEquals(ConfiguracaoActivity.class.getName(), it.getComponent().getClassName());

        ConfiguracaoActivity config = Robolectric.buildActivity(ConfiguracaoActivity.class, it).setup().get();
        EditText codEmp = config.findViewById(R.id.configuracao_edtCodEmp);
        assertEquals("12345", codEmp.getText().toString());
        // In demo mode the company code is prefilled and locked, and downloading is disabled, so
        // only Sincronizar can be used.
        assertFalse(codEmp.isEnabled());
        assertFalse(config.findViewById(R.id.configuracao_btBaixarDados).isEnabled());
        ConfiguracaoActivityTest.botao(config, "Sincronizar").performClick();
        // The success toast is polled for rather than asserted at once; the settings screen
        // finishing right after shows that it closes itself on success.
        Apoio.esperar(() -> "Conexão efetuada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(config.isFinishing());

        // Takes the login activity back through stop, restart and resume, as when settings close,
        // so the code that runs on returning shows the demo notice and fills the fields.
        controle.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_lbAviso1).getVisibility());
        assertEquals("teste", ((TextView) login.findViewById(R.id.edtLogin)).getText().toString());
        assertEquals("teste", ((TextView) login.findViewById(R.id.edtSenha)).getText().toString());
        login.findViewById(R.id.btConectar).performClick();
        // The prefilled demo credentials log in and open MenuActivity.
        assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuModoDemonstracao() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent it = menu(login, R.id.action_demo_mode);
        // With nothing stored, the demo item opens settings with a Configuracao extra that carries
        // company code 12345.
        assertEquals("12345", ((Configuracao) it.getSerializableExtra("Configuracao")).getCod_emp());

        guardarConf("777");
        // Once a real code (777) is stored, demo mode starts nothing and only shows a toast.
        assertNull(menu(login, R.id.action_demo_mode));
        assertEquals("Sua conta já está configurada, entre em contato com o suporte em caso de problemas com o acesso!",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configuracoesPedemChaveDaEmpresaReal() {
        guardarConf("777");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a real company code, settings are not opened directly; a dialog asks for an access
        // key first.
        assertNull(menu(login, R.id.action_settings));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Insira a chave de acesso!", ((TextView) dialogo.findViewById(R.id.edittext_dialog_tvTitulo)).getText().toString());
        ((EditText) dialogo.findViewById(R.id.edittext_dialog_edtInput)).setText("errada");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong key gives a toast and opens nothing.
        assertEquals("Chave inválida!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void configuracoesSemChaveETermo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Settings open without any key both when no configuration exists and when the stored code
        // is the demo one, 12345.
        assertEquals(ConfiguracaoActivity.class.getName(), menu(login, R.id.action_settings).getComponent().getClassName());
        guardarConf("12345");
        assertEquals(ConfiguracaoActivity.class.getName(), menu(login, R.id.action_settings).getComponent().getClassName());

        // With no activity able to handle an http ACTION_VIEW, the privacy-terms item starts
        // nothing.
        assertNull(menu(login, R.id.action_termo_privacidade));
        ComponentName navegador = new ComponentName("org.navegador", "org.navegador.Abrir");
        // Registers a fake activity with a DEFAULT-category http VIEW filter, so the privacy-terms
        // intent resolves and is started.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(navegador);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataScheme("http");
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(navegador, filtro);
        Intent web = menu(login, R.id.action_termo_privacidade);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://exemplo.example/politicadeprivacidade", web.getDataString());
    }
}
