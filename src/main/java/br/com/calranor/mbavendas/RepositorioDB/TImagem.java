/*
 * Holds product images in IMAGENS, where each row carries a sequence number, the product code and
 * the image stored as text. inserir adds images one at a time, limparTabela clears them all at
 * once, and listar reads them back with the highest sequence number first. The database is opened
 * in the constructor through DBCore.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Imagem;

import java.util.ArrayList;
import java.util.List;

public class TImagem {
    // Atributos
    private SQLiteDatabase db;

    private static final String NOME_TABELA = "IMAGENS";

    // Construtor
    public TImagem(Context context) {
        DBCore auxBd = new DBCore(context);
        db = auxBd.getWritableDatabase();
    }

    /**
     * Uses a plain insert rather than INSERT OR REPLACE, so a row that breaks a uniqueness
     * constraint of the table is not stored and the existing row stays.
     */
    public void inserir(Imagem obj) {
        ContentValues cv = new ContentValues();

        cv.put("cod_sequencial", obj.getSequencial());
        cv.put("cod_produto", obj.getCod_produto());
        cv.put("imagem", obj.getImagem());

        db.insert(NOME_TABELA, null, cv);
    }

    public void limparTabela() {
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * filtro is a raw WHERE condition such as "cod_produto = 7", and null returns all images. Rows
     * come back with the highest cod_sequencial first.
     */
    public List<Imagem> listar(String filtro){

        List<Imagem> imagens = new ArrayList<>();
        Cursor cursor;

        if (filtro != null) {
            String sql = "SELECT * FROM " + NOME_TABELA + " WHERE " + filtro + " ORDER BY cod_sequencial DESC";
            cursor = db.rawQuery(sql, null);
        } else {
            String sql = "SELECT * FROM " + NOME_TABELA + " ORDER BY cod_sequencial DESC";
            cursor = db.rawQuery(sql, null);
        }

        int contador = cursor.getCount();

        if (contador > 0) {
            cursor.moveToFirst();
            do {
                Imagem aux = new Imagem();

                aux.setSequencial(cursor.getInt(cursor.getColumnIndex("cod_sequencial")));
                aux.setCod_produto(cursor.getInt(cursor.getColumnIndex("cod_produto")));
                aux.setImagem(cursor.getString(cursor.getColumnIndex("imagem")));

                imagens.add(aux);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return imagens;
    }
}
