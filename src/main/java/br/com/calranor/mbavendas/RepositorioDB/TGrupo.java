/*
 * Stores product groups in GRUPO, each identified by the pair cod_secao and cod_grupo and carrying
 * a text description. The constructor opens a writable database through DBCore and close releases
 * it. Inserts replace a row on conflict, update and delete match both key fields, and listar
 * returns every group sorted by description.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Grupo;

import java.util.ArrayList;
import java.util.List;

public class TGrupo {

    // Atributos
    private SQLiteDatabase db;
    private static final String NOME_TABELA = "GRUPO";

    // Construtor
    public TGrupo(Context context) {
        DBCore auxBd = new DBCore(context);
        db = auxBd.getWritableDatabase();
    }

    public void close(){
        if (db != null){
            db.close();
        }
    }

    /**
     * The two codes are written into the SQL text, while the description is bound as a parameter,
     * so quotes inside it need no escaping.
     */
    public void inserir(Grupo obj) {
        String sql = "INSERT OR REPLACE INTO " + NOME_TABELA + " (" +
                "cod_secao, " +
                "cod_grupo, " +
                "descricao) " +
                "VALUES (" +
                "" + obj.getCod_secao() + "," +
                "" + obj.getCod_grupo() + "," +
                "?)";
        db.execSQL(sql, new Object[] {String.valueOf(obj.getDescricao())});
    }

    public void atualizar(Grupo obj) {
        ContentValues novoValor = new ContentValues();
        novoValor.put("descricao", obj.getDescricao() );
        db.update(NOME_TABELA, novoValor, "cod_secao = ? AND cod_grupo = ?",
                new String[] {"" + obj.getCod_secao(), "" + obj.getCod_grupo()});
    }

    public void deletar(Grupo obj) {
        db.delete(NOME_TABELA,"cod_secao = ? AND cod_grupo = ?",
                new String[] {"" + obj.getCod_secao(), "" + obj.getCod_grupo()});
    }

    public void limparTabela() {
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * Reads all groups in alphabetical order of descricao, with no filter; an empty table gives an
     * empty list.
     */
    public List<Grupo> listar(){

        List<Grupo> grupo = new ArrayList<>();
        String sql = "SELECT * FROM " + NOME_TABELA + " ORDER BY descricao";

        Cursor cursor = db.rawQuery(sql, null);

        int contador = cursor.getCount();

        if (contador > 0) {
            cursor.moveToFirst();
            do {
                Grupo aux = new Grupo();

                aux.setCod_secao(cursor.getInt(cursor.getColumnIndex("cod_secao")));
                aux.setCod_grupo(cursor.getInt(cursor.getColumnIndex("cod_grupo")));
                aux.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));

                grupo.add(aux);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return grupo;
    }
}
