/*
 * Fills the LOJA table of stores, one row per cod_loja with a description. inserir replaces any
 * row that conflicts on a uniqueness constraint, and limparTabela empties the table. The
 * constructor opens the database through DBCore.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Loja;

public class TLoja {
    // Atributos
    private SQLiteDatabase db;
    private static final String NOME_TABELA = "LOJA";

    // Construtor
    public TLoja(Context context) {
        DBCore auxBd = new DBCore(context);
        db = auxBd.getWritableDatabase();
    }

    public void inserir(Loja obj) {
        String sql = "INSERT OR REPLACE INTO " + NOME_TABELA + " (" +
                "cod_loja, " +
                "descricao) " +
                "VALUES (" +
                "" + obj.getCod_loja() + "," +
                "?)";
        db.execSQL(sql, new Object[] {String.valueOf(obj.getDescricao())});
    }

    public void limparTabela() {
        db.delete(NOME_TABELA, null, null);
    }
}
