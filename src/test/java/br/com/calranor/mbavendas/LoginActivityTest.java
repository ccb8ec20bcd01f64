/*
 * Robolectric tests of LoginActivity against the local database: first run without configuration,
 * credentials checked against stored users, and opening a database left at schema version 13. Each
 * test seeds data before building the activity, through TConfiguracao and TUsuarios or through raw
 * SQL, because the activity reads the stored configuration when it starts. entrar types a login
 * and a password and clicks connect.
 */
package br.com.calranor.mbavendas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void primeiraExecucaoMostraAvisoEConfigurarAbreConfiguracao() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso!", shadowOf(aviso).getTitle().toString());
        // Here the positive button also leads to settings; the negative, demo button is covered in
        // LoginActivityConfigTest.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfiguracaoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginCertoAbreMenuEErradoAvisa() {
        Configuracao conf = new Configuracao();
        conf.setCod_emp("777");
        // Storing any configuration is enough to suppress the first-run warning, as the assertNull
        // after the build shows.
        new TConfiguracao(RuntimeEnvironment.getApplication()).inserir(conf);
        TUsuarios usuarios = new TUsuarios(RuntimeEnvironment.getApplication());
        // The user whose login and password are typed below; its id, 10, is what userLogado must
        // return after a successful login.
        usuarios.inserir(new Usuarios(10, "João", "joao", "joao10", 0, "VEN"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        entrar(login, "joao", "errada");
        // A wrong password only shows a toast and starts nothing.
        assertEquals("Login ou Senha Invalidos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        entrar(login, "joao", "joao10");
        assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A correct login finishes the login screen and records user 10 as logged in.
        assertTrue(login.isFinishing());
        assertEquals(10, usuarios.userLogado());
    }

    @Test
    public void bancoDaVersaoAnteriorGanhaImagensEShowClient() {
        // Creates the old-schema tables directly under the file name MBADBA, the name DBCore must
        // open for its upgrade to run on them. CONF has no show_client column and there is no
        // IMAGENS table.
        SQLiteDatabase velho = RuntimeEnvironment.getApplication().openOrCreateDatabase("MBADBA", 0, null);
        velho.execSQL("CREATE TABLE USUARIOS(cod_usuario integer primary key, nome text not null, login text not null, senha text, logado integer,tipo text)");
        velho.execSQL("CREATE TABLE CONF (nome_banco text, cod_emp text not null, url text, user text, senha text, loja int not null," +
                "desconto_max REAL not null,estoque_negativo INT not null,exibir_estoque INT,exibir_p1 INT not null,exibir_p2 INT not null,exibir_p3 INT not null," +
                "sync_txt INT not null,data_atual text,key_val text,tipo_desconto text,descontoPedido_item text,arredondamento int default 0," +
                "ultima_sync_aviso text,razao_social text)");
        velho.execSQL("INSERT INTO CONF (cod_emp, loja, desconto_max, estoque_negativo, exibir_p1, exibir_p2, exibir_p3, sync_txt) VALUES ('777', 1, 0, 0, 1, 0, 0, 0)");
        // Version 13 makes the open helper run its upgrade path on the next open instead of
        // onCreate.
        velho.setVersion(13);
        velho.close();

        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // the stored settings are read
        SQLiteDatabase db = new DBCore(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // After the upgrade the existing CONF row reads show_client 0, and IMAGENS exists but is
        // empty; queryNumEntries throws on a missing table.
        assertEquals(0, new TConfiguracao(RuntimeEnvironment.getApplication()).buscar().getShow_client());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "IMAGENS"));
    }

    private static void entrar(LoginActivity login, String usuario, String senha) {
        ((EditText) login.findViewById(R.id.edtLogin)).setText(usuario);
        ((EditText) login.findViewById(R.id.edtSenha)).setText(senha);
        login.findViewById(R.id.btConectar).performClick();
    }
}
