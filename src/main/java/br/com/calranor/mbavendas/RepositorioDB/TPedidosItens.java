/*
 * Maps order line items between PedidosItens objects and the ITEMPEDIDO table through one writable
 * SQLite connection opened in the constructor and released by close. Each row is identified by
 * order, product and store codes together. Writes split the quantity into an integer column and a
 * fractional column, and listar reverses that split while joining in the product description from
 * PRODUTO.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Pedidos;
import br.com.calranor.mbavendas.Objetos.PedidosItens;

import java.util.ArrayList;
import java.util.List;

public class TPedidosItens {

    private static final String NOME_TABELA = "ITEMPEDIDO";
    private static final String NOME_TABELA_PRODUTO = "PRODUTO";

    /**
     * Opened once per instance and used by every method, so the object must not be used after
     * close.
     */
    private SQLiteDatabase db;

    public TPedidosItens(Context ctx){
        DBCore auxDb = new DBCore(ctx) ;
        db = auxDb.getWritableDatabase();
    }

    public void close(){
        if(db != null){
            db.close();
        }
    }

    /**
     * Codes, price and discount are written into the SQL text as numbers, and only the delivery
     * date goes through a bound parameter. With INSERT OR REPLACE, a row that clashes on a
     * uniqueness constraint is removed and this one takes its place.
     */
    public void inserir (PedidosItens pi){
        String sql;
        // Whole quantities go to quant_prod_int, fractional ones to quant_prod_float; the other column gets 0
        if(pi.getQuant()-Math.floor(pi.getQuant()) == 0){
            sql = "INSERT OR REPLACE INTO "+NOME_TABELA+" (cod_pedido,"+"cod_produto, cod_loja, data_entrega, valor_unit, valor_desconto," +
                    " quant_prod_int, quant_prod_float)";
        }else{
            sql = "INSERT OR REPLACE INTO "+NOME_TABELA+" (cod_pedido,"+"cod_produto, cod_loja, data_entrega, valor_unit, valor_desconto," +
                    " quant_prod_float, quant_prod_int)";
        }

        // The trailing 0 lands in whichever quantity column was listed second. For example, 2.5
        // gives quant_prod_float 2.5 and quant_prod_int 0, while 3.0 gives quant_prod_int 3.0 and
        // quant_prod_float 0.
        sql += " VALUES ("+pi.getCod_pedido()+", "+pi.getCod_produto()+", "+ pi.getCod_loja()+", " +
                "?, "+pi.getValor()+", "+pi.getDesconto()+", "+pi.getQuant()+",0); ";

        this.db.execSQL(sql, new Object[]{pi.getData_entrega()});
    }

    /**
     * Rewrites the date, quantity, price and discount of the row matching all three codes. When no
     * row matches, nothing changes and nothing is inserted.
     */
    public void atualizar(PedidosItens pi){
        ContentValues cv = new ContentValues();

        cv.put("data_entrega", pi.getData_entrega());

        // Same split as inserir, so listar can rebuild the quantity: 4.25 goes to the float
        // column, while 4.0 goes to the int column.
        if(pi.getQuant()-Math.floor(pi.getQuant()) == 0){
            cv.put("quant_prod_int", pi.getQuant());
            cv.put("quant_prod_float", 0);
        }else{
            cv.put("quant_prod_float", pi.getQuant());
            cv.put("quant_prod_int", 0);
        }
        cv.put("valor_unit", pi.getValor());
        cv.put("valor_desconto", pi.getDesconto());


        String chave[] = new String[]{""+pi.getCod_pedido(), ""+pi.getCod_produto(), ""+pi.getCod_loja()};

        this.db.update(NOME_TABELA, cv, "cod_pedido = ? AND cod_produto = ? AND cod_loja = ?", chave);

    }

    public void deletar(PedidosItens pi){
        String chave[] = new String[]{""+pi.getCod_pedido(), ""+pi.getCod_produto(), ""+pi.getCod_loja()};
        this.db.delete(NOME_TABELA,"cod_pedido = ? AND cod_produto = ? AND cod_loja = ?", chave);
    }

    public void limparTabela(){
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * Removes every item of the order, whatever its product or store.
     */
    public void deletarItensPedido(Pedidos p){
        String chave[] = new String[]{""+p.getCod_pedido()};
        db.delete(NOME_TABELA, "cod_pedido = ?", chave);
    }

    /**
     * When filtro is not null, it is pasted after WHERE as raw SQL and can refer to the aliases pi
     * and p. The LEFT JOIN keeps items whose product is absent from PRODUTO, leaving descricao
     * null for them.
     */
    public List<PedidosItens> listar(String filtro){
        List<PedidosItens> pedidosItensList = new ArrayList<PedidosItens>();
        Cursor c;

        if(filtro!=null){
            c = db.rawQuery("SELECT pi.cod_pedido, pi.cod_loja, pi.cod_produto, pi.valor_unit, pi.data_entrega, pi.quant_prod_int," +
                    " pi.quant_prod_float, pi.valor_desconto, p.descricao FROM "+NOME_TABELA+" as pi LEFT JOIN "+NOME_TABELA_PRODUTO+" as p" +
                    " ON pi.cod_produto = p.cod_prod AND pi.cod_loja = p.cod_loja WHERE "+filtro, null);
        }else{
            c = db.rawQuery("SELECT pi.cod_pedido, pi.cod_loja, pi.cod_produto, pi.valor_unit, pi.data_entrega, pi.quant_prod_int," +
                    " pi.quant_prod_float, pi.valor_desconto, p.descricao FROM "+NOME_TABELA+" as pi LEFT JOIN "+NOME_TABELA_PRODUTO+" as p" +
                    " ON pi.cod_produto = p.cod_prod AND pi.cod_loja = p.cod_loja", null);
        }

        // An empty result returns an empty list; otherwise each row becomes one PedidosItens.
        if(c.getCount() > 0){
            c.moveToFirst();

            do{
                PedidosItens pi = new PedidosItens();

                pi.setCod_pedido(c.getInt(c.getColumnIndex("cod_pedido")));
                pi.setCod_loja(c.getInt(c.getColumnIndex("cod_loja")));
                pi.setCod_produto(c.getInt(c.getColumnIndex("cod_produto")));
                pi.setDescricao(c.getString(c.getColumnIndex("descricao")));
                pi.setValor(c.getDouble(c.getColumnIndex("valor_unit")));
                pi.setData_entrega(c.getString(c.getColumnIndex("data_entrega")));

                // A positive integer column wins, otherwise the fractional column is used. A
                // quantity stored as 0 therefore reads back as 0 from quant_prod_float.
                if(c.getDouble(c.getColumnIndex("quant_prod_int")) > 0){
                    pi.setQuant(c.getDouble(c.getColumnIndex("quant_prod_int")));
                }else{
                    pi.setQuant(c.getDouble(c.getColumnIndex("quant_prod_float")));
                }

                pi.setDesconto(c.getDouble(c.getColumnIndex("valor_desconto")));
                pedidosItensList.add(pi);

            }while(c.moveToNext());
        }

        c.close();

        return pedidosItensList;
    }
}
