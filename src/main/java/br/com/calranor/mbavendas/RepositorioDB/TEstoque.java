/*
 * Keeps the ESTOQUE table of stock quantities per store, location and product, with each row
 * identified by cod_loja, cod_local and cod_prod. Every instance opens its own writable database
 * through DBCore in the constructor and keeps it until close is called, so no method can be used
 * after close. listar returns one Estoque per location, while listarAgrupando sums the quantity
 * across locations into one Estoque per store and product.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Estoque;

import java.util.ArrayList;
import java.util.List;

public class TEstoque {

    // Atributos
    private SQLiteDatabase db;
    private static final String NOME_TABELA = "ESTOQUE";

    // Construtor
    public TEstoque(Context context) {
        DBCore auxBd = new DBCore(context);
        db = auxBd.getWritableDatabase();
    }

    public void close(){
        if (db != null){
            db.close();
        }
    }

    /**
     * The codes and the quantity are written straight into the SQL text. Under INSERT OR REPLACE,
     * if a row clashes with a uniqueness constraint of the table, SQLite deletes that row and
     * stores this one in its place.
     */
    public void inserir(Estoque obj) {
        String sql = "INSERT OR REPLACE INTO " + NOME_TABELA + " (" +
                "cod_loja, " +
                "cod_local, " +
                "cod_prod, " +
                "estoque) " +
                "VALUES (" +
                "" + obj.getCod_loja() + "," +
                "" + obj.getCod_local() + "," +
                "" + obj.getCod_prod() + "," +
                "" + obj.getEstoque() + ")";
        db.execSQL(sql);
    }

    /**
     * Changes only the quantity, and only in the row that matches all three key fields; if no row
     * matches, nothing is written.
     */
    public void atualizar(Estoque obj) {
        ContentValues novoValor = new ContentValues();
        novoValor.put("estoque", obj.getEstoque() );
        db.update(NOME_TABELA, novoValor, "cod_prod = ? AND cod_loja = ? AND cod_local = ?",
                new String[] {"" + obj.getCod_prod(), "" + obj.getCod_loja(), "" + obj.getCod_local()});
    }

    public void deletar(Estoque obj) {
        db.delete(NOME_TABELA,"cod_prod = ? AND cod_loja = ? AND cod_local = ?",
                new String[] {"" + obj.getCod_prod(), "" + obj.getCod_loja(), "" + obj.getCod_local()});
    }

    public void limparTabela() {
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * filtro is a raw SQL condition joined with AND to the store test. For example, filtro
     * "cod_prod = 10" with codLoja "1" gives WHERE cod_prod = 10 AND cod_loja=? with "1" bound to
     * the placeholder. A null filtro selects every row of the store.
     */
    public List<Estoque> listar(String filtro, String codLoja){

        List<Estoque> estoque = new ArrayList<>();
        String sql;
        if (filtro == null) {
            sql = "SELECT * FROM " + NOME_TABELA + " WHERE cod_loja=?";
        } else {
            sql = "SELECT * FROM " + NOME_TABELA + " WHERE " + filtro + " AND cod_loja=?";
        }

        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(codLoja)});

        int contador = cursor.getCount();

        // The count check keeps moveToFirst and the do-while from reading an empty cursor; when
        // there are no rows the list comes back empty.
        if (contador > 0) {
            cursor.moveToFirst();
            do {
                Estoque aux = new Estoque();

                aux.setCod_loja(cursor.getInt(cursor.getColumnIndex("cod_loja")));
                aux.setCod_local(cursor.getInt(cursor.getColumnIndex("cod_local")));
                aux.setCod_prod(cursor.getInt(cursor.getColumnIndex("cod_prod")));
                aux.setEstoque(cursor.getDouble(cursor.getColumnIndex("estoque")));

                estoque.add(aux);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return estoque;
    }

    /**
     * Here filtro must end in a comparison operator, because " ?" is appended and valor is bound
     * to it: filtro "cod_prod =" with valor "10" becomes WHERE cod_prod = ? AND cod_loja=?. As an
     * example, rows for product 10 in store 1 at location 1 (5.0) and location 2 (3.0) come back
     * as one Estoque with quantity 8.0.
     */
    public List<Estoque> listarAgrupando(String filtro, String valor, String codLoja){

        List<Estoque> estoque = new ArrayList<>();
        String sql;
        String[] argumentos;
        if (filtro == null) {
            sql = "SELECT cod_loja, cod_prod, SUM(estoque) as estoque " +
                    " FROM " + NOME_TABELA +
                    " WHERE cod_loja=?" +
                    " GROUP BY cod_loja, cod_prod";
            argumentos = new String[] {String.valueOf(codLoja)};
        } else {
            sql = "SELECT cod_loja, cod_prod, SUM(estoque) as estoque " +
                    " FROM " + NOME_TABELA +
                    " WHERE " + filtro + " ?" +
                    " AND cod_loja=?" +
                    " GROUP BY cod_loja, cod_prod";
            argumentos = new String[] {String.valueOf(valor), String.valueOf(codLoja)};
        }

        Cursor cursor = db.rawQuery(sql, argumentos);

        int contador = cursor.getCount();

        if (contador > 0) {
            cursor.moveToFirst();
            do {
                Estoque aux = new Estoque();

                // cod_local is not part of the grouped result
                aux.setCod_loja(cursor.getInt(cursor.getColumnIndex("cod_loja")));
                aux.setCod_prod(cursor.getInt(cursor.getColumnIndex("cod_prod")));
                aux.setEstoque(cursor.getDouble(cursor.getColumnIndex("estoque")));

                estoque.add(aux);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return estoque;
    }
}
