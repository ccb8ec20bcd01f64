/*
 * Lets the user set up this device's sales configuration and fills the form from whichever
 * Configuracao is current: the one stored through TConfiguracao, or one passed in the intent
 * extras. baixarDados sends the company code to a fixed server endpoint, and BaixarDadosAsyncTask
 * writes the returned database credentials and sales settings into the shared conf before
 * atualizarTela redraws the form. testarConexao copies the form into conf, stores it, and starts
 * TestarConexaoAsyncTask, which posts the database credentials and, on success, clears the local
 * database, stores the returned users and closes the screen. salvarConfiguracao stores the form
 * without any network call. Saving and testing refuse to run until conf has a non-empty database
 * name.
 */
package br.com.calranor.mbavendas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import br.com.calranor.mbavendas.Extras.DetectaConexao;
import br.com.calranor.mbavendas.Extras.GerenciadorLog;
import br.com.calranor.mbavendas.Extras.InputStreamtoString;
import br.com.calranor.mbavendas.Extras.SyncViaTxt;
import br.com.calranor.mbavendas.Extras.VerificacaoChave;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Usuarios;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ConfiguracaoActivity extends Activity {
    /**
     * Configuration shared by the form methods and the background tasks. It is replaced in
     * onCreate and filled from the network by BaixarDadosAsyncTask; atualizarTela then reads it on
     * the UI thread.
     */
    Configuracao conf;
    /**
     * Checked before either network task starts, so no task is launched while offline.
     */
    DetectaConexao conexao;
    Button btSalvar, btBaixarDados;
    EditText edtLoja, edtCodEmp, edtDescontoMax;
    CheckBox cbEstoque, cbPreco1, cbPreco2, cbPreco3, cbClientes;
    RadioButton rbPorcentagem, rbReal, rbDescPedido, rbDescItem;
    RadioGroup rgTipoDesc, rgModoDesc;
    ToggleButton tbArredondamento;
    /**
     * tConf loads and stores conf; tUsers receives the users downloaded by TestarConexaoAsyncTask.
     */
    TConfiguracao tConf;
    TUsuarios tUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracao);

        conexao = new DetectaConexao(this);

        btSalvar = findViewById(R.id.configuracao_btSalvar);
        btBaixarDados = findViewById(R.id.configuracao_btBaixarDados);
        edtLoja = findViewById(R.id.configuracao_edtLoja);
        edtCodEmp = findViewById(R.id.configuracao_edtCodEmp);
        edtDescontoMax = findViewById(R.id.configuracao_edtDescontoMax);
        cbEstoque = findViewById(R.id.configuracao_cbEstoqueNegativo);
        cbPreco1 = findViewById(R.id.configuracao_cbExibirPreco1);
        cbPreco2 = findViewById(R.id.configuracao_cbExibirPreco2);
        cbPreco3 = findViewById(R.id.configuracao_cbExibirPreco3);
        rbPorcentagem = findViewById(R.id.configuracao_rbPorcentagem);
        rbReal = findViewById(R.id.configuracao_rbReal);
        rbDescPedido = findViewById(R.id.configuracao_rbDescPedido);
        rbDescItem = findViewById(R.id.configuracao_rbDescItem);
        rgTipoDesc = findViewById(R.id.configuracao_rgTipoDesc);
        rgModoDesc = findViewById(R.id.configuracao_rgModoDesc);
        tbArredondamento = findViewById(R.id.configuracao_tbArredondamento);
        cbClientes = findViewById(R.id.configuracao_cbExibirClientes);

        tConf = new TConfiguracao(this);
        // The null case is handled just below, so buscar returning null means no configuration is
        // stored yet.
        conf = tConf.buscar();
        tUsers = new TUsuarios(this);

        // With nothing stored, a blank object is used and the save button is hidden. On that path
        // only the download-then-test route can store anything.
        if(conf == null){
            conf = new Configuracao();
            btSalvar.setVisibility(View.GONE);
        }else{
            btSalvar.setVisibility(View.VISIBLE);
            edtCodEmp.setText(conf.getCod_emp());
            edtLoja.setText(conf.getLoja());
            edtDescontoMax.setText(String.valueOf(conf.getDescontoMax()));
            // Flags are stored as ints where 1 means enabled; any other value leaves the box in
            // its layout default.
            if(conf.getEstoqueNegativo() == 1){
                cbEstoque.setChecked(true);
            }
            if(conf.getPreco01() == 1){
                cbPreco1.setChecked(true);
            }
            if(conf.getPreco02() == 1){
                cbPreco2.setChecked(true);
            }
            if(conf.getPreco03() == 1){
                cbPreco3.setChecked(true);
            }
            // "P" selects the percentage mode and any other code selects the Real mode; the same
            // mapping is repeated for the intent-supplied configuration and in atualizarTela.
            if(conf.getTipo_desconto().equals("P")){
                rgModoDesc.check(R.id.configuracao_rbPorcentagem);
            }else{
                rgModoDesc.check(R.id.configuracao_rbReal);
            }
            // "P" means the discount applies to the whole order; any other code means it applies
            // per item.
            if(conf.getDescontoPedido_item().equals("P")){
                rgTipoDesc.check(R.id.configuracao_rbDescPedido);
            }else{
                rgTipoDesc.check(R.id.configuracao_rbDescItem);
            }
            if(conf.getArredondamento()){
                tbArredondamento.setChecked(true);
            }
            if(conf.getShow_client() == 1){
                cbClientes.setChecked(true);
            }
        }

        // Configuração recebida por parâmetro: código da empresa e loja ficam bloqueados
        Intent it = getIntent();
        // A Configuracao in the intent extras replaces conf, including one just loaded from
        // storage.
        if(it!=null){
            Bundle params = it.getExtras();
            if(params!=null){
                // When the bundle has no "Configuracao" entry, this returns null and the form
                // keeps what the stored configuration filled in.
                conf = (Configuracao) params.getSerializable("Configuracao");
                if(conf!=null){
                    btSalvar.setVisibility(View.VISIBLE);
                    edtCodEmp.setText(conf.getCod_emp());
                    edtLoja.setText(conf.getLoja());
                    edtDescontoMax.setText(String.valueOf(conf.getDescontoMax()));
                    if(conf.getEstoqueNegativo() == 1){
                        cbEstoque.setChecked(true);
                    }
                    if(conf.getPreco01() == 1){
                        cbPreco1.setChecked(true);
                    }
                    if(conf.getPreco02() == 1){
                        cbPreco2.setChecked(true);
                    }
                    if(conf.getPreco03() == 1){
                        cbPreco3.setChecked(true);
                    }
                    if(conf.getTipo_desconto().equals("P")){
                        rgModoDesc.check(R.id.configuracao_rbPorcentagem);
                    }else{
                        rgModoDesc.check(R.id.configuracao_rbReal);
                    }
                    if(conf.getDescontoPedido_item().equals("P")){
                        rgTipoDesc.check(R.id.configuracao_rbDescPedido);
                    }else{
                        rgTipoDesc.check(R.id.configuracao_rbDescItem);
                    }
                    if(conf.getArredondamento()){
                        tbArredondamento.setChecked(true);
                    }
                    if(conf.getShow_client() == 1){
                        cbClientes.setChecked(true);
                    }
                    // Company code and store are locked, and download and save become unavailable.
                    // The screen can then change only the options, which testarConexao still
                    // persists.
                    edtCodEmp.setEnabled(false);
                    edtLoja.setEnabled(false);
                    btBaixarDados.setEnabled(false);
                    btSalvar.setVisibility(View.GONE);
                    Toast.makeText(this,"Configure as opções do seu aparelho como desejar e clique em sincronizar!",Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Redraws the form after a download. Unlike onCreate, it sets each checkbox both ways, so a
     * box checked earlier is cleared when the downloaded flag is not 1. It leaves edtCodEmp and
     * cbClientes untouched, since the download does not fill the company code or show_client.
     */
    protected void atualizarTela(){
        edtLoja.setText(conf.getLoja());
        edtDescontoMax.setText(String.valueOf(conf.getDescontoMax()));
        cbEstoque.setChecked(conf.getEstoqueNegativo() == 1);
        cbPreco1.setChecked(conf.getPreco01() == 1);
        cbPreco2.setChecked(conf.getPreco02() == 1);
        cbPreco3.setChecked(conf.getPreco03() == 1);
        if(conf.getTipo_desconto().equals("P")){
            rgModoDesc.check(R.id.configuracao_rbPorcentagem);
        }else{
            rgModoDesc.check(R.id.configuracao_rbReal);
        }
        if(conf.getDescontoPedido_item().equals("P")){
            rgTipoDesc.check(R.id.configuracao_rbDescPedido);
        }else{
            rgTipoDesc.check(R.id.configuracao_rbDescItem);
        }
        tbArredondamento.setChecked(conf.getArredondamento());
    }
    public void baixarDados(View v){
        // An empty company code only shows a message and focuses the field; the code text is the
        // task's single parameter.
        if(!edtCodEmp.getText().toString().equals("")) {
            if(conexao.existeConexao()) {
                BaixarDadosAsyncTask task = new BaixarDadosAsyncTask();
                task.execute(edtCodEmp.getText().toString());
            }else{
                Toast.makeText(this,"Sem Conexão de Internet!",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"Defina o código da empresa!",Toast.LENGTH_SHORT).show();
            edtCodEmp.requestFocus();
        }
    }
    public void testarConexao(View v) {
        // The database name is filled by a previous download or a stored configuration. Without it
        // the POST in TestarConexaoAsyncTask would have no credentials to send.
        if(!conf.getDbName().equals("")) {
            conf.setCod_emp(edtCodEmp.getText().toString());
            // The server address is always this fixed value, whatever conf held before.
            conf.setUrl("http://servidor.example/vendas");
            conf.setLoja(edtLoja.getText().toString());
            try {
                // An empty or non-numeric field falls back to 0.0. For example, "10,5" makes
                // parseDouble throw and becomes 0.0, while "10.5" is kept.
                conf.setDescontoMax(Double.parseDouble(edtDescontoMax.getText().toString()));
            } catch (Exception e) {
                conf.setDescontoMax(0.0);
            }
            // This path stores ExibirEstoque as 0, whereas salvarConfiguracao stores 1.
            conf.setExibirEstoque(0);
            if(rbPorcentagem.isChecked()){
                conf.setTipo_desconto("P");
            }else{
                conf.setTipo_desconto("R");
            }
            if(rbDescPedido.isChecked()){
                conf.setDescontoPedido_item("P");
            }else{
                conf.setDescontoPedido_item("I");
            }
            if (cbEstoque.isChecked()) {
                conf.setEstoqueNegativo(1);
            } else {
                conf.setEstoqueNegativo(0);
            }
            if (cbPreco1.isChecked()) {
                conf.setPreco01(1);
            } else {
                conf.setPreco01(0);
            }
            if (cbPreco2.isChecked()) {
                conf.setPreco02(1);
            } else {
                conf.setPreco02(0);
            }
            if (cbPreco3.isChecked()) {
                conf.setPreco03(1);
            } else {
                conf.setPreco03(0);
            }
            if(tbArredondamento.isChecked()){
                conf.setArredondamento(1);
            }else{
                conf.setArredondamento(0);
            }
            if(cbClientes.isChecked()){
                conf.setShow_client(1);
            }else{
                conf.setShow_client(0);
            }

            // sync_txt is reset to 0 on every save from this screen.
            conf.setSync_txt(0);

            // The form values are persisted before the connectivity check, so they are kept even
            // when offline or when the connection test later fails.
            tConf.inserir(conf);
            if (conexao.existeConexao()) {
                // The key lookup is started with the typed company code before the user download
                // begins.
                new VerificacaoChave(this).consultar(edtCodEmp.getText().toString());
                TestarConexaoAsyncTask task = new TestarConexaoAsyncTask();
                // The task reads the url and the dbName, dbUser and dbPass values from the conf
                // just stored.
                task.execute(conf);
            } else {
                Toast.makeText(this, "Verifique sua conexão de internet!", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"Baixe os dados da empresa antes!",Toast.LENGTH_SHORT).show();
        }
    }
    public void salvarConfiguracao(View v) {
        // Applies the same guard and form-to-conf mapping as testarConexao, then closes the screen
        // without contacting the server.
        if(!conf.getDbName().equals("")) {
            conf.setCod_emp(edtCodEmp.getText().toString());
            conf.setUrl("http://servidor.example/vendas");
            conf.setLoja(edtLoja.getText().toString());
            try {
                conf.setDescontoMax(Double.parseDouble(edtDescontoMax.getText().toString()));
            } catch (Exception e) {
                conf.setDescontoMax(0.0);
            }
            conf.setExibirEstoque(1);
            if(rbPorcentagem.isChecked()){
                conf.setTipo_desconto("P");
            }else{
                conf.setTipo_desconto("R");
            }
            if(rbDescPedido.isChecked()){
                conf.setDescontoPedido_item("P");
            }else{
                conf.setDescontoPedido_item("I");
            }
            if (cbEstoque.isChecked()) {
                conf.setEstoqueNegativo(1);
            } else {
                conf.setEstoqueNegativo(0);
            }
            if (cbPreco1.isChecked()) {
                conf.setPreco01(1);
            } else {
                conf.setPreco01(0);
            }
            if (cbPreco2.isChecked()) {
                conf.setPreco02(1);
            } else {
                conf.setPreco02(0);
            }
            if (cbPreco3.isChecked()) {
                conf.setPreco03(1);
            } else {
                conf.setPreco03(0);
            }
            if(tbArredondamento.isChecked()){
                conf.setArredondamento(1);
            }else{
                conf.setArredondamento(0);
            }
            if(cbClientes.isChecked()){
                conf.setShow_client(1);
            }else{
                conf.setShow_client(0);
            }
            conf.setSync_txt(0);
            tConf.inserir(conf);
            // Closing here returns to the caller with the configuration already persisted.
            finish();
        }else{
            Toast.makeText(this,"Baixe os dados da empresa antes!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the database credentials to getUsers.php and parses the reply into users. The result
     * is null whenever the request, the HTTP status or the parsing fails.
     */
    class TestarConexaoAsyncTask extends AsyncTask<Configuracao, Void, List<Usuarios>> {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread; both branches of onPostExecute dismiss it.
            dialog = ProgressDialog.show(ConfiguracaoActivity.this, "Aguarde", "Conectando...");
        }
        @Override
        protected List<Usuarios> doInBackground(Configuracao... params) {
            List<Usuarios> users = null;

            try {
                HttpURLConnection conn;
                URL url;
                if (!(params[0].getUrl().contains("http://") || params[0].getUrl().contains("https://"))) {
                    url = new URL("http://" + params[0].getUrl() + "/getUsers.php");
                } else {
                    url = new URL(params[0].getUrl() + "/getUsers.php");
                }
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                // The body is form-encoded, and Uri.encode escapes each value so that a '&' or '='
                // inside the password cannot split the fields.
                String postString = "dbName=" + Uri.encode(params[0].getDbName()) +
                        "&dbUser=" + Uri.encode(params[0].getDbUser()) +
                        "&dbPass=" + Uri.encode(params[0].getDbPass());
                OutputStream os = conn.getOutputStream();
                os.write(postString.getBytes("UTF-8"));
                os.flush();
                os.close();
                // HttpURLConnection throws here on an HTTP error status, which goes to the catch
                // and leaves users null.
                InputStream is = conn.getInputStream();
                users = parseUsers(is);
                is.close();
                conn.disconnect();
            }catch (Exception e){
                GerenciadorLog log = new GerenciadorLog();
                // Only the message is logged; users stays null, so onPostExecute reports the
                // failure.
                log.salvarArquivo(e.getMessage()+"\n"+e.getLocalizedMessage());
            }
            return users;
        }

        @Override
        protected void onPostExecute(List<Usuarios> users) {
            super.onPostExecute(users);
            // A null list means nothing is changed locally, and the existing database and users
            // stay intact.
            if (users != null) {
                SyncViaTxt txt = new SyncViaTxt(ConfiguracaoActivity.this);
                // The local database is cleared only once a user list was received, and before the
                // new users are inserted.
                txt.limparDB();
                // Salvar usuarios
                for (int i=0;i<users.size();i++) {
                    tUsers.inserir(users.get(i));
                }
                dialog.dismiss();
                Toast.makeText(ConfiguracaoActivity.this, "Conexão efetuada com sucesso!", Toast.LENGTH_LONG).show();
                finish();
            } else {
                dialog.dismiss();
                Toast.makeText(ConfiguracaoActivity.this, "Falha na conexão!", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Reads the whole reply and expects a JSON array of arrays, each holding code, name, login
         * and password in that order. Every parsed user gets type "VEN", and a fixed consultant
         * with code -1 and type "CON" is appended. Any error discards the whole list by returning
         * null.
         */
        private List<Usuarios> parseUsers(InputStream is) {
            List<Usuarios> users = null;
            try {
                // Ler inputstream
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The stream is copied in 1024-byte chunks until read returns -1, so replies of
                // any length are read fully.
                for (int length = 0; (length = is.read(buffer)) != -1; ) {
                    output.write(buffer, 0, length);
                }
                // Decoding uses the platform default charset rather than the UTF-8 used for the
                // request body.
                String texto = new String(output.toByteArray());

                JSONArray json = new JSONArray(texto);

                users = new ArrayList<>();

                for (int i = 0; i < json.length(); i++) {
                    JSONArray element = json.getJSONArray(i);
                    Usuarios user = new Usuarios();
                    // The code arrives as a string and must parse as an integer; one non-numeric
                    // code throws and drops every user.
                    user.setCod_usuario(Integer.valueOf(element.getString(0)));
                    user.setNome(element.getString(1));
                    user.setLogin(element.getString(2));
                    user.setSenha(element.getString(3));
                    user.setTipo("VEN");
                    users.add(user);
                }
                // Adicionar consultor
                users.add(new Usuarios(-1,"Consultor", "consultor", "SENHA_CONSULTOR", 0, "CON"));
            } catch (Exception e) {
                GerenciadorLog log = new GerenciadorLog();
                log.salvarArquivo(GerenciadorLog.ExceptionToString(e));
                users = null;
            }
            return users;
        }
    }
    /**
     * Posts the company code to getDadosEmpresa.php and copies the 13 returned fields into conf.
     * It returns "ok" on success, "erro" for an unknown company, or null on any exception.
     */
    class BaixarDadosAsyncTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(ConfiguracaoActivity.this, "Aguarde", "Conectando...");
        }
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn;
            String result=null;
            try {
                // This endpoint is fixed and does not depend on conf's url.
                URL url = new URL("http://servidor.example/vendas/getDadosEmpresa.php");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                String params_string = "cod_emp=" + Uri.encode(params[0]);
                OutputStream os = conn.getOutputStream();
                os.write(params_string.getBytes("UTF-8"));
                os.flush();
                os.close();
                InputStream is = conn.getInputStream();
                InputStreamtoString inputstream = new InputStreamtoString();
                String texto = inputstream.toString(is);
                is.close();
                conn.disconnect();
                // The unknown-company reply is matched as an exact string of 13 nulls, one per
                // field read below; any other spacing of that reply falls through to the JSON
                // parsing.
                if(texto.equals("[null,null,null,null,null,null,null,null,null,null,null,null,null]")){
                    result = "erro";
                }else{
                    // Fields are mapped by position, 0 through 12. If getInt or getDouble throws
                    // partway through, result stays null, but the fields already set remain in
                    // conf.
                    JSONArray array = new JSONArray(texto);
                    conf.setDbName(array.getString(0));
                    conf.setDbUser(array.getString(1));
                    conf.setDbPass(array.getString(2));
                    conf.setLoja(array.getString(3));
                    conf.setDescontoMax(array.getDouble(4));
                    conf.setEstoqueNegativo(array.getInt(5));
                    conf.setPreco01(array.getInt(6));
                    conf.setPreco02(array.getInt(7));
                    conf.setPreco03(array.getInt(8));
                    conf.setArredondamento(array.getInt(9));
                    conf.setTipo_desconto(array.getString(10));
                    conf.setDescontoPedido_item(array.getString(11));
                    conf.setRazao_social(array.getString(12));
                    result = "ok";
                }
            } catch (Exception e) {
                GerenciadorLog log = new GerenciadorLog();
                log.salvarArquivo(GerenciadorLog.ExceptionToString(e));
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The "ok".equals form also covers a null result, so exceptions and "erro" produce the
            // same message.
            if(!"ok".equals(result)){
                Toast.makeText(ConfiguracaoActivity.this, "Houve um problema durante o download das informações, tente novamente, se o problema persistir entre em contato com o suporte.", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(ConfiguracaoActivity.this, "Dados Baixados com sucesso", Toast.LENGTH_SHORT).show();
                // The form is redrawn only on success, so a failed download leaves the screen as
                // the user typed it.
                atualizarTela();
            }
            // Dismissed after either toast, closing the dialog opened in onPreExecute.
            dialog.dismiss();
        }
    }
    // Async Task para sincronizar dados TXT
    class SynctxtAsyncTask extends AsyncTask<Context, Void, String> {
        /**
         * Clears the local database, then loads data through SyncViaTxt. It always returns null
         * and closes the screen when done.
         */
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(ConfiguracaoActivity.this, "Aguarde...", "Sincronizando");
        }

        @Override
        protected String doInBackground(Context... params) {
            // Built from the Context passed to execute, not from the activity field.
            SyncViaTxt sync = new SyncViaTxt(params[0]);
            // limparDB runs before lerArquivo, so the file read starts from an emptied database.
            sync.limparDB();
            sync.lerArquivo();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs with s always null, so the success toast and finish happen regardless of what
            // the sync did.
            dialog.dismiss();
            Toast.makeText(ConfiguracaoActivity.this, "Dados Sincronizados", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
