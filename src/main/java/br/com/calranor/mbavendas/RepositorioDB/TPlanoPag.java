/*
 * Stores and reads payment plans in PLANOPAG, one row per cod_plano, through a writable SQLite
 * connection held from the constructor until close. Inserts put the numbers straight into the SQL
 * text and bind only the description. Updates and deletes match by cod_plano, and listar turns
 * each stored row into a PlanoPag.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.PlanoPag;

import java.util.ArrayList;
import java.util.List;

public class TPlanoPag {

    private static final String NOME_TABELA = "PLANOPAG";

    private SQLiteDatabase db;

    public TPlanoPag(Context ctx){
        DBCore auxDb = new DBCore(ctx) ;
        db = auxDb.getWritableDatabase();
    }

    public void close(){
        if(db != null){
            db.close();
        }
    }

    /**
     * With INSERT OR REPLACE, a row that clashes on a uniqueness constraint is dropped and this
     * plan is written in its place. The description is bound, so quotes in it need no escaping.
     */
    public void inserir(PlanoPag pp){

        String sql = "INSERT OR REPLACE INTO "+NOME_TABELA+" (cod_plano, descricao," +
                " num_parc, prazo_p_parc, prazo_e_parc)" +
                " VALUES ("+pp.getCod_plano()+",?,"+pp.getNum_parc()+","+
                 pp.getPrazo_p_parc()+","+pp.getPrazo_e_parc()+")";

        this.db.execSQL(sql, new Object[]{pp.getDescricao()});
    }

    /**
     * Only the row whose cod_plano equals the plan's code changes, and no row is created when none
     * matches.
     */
    public void atualizar(PlanoPag pp){
        ContentValues cv = new ContentValues();
        cv.put("descricao", pp.getDescricao());
        cv.put("num_parc", pp.getNum_parc());
        cv.put("prazo_p_parc", pp.getPrazo_p_parc());
        cv.put("prazo_e_parc", pp.getPrazo_e_parc());

        String chave[] = new String[]{""+pp.getCod_plano()};

        this.db.update(NOME_TABELA, cv, "cod_plano = ?", chave);

    }

    /**
     * Deletes by code alone, so the other fields of pp play no part.
     */
    public void deletar(PlanoPag pp){
        String chave[] = new String[]{""+pp.getCod_plano()};
        this.db.delete(NOME_TABELA, "cod_plano = ?", chave);
    }

    public void limparTabela(){
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * Runs SELECT * over the whole table with no WHERE or ORDER BY, so the list holds every stored
     * plan in no set order. An empty table gives an empty list, and the cursor is closed before
     * returning.
     */
    public List<PlanoPag> listar(String filtro, String[] complementos){
        List<PlanoPag> planoPagList = new ArrayList<PlanoPag>();
        Cursor c = db.rawQuery("SELECT * FROM "+NOME_TABELA, null);

        if(c.getCount() > 0){
            c.moveToFirst();

            do{
                PlanoPag pp = new PlanoPag();

                pp.setCod_plano(c.getInt(c.getColumnIndex("cod_plano")));
                pp.setDescricao(c.getString(c.getColumnIndex("descricao")));
                pp.setNum_parc(c.getInt(c.getColumnIndex("num_parc")));
                pp.setPrazo_p_parc(c.getInt(c.getColumnIndex("prazo_p_parc")));
                pp.setPrazo_e_parc(c.getInt(c.getColumnIndex("prazo_e_parc")));

                planoPagList.add(pp);

            }while(c.moveToNext());
        }

        c.close();

        return planoPagList;
    }

}
