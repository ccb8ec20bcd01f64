/*
 * Stores sections in SECAO as code and description pairs through a writable SQLite connection kept
 * from the constructor until close. Inserts bind the description and replace any clashing row,
 * while updates and deletes match by cod_secao. listar returns all sections sorted by description.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Secao;

import java.util.ArrayList;
import java.util.List;

public class TSecao {
    private static final String NOME_TABELA = "SECAO";

    private SQLiteDatabase db;

    public TSecao(Context ctx){
        DBCore auxDb = new DBCore(ctx) ;
        db = auxDb.getWritableDatabase();
    }

    public void close(){
        if(db != null){
            db.close();
        }
    }

    /**
     * The description is a bound parameter, so quotes in it need no escaping; INSERT OR REPLACE
     * overwrites a row that clashes on a uniqueness constraint.
     */
    public void inserir (Secao s){
        String sql = "INSERT OR REPLACE INTO "+NOME_TABELA+" (cod_secao, descricao)" +
                " VALUES ("+s.getCod_secao()+",?)";

        this.db.execSQL(sql, new Object[]{s.getDescricao()});
    }

    /**
     * Only the description can change; the code is the match key and stays as it is.
     */
    public void atualizar(Secao s){
        ContentValues cv = new ContentValues();
        cv.put("descricao", s.getDescricao());

        String chave[] = new String[]{""+s.getCod_secao()};

        this.db.update(NOME_TABELA, cv, "cod_secao = ?", chave);
    }

    public void deletar(Secao s){
        String chave[] = new String[]{""+s.getCod_secao()};
        this.db.delete(NOME_TABELA,"cod_secao = ?", chave);
    }

    public void limparTabela(){
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * Reads every column of every row, ordered by description text. An empty table gives an empty
     * list, and the cursor is closed before returning.
     */
    public List<Secao> listar(){
        List<Secao> secoes = new ArrayList<Secao>();
        Cursor c;
        String sql;

        sql = "SELECT * FROM "+NOME_TABELA+" ORDER BY descricao";

        c = db.rawQuery(sql, null);

        if(c.getCount() > 0){
            c.moveToFirst();

            do{
                Secao s = new Secao();

                s.setCod_secao(c.getInt(c.getColumnIndex("cod_secao")));
                s.setDescricao(c.getString(c.getColumnIndex("descricao")));

                secoes.add(s);

            }while(c.moveToNext());
        }

        c.close();

        return secoes;
    }

}
