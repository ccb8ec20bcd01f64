/*
 * Maps rows of the TITULOS table to and from Titulos objects through one writable SQLite handle,
 * which the constructor opens and which stays open until close(). Writes go through inserir as an
 * upsert, and through atualizar and deletar, both keyed on cod_loja, cpf_cnpj and num_titulo.
 * listar reads one store's rows with an optional extra filter, and titulosAtrazados reports
 * whether a customer has any overdue row.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Titulos;

import java.util.ArrayList;
import java.util.List;

// Titulos(cod_loja,cpf_cnpj,num_titulo,data_venc,valor,dias_atraso)
public class TTitulos {

    private static final String NOME_TABELA = "TITULOS";
    /**
     * Every method uses this handle, so close() must be the last call made on an instance.
     */
    private SQLiteDatabase db;

    public TTitulos(Context ctx) {
        DBCore auxBd = new DBCore(ctx);
        db = auxBd.getWritableDatabase();
    }

    public void close() {

        if (db != null) {
            db.close();
        }
    }

    public void inserir(Titulos objTitulos) {

        String colunas = "cod_loja, cpf_cnpj, num_titulo, data_venc, valor, dias_atraso";
        Object[] valores = new Object[]{objTitulos.getCod_loja(), objTitulos.getCpf_cnpj(),
                objTitulos.getNum_titulo(), objTitulos.getData_venc(),
                objTitulos.getValor(), objTitulos.getDias_atraso()};
        // INSERT OR REPLACE makes this an upsert: a row that clashes with an existing one on a
        // unique constraint replaces it instead of raising an error.
        db.execSQL("INSERT OR REPLACE INTO " + NOME_TABELA + " (" + colunas + ") VALUES (?,?,?,?,?,?)",
                valores);
    }

    public void atualizar(Titulos objTitulos) {

        ContentValues ctv = new ContentValues();
        ctv.put("data_venc", objTitulos.getData_venc());
        ctv.put("valor", objTitulos.getValor());
        ctv.put("dias_atraso", objTitulos.getDias_atraso());

        String clause = "cod_loja = ? AND cpf_cnpj = ? AND num_titulo = ?";
        // The three key values become strings through + "" because update() binds only String
        // arguments.
        String args[] = new String[]{objTitulos.getCod_loja() + "", objTitulos.getCpf_cnpj() + "",
                objTitulos.getNum_titulo() + ""};

        // Only the due date, amount and days-late columns change; a key with no matching row
        // updates nothing and raises no error.
        db.update(NOME_TABELA, ctv, clause, args); // retorna o numero de linhas afetadas,(1)ok
    }

    public void deletar(Titulos objTitulos) {

        String clause = "cod_loja = ? AND cpf_cnpj = ? AND num_titulo = ?";
        String args[] = new String[]{objTitulos.getCod_loja() + "", objTitulos.getCpf_cnpj() + "",
                objTitulos.getNum_titulo() + ""};
        db.delete(NOME_TABELA, clause, args);
    }

    public void limparTabela() {

        // A null WHERE clause deletes every row, leaving the table empty but in place.
        db.delete(NOME_TABELA, null, null);
    }

    // campo traz a coluna e o operador de comparação, ex.: "cpf_cnpj ="
    public List<Titulos> listar(String campo, String[] valor, String cod_loja) {
        List<Titulos> lista = new ArrayList<>();
        String sql;
        String[] args;
        Cursor cursor;

        if (campo != null) {
            // The caller's column and operator are pasted into the SQL text and only valor[0] is
            // bound, so valor must hold at least one element when campo is given; e.g. campo
            // "cpf_cnpj =", valor {"123"}, cod_loja "5" gives WHERE cod_loja = ? AND cpf_cnpj = ?
            // with args {"5", "123"}.
            sql = "SELECT * FROM TITULOS WHERE cod_loja = ? AND " + campo + " ?";
            args = new String[]{String.valueOf(cod_loja), String.valueOf(valor[0])};
        } else {
            sql = "SELECT * FROM TITULOS WHERE cod_loja = ?";
            args = new String[]{String.valueOf(cod_loja)};
        }

        cursor = db.rawQuery(sql, args);

        // getCount() guards the do-while, which reads the current row before it moves on; with no
        // rows the list comes back empty.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Titulos objTitulos = new Titulos();
                objTitulos.setCpf_cnpj(cursor.getString(cursor.getColumnIndex("cpf_cnpj")));
                objTitulos.setNum_titulo(cursor.getString(cursor.getColumnIndex("num_titulo")));
                objTitulos.setData_venc(cursor.getString(cursor.getColumnIndex("data_venc")));
                objTitulos.setValor(cursor.getDouble(cursor.getColumnIndex("valor")));
                objTitulos.setDias_atraso(cursor.getInt(cursor.getColumnIndex("dias_atraso")));
                objTitulos.setCod_loja(cursor.getInt(cursor.getColumnIndex("cod_loja")));

                lista.add(objTitulos);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    public boolean titulosAtrazados(String cpf_cnpj) {

        // There is no cod_loja filter here, so an overdue title in any store makes the result
        // true.
        String sql = "SELECT * FROM TITULOS WHERE cpf_cnpj = ? AND dias_atraso > 0";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(cpf_cnpj)});
        boolean atrasado = cursor.getCount()>0;
        cursor.close();
        return atrasado;
    }


}//FIM_DA_CLASSE
