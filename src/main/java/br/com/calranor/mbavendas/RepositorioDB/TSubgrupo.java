/*
 * Stores subgroups in SUBGRUPO, each identified by its section, group and subgroup codes together,
 * through a writable SQLite connection held from the constructor until close. Inserts bind only
 * the description, atualizar and deletar match the full three-code key, and listar returns every
 * subgroup sorted by description.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Subgrupo;

import java.util.ArrayList;
import java.util.List;

public class TSubgrupo {

    private static final String NOME_TABELA = "SUBGRUPO";

    private SQLiteDatabase db;

    public TSubgrupo(Context ctx){
        DBCore auxDb = new DBCore(ctx) ;
        db = auxDb.getWritableDatabase();
    }

    public void close(){
        if(db != null){
            db.close();
        }
    }

    /**
     * The three codes go into the SQL text as numbers, and INSERT OR REPLACE replaces a row that
     * clashes on a uniqueness constraint.
     */
    public void inserir (Subgrupo s){
        String sql = "INSERT OR REPLACE INTO "+NOME_TABELA+" (cod_secao, cod_grupo, cod_subgrupo, descricao)" +
                "" +
                " VALUES ("+s.getCod_secao()+","+s.getCod_grupo()+","+s.getCod_subgrupo()+",?)";

        this.db.execSQL(sql, new Object[]{s.getDescricao()});
    }

    /**
     * Only the description changes. Moving a subgroup to other codes needs deletar followed by
     * inserir.
     */
    public void atualizar(Subgrupo s){
        ContentValues cv = new ContentValues();
        cv.put("descricao", s.getDescricao());

        String chave[] = new String[]{""+s.getCod_secao(), ""+s.getCod_grupo(), ""+s.getCod_subgrupo()};

        this.db.update(NOME_TABELA, cv, "cod_secao = ? AND cod_grupo = ? AND cod_subgrupo = ?", chave);
    }

    /**
     * All three codes must match, so a subgroup with the same cod_subgrupo under another group is
     * left alone.
     */
    public void deletar(Subgrupo s){
        String chave[] = new String[]{""+s.getCod_secao(), ""+s.getCod_grupo(), ""+s.getCod_subgrupo()};
        this.db.delete(NOME_TABELA,"cod_secao = ? AND cod_grupo = ? AND cod_subgrupo = ?", chave);
    }

    public void limparTabela(){
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * Ordered by description only, so subgroups of different groups are interleaved. Each object
     * keeps its three codes, letting callers tell them apart.
     */
    public List<Subgrupo> listar(){
        List<Subgrupo> subgrupos = new ArrayList<Subgrupo>();
        Cursor c;
        String sql;

        sql = "SELECT * FROM "+NOME_TABELA+" ORDER BY descricao";

        c = db.rawQuery(sql, null);

        if(c.getCount() > 0){
            c.moveToFirst();

            do{
                Subgrupo s = new Subgrupo();

                s.setCod_secao(c.getInt(c.getColumnIndex("cod_secao")));
                s.setCod_grupo(c.getInt(c.getColumnIndex("cod_grupo")));
                s.setCod_subgrupo(c.getInt(c.getColumnIndex("cod_subgrupo")));
                s.setDescricao(c.getString(c.getColumnIndex("descricao")));

                subgrupos.add(s);

            }while(c.moveToNext());
        }

        // Closed after the loop, so an empty table also releases the cursor before the empty list
        // is returned.
        c.close();

        return subgrupos;
    }

}
