/*
 * Stores USUARIOS rows and tracks the session in the logado column. login sets it to 1 on the row
 * matching login and senha, and logoff resets it to 0 on every row. logado, userLogado,
 * dadosUserLogado and tipoUsuarioLogado each query rows with logado = 1 and accept only a single
 * such row as the signed-in user. The other methods write and read rows by cod_usuario through a
 * writable handle that the constructor opens.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Usuarios;

import java.util.ArrayList;
import java.util.List;

// Usuarios(cod_usuario, nome, login, senha, logado, tipo)
public class TUsuarios {

    private static final String NOME_TABELA = "USUARIOS";
    private SQLiteDatabase db;

    public TUsuarios(Context ctx) {

        DBCore auxBd = new DBCore(ctx);
        db = auxBd.getWritableDatabase();
    }

    public void inserir(Usuarios objUser) {

        String colunas = "cod_usuario, nome, login, senha, logado, tipo";
        Object[] valores = new Object[]{objUser.getCod_usuario(), objUser.getNome(),
                objUser.getLogin(), objUser.getSenha(), objUser.getTipo()};
        // Five values fill the five placeholders, and logado is written as the literal 0, so a
        // newly inserted or replaced user always starts signed out.
        db.execSQL("INSERT OR REPLACE INTO " + NOME_TABELA + " (" + colunas + ") VALUES (?,?,?,?,0,?)",
                valores);
    }

    public void atualizar(Usuarios objUser) {

        ContentValues ctv = new ContentValues();
        ctv.put("cod_usuario", objUser.getCod_usuario());
        ctv.put("nome", objUser.getNome());
        ctv.put("login", objUser.getLogin());
        ctv.put("senha", objUser.getSenha());
        // Unlike inserir, this copies logado from the object, so updating a user can also change
        // whether that user counts as signed in.
        ctv.put("logado", objUser.getLogado());
        ctv.put("tipo", objUser.getTipo());

        String clause = "cod_usuario = ?";
        String args[] = new String[]{objUser.getCod_usuario() + ""};

        db.update(NOME_TABELA, ctv, clause, args); // retorna o numero de linhas afetadas,(1)ok
    }

    public void deletar(Usuarios objUser) {

        String clause = "cod_usuario = ?";
        String args[] = new String[]{objUser.getCod_usuario() + ""};
        db.delete(NOME_TABELA, clause, args);
    }

    public void limparTabela() {

        db.delete(NOME_TABELA, null, null);
    }

    // id é a cláusula WHERE completa
    public List<Usuarios> listar(String id) {
        List<Usuarios> lista = new ArrayList<>();
        String sql;
        Cursor cursor;

        if (id != null) {
            // id is inserted as raw SQL after WHERE and nothing is bound, so it must be a full
            // condition such as "cod_usuario = 3"; a null id lists every user, and rows are always
            // sorted by nome.
            sql = "SELECT * FROM USUARIOS WHERE " + id + " ORDER BY nome ASC";
        } else {
            sql = "SELECT * FROM USUARIOS ORDER BY nome ASC";
        }

        cursor = db.rawQuery(sql, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Usuarios objUsuarios = new Usuarios();
                objUsuarios.setCod_usuario(cursor.getInt(cursor.getColumnIndex("cod_usuario")));
                objUsuarios.setNome(cursor.getString(cursor.getColumnIndex("nome")));
                objUsuarios.setLogin(cursor.getString(cursor.getColumnIndex("login")));
                objUsuarios.setSenha(cursor.getString(cursor.getColumnIndex("senha")));
                // logado is not read, so the listed objects do not reflect the session state.
                objUsuarios.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));

                lista.add(objUsuarios);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    public boolean login(Usuarios objUser) {

        String colunas[] = new String[]{"cod_usuario", "nome", "login", "senha", "logado"};
        Cursor cursor = db.query(NOME_TABELA, colunas, "login = ? and senha = ?",
                new String[]{objUser.getLogin(), objUser.getSenha()}, null, null, null);

        boolean logado = false;

        // Exactly one matching row is required; no match, or several rows sharing the same login
        // and senha, returns false and changes nothing.
        if (cursor.getCount() == 1) {


            ContentValues ctv = new ContentValues();
            ctv.put("logado", 1);
            // The update repeats the login and senha condition and leaves logado on other rows as
            // it is; if another user is still marked, the single-row lookups below see two rows
            // and report no signed-in user.
            db.update(NOME_TABELA, ctv, "login = ? and senha = ?",
                    new String[]{objUser.getLogin(), objUser.getSenha()});
            logado = true;

        }
        cursor.close();
        return logado;
    }

    public void logoff() {

        ContentValues ctv = new ContentValues();
        ctv.put("logado", 0);
        // There is no WHERE clause, so every user is marked signed out, whoever was current.
        db.update(NOME_TABELA, ctv, null, null);
    }

    public boolean logado() {

        String colunas[] = new String[]{"cod_usuario", "nome", "login", "senha", "logado"};
        Cursor cursor = db.query(NOME_TABELA, colunas, "logado = 1", null, null, null, null);
        // Zero rows and more than one signed-in row both give false.
        boolean logado = cursor.getCount() == 1;
        cursor.close();
        return logado;
    }

    public int userLogado() {

        String colunas[] = new String[]{"cod_usuario", "nome", "login", "senha", "logado"};
        Cursor cursor = db.query(NOME_TABELA, colunas, "logado = 1", null, null, null, null);
        // -1 means there is no single signed-in user; AvisosService sends this value to the server
        // as-is.
        int cod = -1;
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            cod = cursor.getInt(cursor.getColumnIndex("cod_usuario"));
        }
        cursor.close();
        return cod;
    }

    public Usuarios dadosUserLogado() {

        String colunas[] = new String[]{"cod_usuario", "nome", "login", "senha", "logado", "tipo"};
        Cursor cursor = db.query(NOME_TABELA, colunas, "logado = 1", null, null, null, null);
        Usuarios usuario = null;
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            // The password is not read back, so senha is set to an empty string, and logado is
            // fixed to 1 because the query already selected on it; with no single signed-in row
            // the result stays null.
            usuario = new Usuarios(
                    cursor.getInt(cursor.getColumnIndex("cod_usuario")),
                    cursor.getString(cursor.getColumnIndex("nome")),
                    cursor.getString(cursor.getColumnIndex("login")),
                    "",
                    1,
                    cursor.getString(cursor.getColumnIndex("tipo")));
        }
        cursor.close();
        return usuario;
    }

    public String tipoUsuarioLogado(){
        String colunas[] = new String[]{"cod_usuario", "nome", "login", "senha", "logado", "tipo"};
        Cursor cursor = db.query(NOME_TABELA, colunas, "logado = 1", null, null, null, null);
        // An empty string, not null, is returned when no single user is signed in.
        String tipo = "";
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            tipo = cursor.getString(cursor.getColumnIndex("tipo"));
        }
        cursor.close();
        return tipo;
    }

}//FIM DA CLASSE
