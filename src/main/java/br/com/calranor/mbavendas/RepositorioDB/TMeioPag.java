/*
 * Keeps payment methods in MEIOPAG, one row per cod_forma with a description. The constructor
 * opens a writable database through DBCore and close releases it. Inserts replace a row on
 * conflict, update and delete match on cod_forma, and listar reads the table back.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.MeioPag;

import java.util.ArrayList;
import java.util.List;

public class TMeioPag {

    // Atributos
    private SQLiteDatabase db;
    private static final String NOME_TABELA = "MEIOPAG";

    // Construtor
    public TMeioPag(Context context) {
        DBCore auxBd = new DBCore(context);
        db = auxBd.getWritableDatabase();
    }

    public void close(){
        if (db != null){
            db.close();
        }
    }

    /**
     * The code goes into the SQL text, while the description is bound as a parameter.
     */
    public void inserir(MeioPag obj) {
        String sql = "INSERT OR REPLACE INTO " + NOME_TABELA + " (" +
                "cod_forma, " +
                "descricao) " +
                "VALUES (" +
                "" + obj.getCod_forma() + "," +
                "?)";
        db.execSQL(sql, new Object[] {String.valueOf(obj.getDescricao())});
    }

    public void atualizar(MeioPag obj) {
        ContentValues novoValor = new ContentValues();
        novoValor.put("descricao", obj.getDescricao() );
        db.update(NOME_TABELA, novoValor, "cod_forma = ?",
                new String[] {"" + obj.getCod_forma()});
    }

    public void deletar(MeioPag obj) {
        db.delete(NOME_TABELA,"cod_forma = ?",
                new String[] {"" + obj.getCod_forma()});
    }

    public void limparTabela() {
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * Returns every payment method in whatever order SQLite yields them, since the query has no
     * WHERE or ORDER BY. An empty table gives an empty list.
     */
    public List<MeioPag> listar(String filtro, String[] camposRetorno) {

        List<MeioPag> meioPag = new ArrayList<>();
        String sql;

        sql = "SELECT * FROM " + NOME_TABELA;

        Cursor cursor = db.rawQuery(sql, null);

        int contador = cursor.getCount();

        if (contador > 0) {
            cursor.moveToFirst();
            do {
                MeioPag aux = new MeioPag();

                aux.setCod_forma(cursor.getInt(cursor.getColumnIndex("cod_forma")));
                aux.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));

                meioPag.add(aux);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return meioPag;
    }
}
