/*
 * Keeps the app settings as a row of the local CONF SQLite table. inserir calls deletar first, so
 * right after it the table holds exactly the row it wrote. atualizar, atualizarChave and
 * atualizarSyncAviso run updates with no where clause, so they change every row and write nothing
 * when the table is empty. buscar copies the first row into a Configuracao or returns null when
 * there is none. The writable database is opened in the constructor and held until close.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Configuracao;

public class TConfiguracao  {

    private static final String NOME_TABELA = "CONF";
    private SQLiteDatabase db;

    public TConfiguracao(Context context){
        DBCore dbCore = new DBCore(context);
        db = dbCore.getWritableDatabase();
    }

    public void close(){
        if(db != null){
            db.close();
        }
    }

    /**
     * data_atual and key_val are not in this insert, so they stay unset until atualizarChave
     * writes them.
     */
    public void inserir(Configuracao cfg){
        deletar();

        ContentValues values = new ContentValues();

        values.put("nome_banco", cfg.getDbName());
        values.put("cod_emp", cfg.getCod_emp());
        values.put("url", cfg.getUrl());
        values.put("user", cfg.getDbUser());
        values.put("senha", cfg.getDbPass());
        values.put("loja", cfg.getLoja());
        values.put("desconto_max", cfg.getDescontoMax());
        values.put("estoque_negativo", cfg.getEstoqueNegativo());
        values.put("exibir_estoque", cfg.getExibirEstoque());
        values.put("exibir_p1", cfg.getPreco01());
        values.put("exibir_p2", cfg.getPreco02());
        values.put("exibir_p3", cfg.getPreco03());
        values.put("sync_txt", cfg.getSync_txt());
        values.put("tipo_desconto", cfg.getTipo_desconto());
        values.put("descontoPedido_item", cfg.getDescontoPedido_item());
        values.put("arredondamento", cfg.getArredondamento());
        values.put("ultima_sync_aviso", cfg.getUltima_sync_aviso());
        values.put("razao_social", cfg.getRazao_social());
        values.put("show_client", cfg.getShow_client());

        db.insert(NOME_TABELA, null, values);
    }

    //ATUALIZA TODOS OS DADOS.
    public void atualizar(Configuracao cfg){
        // Writes the same 19 columns as inserir and leaves data_atual and key_val as stored;
        // unlike inserir, it adds no row when the table is empty.
        ContentValues values = new ContentValues();

        values.put("nome_banco", cfg.getDbName());
        values.put("cod_emp", cfg.getCod_emp());
        values.put("url", cfg.getUrl());
        values.put("user", cfg.getDbUser());
        values.put("senha", cfg.getDbPass());
        values.put("loja", cfg.getLoja());
        values.put("desconto_max", cfg.getDescontoMax());
        values.put("estoque_negativo", cfg.getEstoqueNegativo());
        values.put("exibir_estoque", cfg.getExibirEstoque());
        values.put("exibir_p1", cfg.getPreco01());
        values.put("exibir_p2", cfg.getPreco02());
        values.put("exibir_p3", cfg.getPreco03());
        values.put("sync_txt", cfg.getSync_txt());
        values.put("tipo_desconto", cfg.getTipo_desconto());
        values.put("descontoPedido_item", cfg.getDescontoPedido_item());
        values.put("arredondamento", cfg.getArredondamento());
        values.put("ultima_sync_aviso", cfg.getUltima_sync_aviso());
        values.put("razao_social", cfg.getRazao_social());
        values.put("show_client", cfg.getShow_client());

        db.update(NOME_TABELA, values, null, null);
    }

    /**
     * Changes only data_atual and key_val, leaving the other columns as they are.
     */
    public void atualizarChave(String dtAtual, String chaveVal){
        ContentValues values = new ContentValues();

        values.put("data_atual", dtAtual);
        values.put("key_val", chaveVal );

        db.update(NOME_TABELA, values, null, null);
    }

    /**
     * Changes only ultima_sync_aviso on every row.
     */
    public void atualizarSyncAviso(String dtSyncAviso){
        ContentValues values = new ContentValues();

        values.put("ultima_sync_aviso", dtSyncAviso );

        db.update(NOME_TABELA, values, null, null);
    }

    /**
     * A null where clause removes all rows; inserir depends on this to keep a single row.
     */
    public void deletar() {
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * The SELECT has no ORDER BY, so with several rows which one is read is not fixed by the
     * query. Callers must handle null, returned when the table is empty.
     */
    public Configuracao buscar(){
        // Built before the count check and simply dropped on the empty branch.
        Configuracao cfg = new Configuracao();
        Cursor cursor = db.rawQuery("SELECT * FROM " + NOME_TABELA, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            cfg.setDbName(cursor.getString(cursor.getColumnIndex("nome_banco")));
            cfg.setCod_emp(cursor.getString(cursor.getColumnIndex("cod_emp")));
            cfg.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            cfg.setDbUser(cursor.getString(cursor.getColumnIndex("user")));
            cfg.setDbPass(cursor.getString(cursor.getColumnIndex("senha")));
            cfg.setLoja(cursor.getString(cursor.getColumnIndex("loja")));
            // desconto_max is read as double; the display and stock flags, sync_txt,
            // arredondamento and show_client are read as int.
            cfg.setDescontoMax(cursor.getDouble(cursor.getColumnIndex("desconto_max")));
            cfg.setEstoqueNegativo(cursor.getInt(cursor.getColumnIndex("estoque_negativo")));
            cfg.setExibirEstoque(cursor.getInt(cursor.getColumnIndex("exibir_estoque")));
            cfg.setPreco01(cursor.getInt(cursor.getColumnIndex("exibir_p1")));
            cfg.setPreco02(cursor.getInt(cursor.getColumnIndex("exibir_p2")));
            cfg.setPreco03(cursor.getInt(cursor.getColumnIndex("exibir_p3")));
            cfg.setSync_txt(cursor.getInt(cursor.getColumnIndex("sync_txt")));
            cfg.setData_atual(cursor.getString(cursor.getColumnIndex("data_atual")));
            cfg.setKey_val(cursor.getString(cursor.getColumnIndex("key_val")));
            cfg.setTipo_desconto(cursor.getString(cursor.getColumnIndex("tipo_desconto")));
            cfg.setDescontoPedido_item(cursor.getString(cursor.getColumnIndex("descontoPedido_item")));
            cfg.setArredondamento(cursor.getInt(cursor.getColumnIndex("arredondamento")));
            cfg.setUltima_sync_aviso(cursor.getString(cursor.getColumnIndex("ultima_sync_aviso")));
            cfg.setRazao_social(cursor.getString(cursor.getColumnIndex("razao_social")));
            cfg.setShow_client(cursor.getInt(cursor.getColumnIndex("show_client")));

            // The cursor is closed on both branches before returning.
            cursor.close();
            return cfg;
        } else {
            cursor.close();
            return null;
        }
    }
}
