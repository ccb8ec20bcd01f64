/*
 * Fills the LOCAL table of stock locations, each identified by store code and location code and
 * carrying a description. The class offers only an insert, which replaces a conflicting row, and a
 * full clear. The database is opened in the constructor through DBCore.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Local;

public class TLocal {
    // Atributos
    private SQLiteDatabase db;
    private static final String NOME_TABELA = "LOCAL";

    // Construtor
    public TLocal(Context context) {
        DBCore auxBd = new DBCore(context);
        db = auxBd.getWritableDatabase();
    }

    public void inserir(Local obj) {
        String sql = "INSERT OR REPLACE INTO " + NOME_TABELA + " (" +
                "cod_loja, " +
                "cod_local, " +
                "descricao) " +
                "VALUES (" +
                "" + obj.getCod_loja() + "," +
                "" + obj.getCod_local() + "," +
                "?)";
        db.execSQL(sql, new Object[] {String.valueOf(obj.getDescricao())});
    }

    public void limparTabela() {
        db.delete(NOME_TABELA, null, null);
    }
}
