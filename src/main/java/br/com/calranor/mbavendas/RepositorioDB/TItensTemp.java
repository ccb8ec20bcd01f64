/*
 * Keeps the items of the order being built in ITEM_TEMP, keyed by product and store. Both inserir
 * and atualizar split a quantity across two columns: a whole number goes to quant_prod_int, a
 * fraction goes to quant_prod_float, and the other column is set to 0. listar reverses this by
 * taking quant_prod_int when it is positive and quant_prod_float otherwise. It also drops items
 * whose quantity is not above zero, so storing quantity 0 hides an item from the list.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.PedidosItens;

import java.util.ArrayList;
import java.util.List;

public class TItensTemp {
    // Atributos
    private SQLiteDatabase db;
    private static final String NOME_TABELA = "ITEM_TEMP";

    // Construtor
    public TItensTemp(Context context) {
        //inicializa a classe DBCore e cria ou abre o banco de dados
        DBCore auxBd = new DBCore(context);
        db = auxBd.getWritableDatabase();
    }

    public void inserir(PedidosItens obj) {
        String sql = "INSERT OR REPLACE INTO " + NOME_TABELA + " (";

        // The column order flips so that the same VALUES list lands in the right columns. For 3.0,
        // floor is 3 and the difference is 0, so quant_prod_int gets 3.0 and quant_prod_float gets
        // 0. For 2.5 the difference is 0.5, so quant_prod_float gets 2.5 and quant_prod_int gets
        // 0.
        if (obj.getQuant() - Math.floor(obj.getQuant()) == 0) {
            sql += "cod_produto, cod_loja, descricao, data_entrega, valor_unit, valor_desconto, " +
                    " quant_prod_int, quant_prod_float)";
        } else {
            sql += "cod_produto, cod_loja, descricao, data_entrega, valor_unit, valor_desconto, " +
                    " quant_prod_float, quant_prod_int)";
        }

        sql += " VALUES (" +
                "" + obj.getCod_produto() + ", " +
                "" + obj.getCod_loja() + ", " +
                "?, " +
                "?, " +
                "" + obj.getValor() + ", " +
                "" + obj.getDesconto() + ", " +
                "" + obj.getQuant() + ",0); ";

        // The two bound values fill the placeholders in order: the description first, then the
        // delivery date.
        db.execSQL(sql, new Object[] {String.valueOf(obj.getDescricao()), String.valueOf(obj.getData_entrega())});
    }

    public void atualizar(PedidosItens obj) {
        ContentValues novoValor = new ContentValues();
        novoValor.put("descricao", obj.getDescricao()); //These Fields should be your String values of actual column names
        novoValor.put("data_entrega", obj.getData_entrega());
        novoValor.put("valor_unit", obj.getValor());
        novoValor.put("valor_desconto", obj.getDesconto());

        // Applies the same whole-versus-fraction split as inserir to the row with this product and
        // store.
        if (obj.getQuant() - Math.floor(obj.getQuant()) == 0) {
            novoValor.put("quant_prod_int", obj.getQuant());
            novoValor.put("quant_prod_float", 0);
        } else {
            novoValor.put("quant_prod_float", obj.getQuant());
            novoValor.put("quant_prod_int", 0);
        }

        db.update(NOME_TABELA, novoValor, "cod_produto = ? AND cod_loja = ?",
                new String[] {"" + obj.getCod_produto(), "" + obj.getCod_loja()});
    }

    public void deletar(PedidosItens obj) {
        db.delete(NOME_TABELA,
                "cod_produto = ? AND cod_loja = ?",
                new String[] {"" + obj.getCod_produto(), "" + obj.getCod_loja()});
    }

    public List<PedidosItens> listar(String filtro, String[] camposRetorno) {

        List<PedidosItens> pedidosItens = new ArrayList<>();
        String[] todosCampos = new String[] {
                "cod_produto", "cod_loja", "descricao", "data_entrega", "valor_unit", "valor_desconto",
                "quant_prod_int", "quant_prod_float"
        };

        // Reads every row of the table with a fixed column list and no WHERE clause.
        Cursor cursor = db.query(NOME_TABELA, todosCampos, null, null, null, null, null);

        int contador = cursor.getCount();

        if (contador > 0) {
            cursor.moveToFirst();
            do {
                PedidosItens aux = new PedidosItens();

                aux.setCod_produto(cursor.getInt(cursor.getColumnIndex("cod_produto")));
                aux.setCod_loja(cursor.getInt(cursor.getColumnIndex("cod_loja")));
                aux.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
                aux.setValor(cursor.getDouble(cursor.getColumnIndex("valor_unit")));
                aux.setDesconto(cursor.getDouble(cursor.getColumnIndex("valor_desconto")));
                aux.setData_entrega(cursor.getString(cursor.getColumnIndex("data_entrega")));

                // For a quantity of 0.5, quant_prod_int holds 0, so the float column supplies 0.5.
                if (cursor.getDouble(cursor.getColumnIndex("quant_prod_int")) > 0) {
                    aux.setQuant(cursor.getDouble(cursor.getColumnIndex("quant_prod_int")));
                } else {
                    aux.setQuant(cursor.getDouble(cursor.getColumnIndex("quant_prod_float")));
                }

                if (aux.getQuant() > 0) {
                    pedidosItens.add(aux);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pedidosItens;
    }

    public void limparTabela() {
        db.delete(NOME_TABELA, null, null);
    }
}
