/*
 * One Robolectric test of MenuActivity with a logged-in user. It stores a configuration and a
 * user, marks the user logged in through TUsuarios.login, then clicks through the main menu and
 * the options menu. The buttons are reached by position under the first child of the content
 * view's first child, so the test depends on that nesting and on the order of the buttons.
 */
package br.com.calranor.mbavendas;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Usuarios;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    @Test
    public void menuPrincipalAbreTelasEDesconecta() {
        Configuracao conf = new Configuracao();
        conf.setCod_emp("777");
        conf.setLoja("1");
        conf.setRazao_social("Distribuidora Horizonte Ltda");
        new TConfiguracao(RuntimeEnvironment.getApplication()).inserir(conf);
        TUsuarios usuarios = new TUsuarios(RuntimeEnvironment.getApplication());
        Usuarios joao = new Usuarios(10, "João", "joao", "joao10", 0, "VEN");
        usuarios.inserir(joao);
        usuarios.login(joao);

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The activity title comes from the stored razao_social.
        assertEquals("Distribuidora Horizonte Ltda", menu.getTitle().toString());
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        // A warning dialog is shown on opening even with a user logged in.
        assertEquals("Aviso!", shadowOf(aviso).getTitle().toString());

        Class<?>[] telas = {ClientesActivity.class, ProdutosActivity.class, PedidosCliActivity.class,
                TitulosActivity.class, SyncActivity.class};
        ViewGroup botoes = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        botoes = (ViewGroup) botoes.getChildAt(0);
        // The first five buttons, in layout order, must start the listed screens;
        // getNextStartedActivity consumes each intent, so each pass of the loop sees only its own
        // click.
        for (int i = 0; i < telas.length; i++) {
            botoes.getChildAt(i).performClick();
            assertEquals(telas[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // The sixth button opens nothing and shows a toast.
        botoes.getChildAt(5).performClick();
        assertEquals("Em Breve", ShadowToast.getTextOfLatestToast());
        shadowOf(menu).clickMenuItem(R.id.action_user);
        // The user item shows a dialog whose message is "Usuário: " followed by the logged-in
        // user's name.
        assertEquals("Usuário: João", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // clickMenuItem returns true when the item is handled; logoff opens login, finishes the
        // menu and clears the logged-in flag.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_logoff));
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertFalse(usuarios.logado());
    }
}
