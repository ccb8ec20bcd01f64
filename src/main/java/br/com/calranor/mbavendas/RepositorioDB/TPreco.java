/*
 * Writes price rows to PRECO, each keyed by store, price table and product codes and holding three
 * prices, preco1 to preco3. A writable SQLite connection opened in the constructor serves every
 * method until close.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Preco;

public class TPreco {

    private static final String NOME_TABELA = "PRECO";

    private SQLiteDatabase db;

    public TPreco(Context ctx){
        DBCore auxDb = new DBCore(ctx) ;
        db = auxDb.getWritableDatabase();
    }

    public void close(){
        if(db != null){
            db.close();
        }
    }

    /**
     * All six values are concatenated into the SQL as numbers, with no bound parameters. INSERT OR
     * REPLACE lets a row with a clashing key be replaced by this one.
     */
    public void inserir (Preco p){

        String sql = "INSERT OR REPLACE INTO "+NOME_TABELA+" (cod_loja, cod_tabela," +
                " cod_prod, preco1, preco2, preco3)" +
                " VALUES ("+p.getCod_loja()+","+p.getCod_tabela()+","+ p.getCod_prod()+"," +
                ""+p.getPreco1()+","+p.getPreco2()+","+p.getPreco3()+")";

        this.db.execSQL(sql);
    }

    /**
     * Changes only the three prices of the row matching store, table and product codes; the key
     * columns themselves are never altered here.
     */
    public void atualizar(Preco p){
        ContentValues cv = new ContentValues();

        cv.put("preco1", p.getPreco1());
        cv.put("preco2", p.getPreco2());
        cv.put("preco3", p.getPreco3());

        String chave[] = new String[]{""+p.getCod_loja(), ""+p.getCod_tabela(), ""+p.getCod_prod()};

        this.db.update(NOME_TABELA, cv, "cod_loja = ? AND cod_tabela = ? AND cod_prod = ?", chave);

    }

    public void deletar(Preco p){
        String chave[] = new String[]{""+p.getCod_loja(), ""+p.getCod_tabela(), ""+p.getCod_prod()};
        this.db.delete(NOME_TABELA,"cod_loja = ? AND cod_tabela = ? AND cod_prod = ?", chave);
    }

    public void limparTabela(){
        db.delete(NOME_TABELA, null, null);
    }


}
