/*
 * Defines the app's local SQLite schema through SQLiteOpenHelper, which opens the file only when
 * first needed. If the file does not exist yet, onCreate builds every table in one pass. If its
 * stored version is below VERSAO_DB, onUpgrade adds the IMAGENS table and the CONF.show_client
 * column instead.
 */
package br.com.calranor.mbavendas.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBCore extends SQLiteOpenHelper{
    /**
     * Name of the database file; changing it makes the helper create a new, empty database instead
     * of migrating the old one.
     */
    private static final String NOME_DB = "MBADBA";
    /**
     * Schema version stored inside the file. Raising it makes existing installs run onUpgrade;
     * lowering it reaches the default onDowngrade, which throws.
     */
    private static final int VERSAO_DB = 14;

    public DBCore(Context context){
        super(context, NOME_DB, null, VERSAO_DB);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE USUARIOS(cod_usuario integer primary key, nome text not null, login text not null, senha text," +
                "logado integer,tipo text);");
        // CONF has no primary key, and most of its columns are NOT NULL with no default, so every
        // insert must supply loja, desconto_max, estoque_negativo, exibir_p1 to exibir_p3,
        // sync_txt and show_client.
        db.execSQL("CREATE TABLE CONF (nome_banco text, cod_emp text not null, url text, user text, senha text, loja int not null," +
                "desconto_max REAL not null,estoque_negativo INT not null,exibir_estoque INT,exibir_p1 INT not null,exibir_p2 INT not null,exibir_p3 INT not null," +
                "sync_txt INT not null,data_atual text,key_val text,tipo_desconto text,descontoPedido_item text,arredondamento int default 0," +
                "ultima_sync_aviso text,razao_social text,show_client INT not null);");
        db.execSQL("CREATE TABLE CLIENTES (cod_cli INTEGER PRIMARY KEY  NOT NULL, cpf_cnpj TEXT, razao TEXT, tipo_pessoa TEXT, tipo_preco TEXT, data_cad TEXT," +
                " endereco TEXT, bairro TEXT, cep TEXT, fone TEXT, cidade TEXT, estado TEXT, cod_semana TEXT, situacao TEXT, fantasia TEXT, ponto_ref TEXT," +
                " contato TEXT, fone_contato TEXT, zona INTEGER, limite_cred REAL, cod_vend INTEGER, cod_tab_cli INTEGER,data_nasc TEXT,obs TEXT)");
        db.execSQL("CREATE TABLE LOJA (cod_loja INTEGER PRIMARY KEY  NOT NULL , descricao TEXT NOT NULL )");
        db.execSQL("CREATE TABLE LOCAL (cod_loja INTEGER NOT NULL , cod_local INTEGER NOT NULL , descricao TEXT,PRIMARY KEY (cod_loja, cod_local))");
        // TITULOS, like AVISOS and IMAGENS below, has no primary key, so identical rows can be
        // stored more than once.
        db.execSQL("CREATE TABLE TITULOS (cod_loja INTEGER NOT NULL , cpf_cnpj TEXT, num_titulo TEXT, data_venc TEXT NOT NULL , valor REAL NOT NULL , dias_atraso INTEGER)");
        db.execSQL("CREATE  TABLE SECAO (cod_secao INTEGER PRIMARY KEY  NOT NULL , descricao TEXT NOT NULL )");
        db.execSQL("CREATE  TABLE GRUPO (cod_secao INTEGER NOT NULL , cod_grupo INTEGER NOT NULL , descricao TEXT NOT NULL,PRIMARY KEY(cod_secao, cod_grupo))");
        db.execSQL("CREATE  TABLE SUBGRUPO (cod_secao INTEGER NOT NULL , cod_grupo INTEGER NOT NULL , cod_subgrupo INTEGER NOT NULL , descricao TEXT NOT NULL," +
                "PRIMARY KEY(cod_secao,cod_grupo,cod_subgrupo))");
        db.execSQL("CREATE  TABLE PRODUTO (cod_loja INTEGER NOT NULL , cod_prod INTEGER NOT NULL , descricao TEXT NOT NULL , unid_med TEXT, cod_secao INTEGER, " +
                "cod_grupo INTEGER, cod_subgrupo INTEGER, desc1 REAL, desc2 REAL, desc3 REAL, item_embalagem REAL, PRIMARY KEY (cod_loja, cod_prod))");
        // Stock is kept per store, location and product, so one product can have several stock
        // rows within a store.
        db.execSQL("CREATE  TABLE ESTOQUE (cod_loja INTEGER NOT NULL , cod_local INTEGER NOT NULL , cod_prod INTEGER NOT NULL , estoque REAL, PRIMARY KEY (cod_loja, cod_local, cod_prod))");
        // Prices are keyed only by store and product, so cod_tabela cannot add a second price row
        // for the same product.
        db.execSQL("CREATE  TABLE PRECO (cod_loja INTEGER NOT NULL , cod_prod INTEGER NOT NULL , cod_tabela INTEGER, preco1 REAL NOT NULL , preco2 REAL, preco3 REAL, PRIMARY KEY (cod_loja, cod_prod))");
        db.execSQL("CREATE  TABLE PLANOPAG (cod_plano INTEGER PRIMARY KEY  NOT NULL , descricao TEXT NOT NULL , num_parc INTEGER NOT NULL , prazo_p_parc INTEGER NOT NULL , prazo_e_parc INTEGER)");
        db.execSQL("CREATE  TABLE MEIOPAG (cod_forma INTEGER PRIMARY KEY  NOT NULL , descricao TEXT NOT NULL )");
        // AUTOINCREMENT keeps SQLite from reusing the cod_pedido of deleted orders;
        // cod_pedido_sistema is the only nullable code column.
        db.execSQL("CREATE  TABLE PEDIDO (cod_pedido INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , cod_pedido_sistema INTEGER , cod_vendedor INTEGER NOT NULL , cod_loja INTEGER NOT NULL , cpf_cnpj TEXT NOT NULL , plano_pag TEXT NOT NULL , data_ped TEXT NOT NULL , " +
                "data_envio TEXT NOT NULL , val_desconto REAL NOT NULL , val_total REAL NOT NULL , situacao TEXT NOT NULL , forma_pag TEXT NOT NULL , obs TEXT)");
        // The key lets a product appear once per order and store; no foreign keys tie these rows
        // to PEDIDO or PRODUTO.
        db.execSQL("CREATE TABLE ITEMPEDIDO (cod_pedido INTEGER NOT NULL , cod_produto INTEGER NOT NULL , cod_loja INTEGER NOT NULL , data_entrega TEXT, quant_prod_int INTEGER, " +
                "quant_prod_float REAL, valor_unit REAL NOT NULL , valor_desconto REAL, PRIMARY KEY (cod_pedido, cod_produto, cod_loja))");
        db.execSQL("CREATE TABLE ITEM_TEMP (cod_produto INTEGER NOT NULL , cod_loja INTEGER NOT NULL , descricao TEXT NOT NULL,data_entrega TEXT, quant_prod_int INTEGER, " +
                "quant_prod_float REAL, valor_unit REAL NOT NULL , valor_desconto REAL, PRIMARY KEY (cod_produto, cod_loja))");
        db.execSQL("CREATE TABLE AVISOS (remetente TEXT NOT NULL , data TEXT NOT NULL,assunto TEXT NOT NULL,mensagem TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IMAGENS (cod_sequencial INTEGER NOT NULL,cod_produto INTEGER NOT NULL , imagem TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IMAGENS and CONF.show_client are added here for databases below version 14. onCreate
        // already includes both, so fresh installs never reach this.
        if(oldVersion < 14){
            // This statement matches the one in onCreate, so upgraded and fresh databases end up
            // with the same IMAGENS table.
            db.execSQL("CREATE TABLE IMAGENS (cod_sequencial INTEGER NOT NULL,cod_produto INTEGER NOT NULL , imagem TEXT NOT NULL)");
        }
        // SQLiteOpenHelper calls onUpgrade only when the stored version is below 14, so both
        // blocks run on any upgrade.
        if (oldVersion < 24) {
            // SQLite needs a non-null default to add a NOT NULL column to a table that may already
            // have rows; existing CONF rows get 0.
            db.execSQL("ALTER TABLE CONF ADD show_client INT not null default 0");
        }
    }
}
