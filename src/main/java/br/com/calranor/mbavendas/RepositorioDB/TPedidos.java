/*
 * Stores orders in PEDIDO and assembles full Pedidos objects from them. inserir and atualizar take
 * the customer's cpf_cnpj from the attached Clientes. listar works in the other direction, loading
 * each order's items through TPedidosItens and its customer through TClientes. pedidosAEnviar
 * treats situacao 0 as waiting to be sent, and enviado sets it to 1. ultimoRegistro returns the
 * highest order code, or -1 when there are none, which is the same value inserir treats as having
 * no code.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Clientes;
import br.com.calranor.mbavendas.Objetos.Pedidos;
import br.com.calranor.mbavendas.Objetos.PedidosItens;

import java.util.ArrayList;
import java.util.List;

public class TPedidos {
    // Atributos
    private SQLiteDatabase db;
    private static final String NOME_TABELA = "PEDIDO";
    private static final String NOME_TABELA_CLIENTES = "CLIENTES";

    /**
     * Kept so that listar can open the item and customer repositories with the same context.
     */
    private Context context;

    // Construtor
    public TPedidos(Context context) {
        this.context = context;
        DBCore auxBd = new DBCore(context);
        db = auxBd.getWritableDatabase();
    }

    public void close(){
        if (db != null){
            db.close();
        }
    }

    public void inserir(Pedidos obj) {
        String sql;
        // With a real code, the row is written with that cod_pedido and replaces any row it
        // clashes with. With -1, cod_pedido is left out of the column list, so its value comes
        // from the table definition.
        if (obj.getCod_pedido() != -1) {
            sql = "INSERT OR REPLACE INTO " + NOME_TABELA + " (" +
                    "cod_pedido, " +
                    "cod_pedido_sistema, " +
                    "cod_vendedor, cod_loja, cpf_cnpj, plano_pag, data_ped, " +
                    "data_envio, val_desconto, val_total, situacao, forma_pag, obs) " +
                    "VALUES (" +
                    "" + obj.getCod_pedido() + "," +
                    "" + obj.getCod_pedido_sistema() + "," +
                    "" + obj.getCod_vendedor() + "," +
                    "" + obj.getCod_loja() + "," +
                    "?," +
                    "" + obj.getPlano_pag() + "," +
                    "?," +
                    "?," +
                    "" + obj.getVal_desconto() + "," +
                    "" + obj.getVal_total() + "," +
                    "" + obj.getSituacao() + "," +
                    "" + obj.getForma_pag() + "," +
                    "?)";
        } else {
            sql = "INSERT INTO " + NOME_TABELA + " (" +
                    "cod_pedido_sistema, " +
                    "cod_vendedor, cod_loja, cpf_cnpj, plano_pag, data_ped, " +
                    "data_envio, val_desconto, val_total, situacao, forma_pag, obs) " +
                    "VALUES (" +
                    "" + obj.getCod_pedido_sistema() + "," +
                    "" + obj.getCod_vendedor() + "," +
                    "" + obj.getCod_loja() + "," +
                    "?," +
                    "" + obj.getPlano_pag() + "," +
                    "?," +
                    "?," +
                    "" + obj.getVal_desconto() + "," +
                    "" + obj.getVal_total() + "," +
                    "" + obj.getSituacao() + "," +
                    "" + obj.getForma_pag() + "," +
                    "?)";
        }
        // Both statements have four placeholders in the same order (cpf_cnpj, data_ped,
        // data_envio, obs), so one argument array serves either branch. getCliente must not return
        // null.
        db.execSQL(sql, new Object[] {String.valueOf(obj.getCliente().getCpf_cnpj()),
                String.valueOf(obj.getData_ped()), String.valueOf(obj.getData_envio()),
                String.valueOf(obj.getObs())});
    }

    /**
     * Rewrites every column except cod_pedido and cod_pedido_sistema in the row with this
     * cod_pedido.
     */
    public void atualizar(Pedidos obj) {
        ContentValues novoValor = new ContentValues();
        novoValor.put("cod_vendedor", obj.getCod_vendedor());
        novoValor.put("cod_loja", obj.getCod_loja());
        novoValor.put("cpf_cnpj", obj.getCliente().getCpf_cnpj());
        novoValor.put("plano_pag", obj.getPlano_pag());
        novoValor.put("data_ped", obj.getData_ped());
        novoValor.put("data_envio", obj.getData_envio());
        novoValor.put("val_desconto", obj.getVal_desconto());
        novoValor.put("val_total", obj.getVal_total());
        novoValor.put("situacao", obj.getSituacao());
        novoValor.put("forma_pag", obj.getForma_pag());
        novoValor.put("obs", obj.getObs());

        db.update(NOME_TABELA, novoValor, "cod_pedido = ?",
                new String[] {"" + obj.getCod_pedido()});
    }

    public void deletar(Pedidos obj) {
        db.delete(NOME_TABELA,"cod_pedido = ?",
                new String[] {"" + obj.getCod_pedido()});
    }

    public void limparTabela() {
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * filtro is a raw WHERE condition, or null for all orders, and results come back with the
     * highest code first. Each row triggers two more queries, one for its items and one for its
     * customer, so the cost grows with the number of orders.
     */
    public List<Pedidos> listar(String filtro, String[] camposRetorno) {
        List<Pedidos> pedidos = new ArrayList<>();
        TPedidosItens objPedidosItens = new TPedidosItens(context);
        TClientes objClientes = new TClientes(context);
        String sql;
        Cursor cursor;

        if (filtro != null) {
            sql = "SELECT * FROM " + NOME_TABELA + " WHERE " + filtro + " ORDER BY cod_pedido DESC";
            cursor = db.rawQuery(sql, null);
        } else {
            sql = "SELECT * FROM " + NOME_TABELA + " ORDER BY cod_pedido DESC";
            cursor = db.rawQuery(sql, null);
        }

        int contador = cursor.getCount();

        if (contador > 0) {
            cursor.moveToFirst();
            do {
                Pedidos aux = new Pedidos();

                aux.setCod_pedido(cursor.getInt(cursor.getColumnIndex("cod_pedido")));
                aux.setCod_pedido_sistema(cursor.getInt(cursor.getColumnIndex("cod_pedido_sistema")));
                aux.setCod_vendedor(cursor.getInt(cursor.getColumnIndex("cod_vendedor")));
                aux.setCod_loja(cursor.getInt(cursor.getColumnIndex("cod_loja")));
                aux.setPlano_pag(cursor.getInt(cursor.getColumnIndex("plano_pag")));
                aux.setData_ped(cursor.getString(cursor.getColumnIndex("data_ped")));
                aux.setData_envio(cursor.getString(cursor.getColumnIndex("data_envio")));
                aux.setVal_desconto(cursor.getDouble(cursor.getColumnIndex("val_desconto")));
                aux.setVal_total(cursor.getDouble(cursor.getColumnIndex("val_total")));

                // Items are matched by this order's own code; for example, order 12 loads its
                // items with the filter "cod_pedido = 12".
                List<PedidosItens> listaItens = objPedidosItens.listar("cod_pedido = " + aux.getCod_pedido());
                aux.setItens(listaItens);

                aux.setSituacao(cursor.getInt(cursor.getColumnIndex("situacao")));
                aux.setForma_pag(cursor.getInt(cursor.getColumnIndex("forma_pag")));
                aux.setObs(cursor.getString(cursor.getColumnIndex("obs")));

                // The filter ends in the operator, and the stored cpf_cnpj is passed as its
                // argument. When no customer matches, an empty Clientes is attached, so orders
                // built here always carry a customer object.
                List<Clientes> listaClientes = objClientes.listar("cpf_cnpj = ",
                        new String[]{cursor.getString(cursor.getColumnIndex("cpf_cnpj"))});

                if (listaClientes.size() > 0) {
                    aux.setCliente(listaClientes.get(0));
                } else {
                    aux.setCliente(new Clientes());
                }
                pedidos.add(aux);
            } while (cursor.moveToNext());
        }

        // The helper repositories are closed only after the loop, because every row uses them.
        cursor.close();
        objPedidosItens.close();
        objClientes.close();
        return pedidos;
    }

    /**
     * Returns true when at least one order for this customer still has situacao 0. Only the number
     * of matching rows is used, not their contents.
     */
    public boolean pedidosAEnviar(String cpf_cnpj) {
        String sql = "SELECT * FROM " + NOME_TABELA + " WHERE cpf_cnpj=? AND situacao=0";

        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(cpf_cnpj)});

        int contador = cursor.getCount();
        cursor.close();
        return (contador > 0);
    }

    /**
     * Sets cod_pedido_sistema on the order whose local cod_pedido equals numPedidoApp; both values
     * are bound as text.
     */
    public void atualizarNumPedido(String numPedidoSis, String numPedidoApp) {
        String sql = "UPDATE " + NOME_TABELA + " SET cod_pedido_sistema" + " = ?" +
                " WHERE cod_pedido = ?";

        db.execSQL(sql, new Object[] {String.valueOf(numPedidoSis), String.valueOf(numPedidoApp)});
    }

    public int ultimoRegistro() {
        String sql = "SELECT MAX(cod_pedido) as ultimo FROM " + NOME_TABELA;

        Cursor cursor = db.rawQuery(sql, null);

        int ultimo = -1;
        // MAX gives one row even on an empty table, holding NULL
        if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("ultimo"))) {
            ultimo = cursor.getInt(cursor.getColumnIndex("ultimo"));
        }
        cursor.close();
        return ultimo;
    }

    /**
     * Changes the passed object as well as the stored row. Because atualizar writes every column,
     * any other unsaved changes on pedido are stored too.
     */
    public void enviado(Pedidos pedido) {
        pedido.setSituacao(1);
        atualizar(pedido);
    }
}
