/*
 * Stores Aviso objects in the local AVISOS SQLite table and reads them back. The constructor opens
 * a writable database through DBCore and keeps it in db, which every method then uses. inserir
 * writes four fields per row, limparTabela empties the table, and listar turns rows into Aviso
 * objects, ordered by data in a direction that depends on whether a filter is given.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Aviso;

import java.util.ArrayList;
import java.util.List;

public class TAvisos {

    private static final String NOME_TABELA = "AVISOS";
    private SQLiteDatabase db;

    public TAvisos(Context context){
            DBCore dbCore = new DBCore(context);
            db = dbCore.getWritableDatabase();
    }

    /**
     * Only remetente, data, assunto and mensagem are written, and the row id returned by insert is
     * not used.
     */
    public void inserir(Aviso avisos){
        ContentValues values = new ContentValues();

        values.put("remetente", avisos.getRemetente());
        values.put("data", avisos.getData());
        values.put("assunto", avisos.getAssunto());
        values.put("mensagem", avisos.getMensagem());

        db.insert(NOME_TABELA, null, values);
    }

    public void limparTabela(){
        // A null where clause removes every row.
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * condicao is SQL text placed verbatim after WHERE; with it rows come by data descending,
     * without it by data ascending.
     */
    public List<Aviso> listar(String condicao){
        List<Aviso> avisos = new ArrayList<Aviso>();
        Cursor cursor;

        if(condicao != null)
            cursor = db.rawQuery("SELECT * FROM " + NOME_TABELA + " WHERE " + condicao + " ORDER BY data DESC" , null);
        else
            cursor = db.rawQuery("SELECT * FROM " + NOME_TABELA + " ORDER BY data ASC", null);

        // The count check stops moveToFirst and the do-while from reading an empty cursor; no rows
        // gives an empty list.
        if(cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {
                Aviso aviso = new Aviso();

                aviso.setRemetente(cursor.getString(cursor.getColumnIndex("remetente")));
                aviso.setData(cursor.getString(cursor.getColumnIndex("data")));
                aviso.setAssunto(cursor.getString(cursor.getColumnIndex("assunto")));
                aviso.setMensagem(cursor.getString(cursor.getColumnIndex("mensagem")));

                avisos.add(aviso);

            } while (cursor.moveToNext());
        }
        // Closed after the loop, once every row has been copied into the list.
        cursor.close();
        return avisos;
    }
}
