/*
 * Entry screen that decides where the user goes, based on the stored configuration and login
 * state. With no configuration, or an empty company code, a dialog offers either the configuration
 * screen or a prefilled demo setup. With a configuration and an active session it skips straight
 * to MenuActivity. Otherwise conectar checks the typed login and password through TUsuarios. The
 * company code "12345" marks demo mode: onResume then shows a notice and fills in test
 * credentials, and the settings menu opens the configuration screen without asking for the
 * date-derived key that real accounts need.
 */
package br.com.calranor.mbavendas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calranor.mbavendas.Extras.DetectaConexao;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Usuarios;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends AppCompatActivity {

    /**
     * Reloaded from tConf in onCreate, onResume and the demo-mode menu branch; null while nothing
     * is stored.
     */
    Configuracao configuracao;
    EditText login, senha;
    Button conectar;
    TextView tvAviso1;
    DetectaConexao conexao;
    TUsuarios tUsuarios;
    TConfiguracao tConf;
    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        conexao = new DetectaConexao(this);
        tUsuarios = new TUsuarios(this);
        tConf = new TConfiguracao(this);
        tvAviso1 = findViewById(R.id.login_lbAviso1);

        // buscar can return null, so the null test comes before reading the company code.
        configuracao = tConf.buscar();

        // A stored configuration with an empty company code is treated the same as having none.
        if (configuracao == null || configuracao.getCod_emp().equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle("Aviso!");
            builder.setMessage("Entre em contato conosco para adquirir um contrato de utilização.\nEmail: contato@exemplo.example.\nSe você já possui, vamos configurar as informações relacionadas a sua conta!");
            builder.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the configuration screen with no extras, so every field starts blank.
                    Intent iConfig = new Intent(getBaseContext(), ConfiguracaoActivity.class);
                    startActivity(iConfig);
                }
            });
            builder.setNegativeButton("Modo demonstração", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This local shadows the field; the field only sees the demo values once
                    // onResume reads them back from tConf.
                    Configuracao configuracao = new Configuracao();

                    configuracao.setDbPass("DB_PASSWORD");
                    configuracao.setDbUser("DB_USER");
                    configuracao.setLoja("1");
                    configuracao.setDbName("DB_NAME");
                    configuracao.setArredondamento(0);
                    // "12345" is the demo marker that onResume and onOptionsItemSelected test for.
                    configuracao.setCod_emp("12345");
                    configuracao.setDescontoMax(100.0);
                    configuracao.setTipo_desconto("P");
                    configuracao.setDescontoPedido_item("I");
                    configuracao.setEstoqueNegativo(0);
                    configuracao.setPreco01(1);
                    configuracao.setPreco02(1);
                    configuracao.setPreco03(1);
                    configuracao.setSync_txt(0);
                    configuracao.setExibirEstoque(1);

                    // The object is only handed over as the "Configuracao" extra, which requires
                    // Configuracao to be Serializable or Parcelable; nothing is written to tConf
                    // here.
                    Intent iConfig = new Intent(LoginActivity.this, ConfiguracaoActivity.class);
                    iConfig.putExtra("Configuracao", configuracao);
                    startActivity(iConfig);
                }
            });
            builder.create().show();
        } else {
            // With a session already open, the login form is skipped; finish removes this screen
            // so Back from the menu does not return to it.
            if (tUsuarios.logado()) {
                Intent iPrincipal = new Intent(LoginActivity.this, MenuActivity.class);
                startActivity(iPrincipal);
                finish();
            }
        }

        // These views are bound even after finish has been called, because finish does not stop
        // onCreate; onResume reads login and senha, so they must be set before it runs.
        login = findViewById(R.id.edtLogin);
        senha = findViewById(R.id.edtSenha);
        conectar = findViewById(R.id.btConectar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again because ConfiguracaoActivity, opened from the dialog or menu, may have
        // changed the stored values while this screen was paused.
        configuracao = tConf.buscar();

        // In demo mode the notice is shown and both fields are prefilled with "teste"; nothing
        // here hides the notice again.
        if (configuracao != null && configuracao.getCod_emp().equals("12345")) {
            tvAviso1.setVisibility(View.VISIBLE);
            login.setText("teste");
            senha.setText("teste");
        }
    }

    /**
     * Takes a View so it can be used as a button click handler; a failed login keeps the user on
     * this screen with a toast.
     */
    public void conectar(View view){

        Usuarios usuarios = new Usuarios();
        usuarios.setLogin(login.getText().toString());
        usuarios.setSenha(senha.getText().toString());

        // On success the menu replaces this screen, so Back does not return to the login form.
        if (tUsuarios.login(usuarios)){
            Intent iPrincipal = new Intent(getBaseContext(), MenuActivity.class);
            startActivity(iPrincipal);
            finish();
        }else {
            Toast.makeText(getBaseContext(), "Login ou Senha Invalidos", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Three cases: no configuration opens the settings directly; a real company code asks for
        // the access key first; the demo code or an empty code opens them directly.
        if (id == R.id.action_settings) {
            if (tConf.buscar() == null) {
                Intent iConfig = new Intent(getBaseContext(), ConfiguracaoActivity.class);
                startActivity(iConfig);
            } else if (!tConf.buscar().getCod_emp().equals("12345") && !tConf.buscar().getCod_emp().equals("")) {
                View dialogView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.edittext_dialog, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setView(dialogView);
                final EditText input = dialogView.findViewById(R.id.edittext_dialog_edtInput);
                TextView tvTitulo = dialogView.findViewById(R.id.edittext_dialog_tvTitulo);
                tvTitulo.setText("Insira a chave de acesso!");

                // Not cancelable, so the dialog closes only through Entrar or Cancelar.
                builder.setCancelable(false)
                        .setPositiveButton("Entrar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The key is computed when the button is pressed, so it must match
                                // the date at that moment.
                                if (input.getText().toString().equals(chave())) {
                                    Intent iConfig = new Intent(getBaseContext(), ConfiguracaoActivity.class);
                                    startActivity(iConfig);
                                } else
                                    Toast.makeText(getBaseContext(), "Chave inválida!", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            } else {
                Intent iConfig = new Intent(getBaseContext(), ConfiguracaoActivity.class);
                startActivity(iConfig);
            }
        } else if (id == R.id.action_demo_mode) {
            // The demo setup is offered only when nothing is stored; any existing configuration,
            // including a demo one, just gets the support toast.
            configuracao = tConf.buscar();
            if (configuracao != null) {
                Toast.makeText(LoginActivity.this, "Sua conta já está configurada, entre em contato com o suporte em caso de problemas com o acesso!", Toast.LENGTH_LONG).show();
            } else {
                // Same values as the demo button in onCreate; both places must be kept in step.
                Configuracao configuracao = new Configuracao();

                configuracao.setDbPass("DB_PASSWORD");
                configuracao.setDbUser("DB_USER");
                configuracao.setLoja("1");
                configuracao.setDbName("DB_NAME");
                configuracao.setArredondamento(0);
                configuracao.setCod_emp("12345");
                configuracao.setDescontoMax(100.0);
                configuracao.setTipo_desconto("P");
                configuracao.setDescontoPedido_item("I");
                configuracao.setEstoqueNegativo(0);
                configuracao.setPreco01(1);
                configuracao.setPreco02(1);
                configuracao.setPreco03(1);
                configuracao.setSync_txt(0);
                configuracao.setExibirEstoque(1);

                // Here this is the activity itself, because the code is not inside an anonymous
                // listener.
                Intent iConfig = new Intent(this, ConfiguracaoActivity.class);
                iConfig.putExtra("Configuracao", configuracao);
                startActivity(iConfig);
            }
        } else if (id == R.id.action_termo_privacidade) {
            Uri webpage = Uri.parse("http://exemplo.example/politicadeprivacidade");
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
            // The resolveActivity check skips starting the intent when no app can open the link,
            // which avoids ActivityNotFoundException.
            if (webIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(webIntent);
            }
        }

        // Handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    // Access key derived from the current date (ddMMyy / MMyy, four fractional digits)
    private String chave() {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy");
        String dataCompleta = format.format(new Date(System.currentTimeMillis()));

        format = new SimpleDateFormat("MMyy");
        String mesAno = format.format(new Date(System.currentTimeMillis()));

        // ddMMyy equals dd*10000 + MMyy, so the quotient is dd*10000/MMyy + 1 and its fraction
        // depends only on dd*10000 mod MMyy. For example, 150319/319 is about 471.2194, which
        // leaves the fraction 0.2194… and the key "2194". MMyy is at least 101, so it is never
        // zero.
        double div = Double.valueOf(dataCompleta) / Double.valueOf(mesAno);
        double resultado = div - Math.floor(div);

        // An exact quotient would print as "0.0", which is too short for substring(2, 6), so that
        // case returns "0000" instead.
        if (resultado == 0.0) {
            return "0000";
        } else {
            // The fraction prints as "0.xxxx…", so characters 2 to 5 are its first four decimal
            // digits.
            String auxStr = String.valueOf(resultado);
            return auxStr.substring(2, 6);
        }
    }
}
