/*
 * Manages the PRODUTO table and builds the product listing, joining each product to its summed
 * stock, its section, group and subgroup names, and its prices for the same store. Writes go
 * through one writable connection opened in the constructor and kept until close. listar always
 * restricts to one store, can add a caller filter, can keep only products with stock, and orders
 * by description.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Produtos;

import java.util.ArrayList;
import java.util.List;

public class TProdutos {

    /**
     * Names of the tables read by listar's joins; only PRODUTO is written by this class.
     */
    private static final String NOME_TABELA_GRUPO = "GRUPO";
    private static final String NOME_TABELA_SUBGRUPO = "SUBGRUPO";
    private static final String NOME_TABELA_SECAO = "SECAO";
    private static final String NOME_TABELA_PRODUTO = "PRODUTO";
    private static final String NOME_TABELA_ESTOQUE = "ESTOQUE";
    private static final String NOME_TABELA_PRECO = "PRECO";

    private SQLiteDatabase db;

    public TProdutos(Context ctx){
        DBCore auxDb = new DBCore(ctx) ;
        db = auxDb.getWritableDatabase();
    }

    public void close(){
        if(db != null){
            db.close();
        }
    }

    /**
     * Numeric fields go into the SQL text, while description, unit and the three category codes
     * are bound. The codes are bound as strings via String.valueOf, so how SQLite stores them
     * depends on the columns' declared types.
     */
    public void inserir (Produtos p){

        String sql = "INSERT OR REPLACE INTO "+NOME_TABELA_PRODUTO+" (cod_prod,cod_loja,descricao,unid_med," +
                "cod_secao,cod_grupo,cod_subgrupo,item_embalagem,desc1,desc2,desc3)" +
                " VALUES ("+p.getCod_produto()+","+p.getCod_loja()+",?,?," +
                "?,?,?,"+p.getItem_embalagem()+"," +
                p.getDesc1()+","+p.getDesc2()+","+p.getDesc3()+")";

        this.db.execSQL(sql, new Object[]{p.getDescricao(), p.getUnid_medida(),
                String.valueOf(p.getCodSecao()), String.valueOf(p.getCodGrupo()), String.valueOf(p.getCodSubgrupo())});
    }

    /**
     * Rewrites every non-key column of the product matching both cod_prod and cod_loja.
     */
    public void atualizar(Produtos p){
        ContentValues cv = new ContentValues();

        cv.put("descricao", p.getDescricao());
        cv.put("unid_med", p.getUnid_medida());
        cv.put("cod_secao", p.getCodSecao());
        cv.put("cod_grupo", p.getCodGrupo());
        cv.put("cod_subgrupo", p.getCodSubgrupo());
        cv.put("item_embalagem", p.getItem_embalagem());
        cv.put("desc1", p.getDesc1());
        cv.put("desc2", p.getDesc2());
        cv.put("desc3", p.getDesc3());

        String chave[] = new String[]{""+p.getCod_produto(), ""+p.getCod_loja()};

        this.db.update(NOME_TABELA_PRODUTO, cv, "cod_prod = ? AND cod_loja = ?", chave);

    }

    public void deletar(Produtos p){
        String chave[] = new String[]{""+p.getCod_produto(), ""+p.getCod_loja()};
        this.db.delete(NOME_TABELA_PRODUTO,"cod_prod = ? AND cod_loja = ?", chave);
    }

    public void limparTabela(){
        db.delete(NOME_TABELA_PRODUTO, null, null);
    }

    /**
     * filtro must be an SQL fragment that ends where a value is expected, such as a column and an
     * operator, because " ?" is appended after it and bound to complementos[0]. In that case
     * complementos must hold at least one element. codLoja is bound to P.cod_loja.
     */
    public List<Produtos> listar(String filtro, String[] complementos, String codLoja, int somenteComEstoque){
        List<Produtos> produtosList = new ArrayList<Produtos>();
        Cursor c;
        String sql;

        if(filtro!=null){

            // ESTOQUE rows are summed per store and product before the join, so several stock rows
            // yield one product row carrying their total. Groups and subgroups are matched on the
            // full chain of parent codes. PRECO is joined on store and product only, so a product
            // priced in several price tables appears once per table.
            sql = "SELECT P.cod_prod, P.descricao, P.cod_loja, P.desc1, P.desc2, P.desc3, P.unid_med, P.item_embalagem, P.cod_secao," +
                    " P.cod_grupo, P.cod_subgrupo, PRE.preco1, PRE.preco2, PRE.preco3, E.estoque, G.descricao as grupo, S.descricao as secao, SUB.descricao as subgrupo"+
                    " FROM "+NOME_TABELA_PRODUTO+" as P"+
                    " LEFT JOIN (SELECT cod_loja, cod_prod, SUM(estoque) as estoque  FROM "+NOME_TABELA_ESTOQUE+" GROUP BY cod_loja, cod_prod)"+
                    " as E ON P.cod_loja = E.cod_loja AND P.cod_prod = E.cod_prod"+
                    " LEFT JOIN "+NOME_TABELA_SECAO+" as S ON P.cod_secao = S.cod_secao"+
                    " LEFT JOIN "+NOME_TABELA_GRUPO+" as G ON P.cod_secao = G.cod_secao AND P.cod_grupo = G.cod_grupo"+
                    " LEFT JOIN "+NOME_TABELA_SUBGRUPO+" as SUB ON P.cod_secao = SUB.cod_secao AND P.cod_grupo = SUB.cod_grupo AND P.cod_subgrupo = SUB.cod_subgrupo"+
                    " LEFT JOIN "+NOME_TABELA_PRECO+" as PRE ON P.cod_loja = PRE.cod_loja AND P.cod_prod= PRE.cod_prod"+
                    " WHERE P.cod_loja = ?" +
                    " AND "+filtro+" ?";


        }else{

            sql = "SELECT P.cod_prod, P.descricao, P.cod_loja, P.desc1, P.desc2, P.desc3, P.unid_med, P.item_embalagem, P.cod_secao," +
                    " P.cod_grupo, P.cod_subgrupo, PRE.preco1, PRE.preco2, PRE.preco3, E.estoque, G.descricao as grupo, S.descricao as secao, SUB.descricao as subgrupo"+
                    " FROM "+NOME_TABELA_PRODUTO+" as P"+
                    " LEFT JOIN (SELECT cod_loja, cod_prod, SUM(estoque) as estoque  FROM "+NOME_TABELA_ESTOQUE+" GROUP BY cod_loja, cod_prod)"+
                    " as E ON P.cod_loja = E.cod_loja AND P.cod_prod = E.cod_prod"+
                    " LEFT JOIN "+NOME_TABELA_SECAO+" as S ON P.cod_secao = S.cod_secao"+
                    " LEFT JOIN "+NOME_TABELA_GRUPO+" as G ON P.cod_secao = G.cod_secao AND P.cod_grupo = G.cod_grupo"+
                    " LEFT JOIN "+NOME_TABELA_SUBGRUPO+" as SUB ON P.cod_secao = SUB.cod_secao AND P.cod_grupo = SUB.cod_grupo AND P.cod_subgrupo = SUB.cod_subgrupo"+
                    " LEFT JOIN "+NOME_TABELA_PRECO+" as PRE ON P.cod_loja = PRE.cod_loja AND P.cod_prod= PRE.cod_prod"+
                    " WHERE P.cod_loja = ?";

        }

        // A product with no ESTOQUE rows gets a null sum, which fails estoque > 0, so it is
        // dropped along with products whose total is zero or negative. For example, stock rows of
        // 3 and -1 sum to 2, and that product stays.
        if(somenteComEstoque == 1){
            sql = sql + " AND E.estoque > 0 ORDER BY P.descricao";
        }else{
            sql = sql + " ORDER BY P.descricao";
        }

        // Arguments follow the placeholder order: the store code first, then complementos[0] for
        // the filter's trailing placeholder.
        c = db.rawQuery(sql, filtro != null ? new String[]{String.valueOf(codLoja), complementos[0]} : new String[]{String.valueOf(codLoja)});

        if(c.getCount() > 0){
            c.moveToFirst();

            do{
                Produtos p = new Produtos();

                p.setCod_produto(c.getInt(c.getColumnIndex("cod_prod")));
                p.setCod_loja(c.getInt(c.getColumnIndex("cod_loja")));
                // Only P.descricao keeps the name descricao; the section, group and subgroup
                // descriptions arrive under the aliases secao, grupo and subgrupo.
                p.setDescricao(c.getString(c.getColumnIndex("descricao")));
                p.setUnid_medida(c.getString(c.getColumnIndex("unid_med")));
                p.setItem_embalagem(c.getDouble(c.getColumnIndex("item_embalagem")));
                p.setEstoque(c.getDouble(c.getColumnIndex("estoque")));
                p.setSecao(c.getString(c.getColumnIndex("secao")));
                p.setGrupo(c.getString(c.getColumnIndex("grupo")));
                p.setSubgrupo(c.getString(c.getColumnIndex("subgrupo")));
                p.setPreco1(c.getDouble(c.getColumnIndex("preco1")));
                p.setPreco2(c.getDouble(c.getColumnIndex("preco2")));
                p.setPreco3(c.getDouble(c.getColumnIndex("preco3")));
                p.setDesc1(c.getDouble(c.getColumnIndex("desc1")));
                p.setDesc2(c.getDouble(c.getColumnIndex("desc2")));
                p.setDesc3(c.getDouble(c.getColumnIndex("desc3")));

                produtosList.add(p);

            }while(c.moveToNext());
        }

        c.close();

        return produtosList;
    }
}
