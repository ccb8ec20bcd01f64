/*
 * Main menu shown after login. onCreate warns when the configured store has no products and sets
 * the screen title to the company name, so it needs tConf.buscar() to return a configuration. Each
 * click handler opens one feature screen. The options menu offers logoff, an about dialog and the
 * name of the logged-in user.
 */
package br.com.calranor.mbavendas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TProdutos;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

public class MenuActivity extends AppCompatActivity {

    /**
     * Kept as a field so the options menu can end the session.
     */
    TUsuarios tUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        tUser = new TUsuarios(this);

        TProdutos tProd = new TProdutos(this);
        TConfiguracao tConf = new TConfiguracao(this);

        // An empty product list for the configured store (getLoja) brings up a notice pointing to
        // the sync screen; the menu still opens normally afterwards.
        if (tProd.listar(null, null, tConf.buscar().getLoja(), 0).size() == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
            builder.setTitle("Aviso!");
            builder.setMessage("O aplicativo ainda não possui produtos, vá na opção 'Sincronizar' e clique em 'Receber Dados'!");
            builder.setIcon(R.mipmap.ic_logo);
            builder.setNeutralButton("Voltar", null);
            builder.create();
            builder.show();
        }

        // buscar is called again here rather than reusing the earlier result.
        setTitle(tConf.buscar().getRazao_social());
    }

    /**
     * Each handler takes a View so it can serve as a button click handler and opens one screen on
     * top of the menu.
     */
    public void clientesClick(View view){
        Intent iCliente = new Intent(this, ClientesActivity.class);
        startActivity(iCliente);
    }

    public void produtosClick(View view){
        Intent iProdutos = new Intent(this, ProdutosActivity.class);
        startActivity(iProdutos);
    }

    public void pedidosClick(View view){
        Intent iPedidos = new Intent(this, PedidosCliActivity.class);
        startActivity(iPedidos);
    }

    public void syncClick(View view) {
        Intent iSync = new Intent(this, SyncActivity.class);
        startActivity(iSync);
    }

    public void titulosClick(View view) {
        Intent iTitulos = new Intent(this, TitulosActivity.class);
        startActivity(iTitulos);
    }

    /**
     * This entry only shows a toast for now.
     */
    public void avisosClick(View view){
        Toast.makeText(getBaseContext(), "Em Breve", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The session is cleared before LoginActivity starts; otherwise its logado() check in
        // onCreate would send the user straight back to this menu.
        if (id == R.id.action_logoff) {
            tUser.logoff();
            Intent iLogin = new Intent(this, LoginActivity.class);
            startActivity(iLogin);
            finish();
            return true;
        } else if (id == R.id.action_sobre){
            AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
            builder.setTitle("MBAVendas");
            builder.setMessage("Desenvolvido por: Empresa Exemplo\nVersão: 1.0.15\nwww.exemplo.example\nCopyright © 2017-2019 Empresa Exemplo.\nTodos os direitos reservados.");
            builder.setIcon(R.mipmap.ic_logo);
            builder.setNeutralButton("Voltar", null);
            builder.create();
            builder.show();
        } else if (id == R.id.action_user){
            AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
            builder.setTitle("MBAVendas");
            // Uses a fresh TUsuarios rather than tUser and reads the name of the user stored as
            // logged in.
            builder.setMessage("Usuário: " + new TUsuarios(this).dadosUserLogado().getNome());
            builder.setIcon(R.mipmap.ic_logo);
            builder.setNeutralButton("Voltar", null);
            builder.create();
            builder.show();
        }

        // The about and user items also fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
