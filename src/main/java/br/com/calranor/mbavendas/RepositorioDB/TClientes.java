/*
 * Persists Clientes in the local CLIENTES SQLite table and reads them back. The constructor keeps
 * the Context and opens a writable DBCore database that all methods share until close. inserir
 * writes a whole row with INSERT OR REPLACE, atualizar rewrites most columns of the row with the
 * same cod_cli, and deletar and limparTabela remove one row or all. listar limits results to the
 * seller from TUsuarios.userLogado and reads show_client through TConfiguracao, while buscar
 * returns a client only when exactly one row matches.
 */
package br.com.calranor.mbavendas.RepositorioDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.calranor.mbavendas.DB.DBCore;
import br.com.calranor.mbavendas.Objetos.Clientes;
import br.com.calranor.mbavendas.Objetos.Configuracao;

import java.util.ArrayList;
import java.util.List;

public class TClientes {

    private static final String NOME_TABELA = "CLIENTES";
    /**
     * Kept so listar can build TUsuarios and TConfiguracao with the same Context.
     */
    private Context context;
    private SQLiteDatabase db;

    public TClientes(Context context){
        this.context = context;
        DBCore dbCore = new DBCore(context);
        db = dbCore.getWritableDatabase();
    }

    /**
     * Call only after the last use of this instance, because every other method works through db.
     */
    public void close(){
        if(db != null){
            db.close();
        }
    }

    public void inserir(Clientes cliente){
        // On a clash with an existing primary or unique key SQLite deletes the old row and inserts
        // this one instead of failing. The 24 column names match the 24 placeholders and the 24
        // entries of args by position, so a new column needs a name, a ? and an array entry in the
        // same place.
        String sql = "INSERT OR REPLACE INTO CLIENTES (cod_cli,cpf_cnpj,razao,tipo_pessoa,tipo_preco,data_cad,endereco,bairro," +
                    "cep,fone,cidade,estado,cod_semana,situacao,fantasia,ponto_ref,contato,fone_contato,zona,limite_cred," +
                    "cod_vend,cod_tab_cli,data_nasc,obs) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // Text fields keep the "null" text a missing value used to produce
        Object[] args = new Object[]{
                cliente.getCod_cliente(),
                String.valueOf(cliente.getCpf_cnpj()),
                String.valueOf(cliente.getRazao_social()),
                String.valueOf(cliente.getTipo_pessoa()),
                String.valueOf(cliente.getTipo_preco()),
                String.valueOf(cliente.getData_cadastro()),
                String.valueOf(cliente.getEndereco()),
                String.valueOf(cliente.getBairro()),
                String.valueOf(cliente.getCEP()),
                String.valueOf(cliente.getFone()),
                String.valueOf(cliente.getCidade()),
                String.valueOf(cliente.getEstado()),
                String.valueOf(cliente.getCod_semana()),
                String.valueOf(cliente.getSituacao_block()),
                String.valueOf(cliente.getFantasia()),
                String.valueOf(cliente.getPonto_referencia()),
                String.valueOf(cliente.getContato()),
                String.valueOf(cliente.getFoneContato()),
                cliente.getZona(),
                cliente.getLimite_credito(),
                cliente.getCod_vendedor(),
                cliente.getCod_tab_cli(),
                String.valueOf(cliente.getData_nasc()),
                String.valueOf(cliente.getObs())
        };

        // Arguments bind by position; cod_cli, zona, limite_cred, cod_vend and cod_tab_cli go in
        // as returned, so a null zona is stored as NULL, not as text.
        db.execSQL(sql, args);
    }

    /**
     * Matches the row by cod_cli and writes every column of inserir except cod_cli, data_nasc and
     * obs, which keep their stored values. Values are put without String.valueOf, so a null field
     * becomes NULL. If no row has this cod_cli nothing is written and no row is added.
     */
    public void atualizar(Clientes cliente){
        ContentValues values = new ContentValues();

        values.put("cpf_cnpj", cliente.getCpf_cnpj());
        values.put("razao", cliente.getRazao_social());
        values.put("tipo_pessoa", cliente.getTipo_pessoa());
        values.put("tipo_preco", cliente.getTipo_preco());
        values.put("data_cad", cliente.getData_cadastro());
        values.put("endereco", cliente.getEndereco());
        values.put("bairro", cliente.getBairro());
        values.put("cep", cliente.getCEP());
        values.put("fone", cliente.getFone());
        values.put("cidade", cliente.getCidade());
        values.put("estado", cliente.getEstado());
        values.put("cod_semana", cliente.getCod_semana());
        values.put("situacao", cliente.getSituacao_block());
        values.put("fantasia", cliente.getFantasia());
        values.put("ponto_ref", cliente.getPonto_referencia());
        values.put("contato", cliente.getContato());
        values.put("fone_contato", cliente.getFoneContato());
        values.put("zona", cliente.getZona());
        values.put("limite_cred", cliente.getLimite_credito());
        values.put("cod_vend", cliente.getCod_vendedor());
        values.put("cod_tab_cli", cliente.getCod_tab_cli());

        // The code becomes text for whereArgs, e.g. 15 binds as "15".
        db.update(NOME_TABELA, values, "cod_cli = ?", new String[]{cliente.getCod_cliente() + ""});

    }

    public void deletar(Clientes cliente) {
        // Only cod_cli of the passed object is used to pick the row.
        db.delete(NOME_TABELA, "cod_cli = ?", new String[]{cliente.getCod_cliente() + ""});
    }

    public void limparTabela(){
        // A null where clause removes all clients, whatever their cod_vend.
        db.delete(NOME_TABELA, null, null);
    }

    /**
     * condicao must end with an operator waiting for one parameter, e.g. "razao LIKE" yields
     * "WHERE razao LIKE ? and (...)", and campos[0] is bound to that ?; only campos[0] is read, so
     * campos needs at least one element whenever condicao is not null.
     */
    public List<Clientes> listar(String condicao, String campos[]){
        List<Clientes> clientes = new ArrayList<Clientes>();
        Cursor cursor;

        // Each call builds new TUsuarios and TConfiguracao objects; getShow_client is called on
        // the result of buscar directly, so the CONF table must hold a row, as buscar returns null
        // when it is empty.
        TUsuarios tUsuario = new TUsuarios(context);
        int idVend = tUsuario.userLogado();
        TConfiguracao tCfg = new TConfiguracao(context);
        Configuracao config = tCfg.buscar();

        // Only clients of the logged seller; with show_client == 1 also the unassigned ones (cod_vend=0)
        if(config.getShow_client() == 1) {
            // idVend is concatenated as a number; e.g. idVend 7 with condicao null gives "WHERE
            // cod_vend=7 or cod_vend=0". String.valueOf turns a null campos[0] into the text
            // "null".
            if (condicao != null)
                cursor = db.rawQuery("SELECT * FROM " + NOME_TABELA + " WHERE " + condicao + " ? and (cod_vend=" + idVend + " or cod_vend=0) ORDER BY razao ASC", new String[]{String.valueOf(campos[0])});
            else
                cursor = db.rawQuery("SELECT * FROM " + NOME_TABELA + " WHERE cod_vend=" + idVend + " or cod_vend=0 ORDER BY razao ASC", null);
        } else {
            // Here only rows whose cod_vend equals idVend are returned.
            if (condicao != null)
                cursor = db.rawQuery("SELECT * FROM CLIENTES WHERE " + condicao + " ? and (cod_vend=" + idVend + ") ORDER BY razao ASC", new String[]{String.valueOf(campos[0])});
            else
                cursor = db.rawQuery("SELECT * FROM CLIENTES WHERE cod_vend=" + idVend + " ORDER BY razao ASC", null);
        }

        // With no rows the empty list is returned and the loop is skipped.
        if(cursor.getCount() > 0) {

            cursor.moveToFirst();

            do {
                Clientes cliente = new Clientes();

                // Columns are found by name, so their order in the table does not matter;
                // tipo_preco, cod_vend and cod_tab_cli are read as int and limite_cred as double.
                cliente.setCod_cliente(cursor.getInt(cursor.getColumnIndex("cod_cli")));
                cliente.setCpf_cnpj(cursor.getString(cursor.getColumnIndex("cpf_cnpj")));
                cliente.setRazao_social(cursor.getString(cursor.getColumnIndex("razao")));
                cliente.setTipo_pessoa(cursor.getString(cursor.getColumnIndex("tipo_pessoa")));
                cliente.setTipo_preco(cursor.getInt(cursor.getColumnIndex("tipo_preco")));
                cliente.setData_cadastro(cursor.getString(cursor.getColumnIndex("data_cad")));
                cliente.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
                cliente.setBairro(cursor.getString(cursor.getColumnIndex("bairro")));
                cliente.setCEP(cursor.getString(cursor.getColumnIndex("cep")));
                cliente.setFone(cursor.getString(cursor.getColumnIndex("fone")));
                cliente.setCidade(cursor.getString(cursor.getColumnIndex("cidade")));
                cliente.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
                cliente.setCod_semana(cursor.getString(cursor.getColumnIndex("cod_semana")));
                cliente.setSituacao_block(cursor.getString(cursor.getColumnIndex("situacao")));
                cliente.setFantasia(cursor.getString(cursor.getColumnIndex("fantasia")));
                cliente.setPonto_referencia(cursor.getString(cursor.getColumnIndex("ponto_ref")));
                cliente.setContato(cursor.getString(cursor.getColumnIndex("contato")));
                cliente.setFoneContato(cursor.getString(cursor.getColumnIndex("fone_contato")));
                cliente.setZona(cursor.getString(cursor.getColumnIndex("zona")));
                cliente.setLimite_credito(cursor.getDouble(cursor.getColumnIndex("limite_cred")));
                cliente.setCod_vendedor(cursor.getInt(cursor.getColumnIndex("cod_vend")));
                cliente.setCod_tab_cli(cursor.getInt(cursor.getColumnIndex("cod_tab_cli")));
                cliente.setData_nasc(cursor.getString(cursor.getColumnIndex("data_nasc")));
                cliente.setObs(cursor.getString(cursor.getColumnIndex("obs")));

                clientes.add(cliente);

            } while (cursor.moveToNext());
        }
        // Closed after the loop, once every row is copied.
        cursor.close();
        return clientes;
    }

    /**
     * Takes condicao in the same operator-ending form as listar and binds campos to its ?, but
     * applies no seller filter, so any client in the table can be found. With condicao null it
     * returns a client only if the whole table holds one row.
     */
    public Clientes buscar(String condicao, String campos){
        Cursor cursor;
        if(condicao != null)
            cursor = db.rawQuery("SELECT * FROM " + NOME_TABELA + " WHERE " + condicao + " ? ORDER BY razao ASC" , new String[]{String.valueOf(campos)});
        else
            cursor = db.rawQuery("SELECT * FROM " + NOME_TABELA + " ORDER BY razao ASC", null);

        // Exactly one row is required; e.g. condicao "cod_cli =" and campos "15" returns that
        // client, while zero or two or more rows give null.
        if(cursor.getCount() == 1) {

            Clientes cliente = new Clientes();

            cursor.moveToFirst();

            cliente.setCod_cliente(cursor.getInt(cursor.getColumnIndex("cod_cli")));
            cliente.setCpf_cnpj(cursor.getString(cursor.getColumnIndex("cpf_cnpj")));
            cliente.setRazao_social(cursor.getString(cursor.getColumnIndex("razao")));
            cliente.setTipo_pessoa(cursor.getString(cursor.getColumnIndex("tipo_pessoa")));
            cliente.setTipo_preco(cursor.getInt(cursor.getColumnIndex("tipo_preco")));
            cliente.setData_cadastro(cursor.getString(cursor.getColumnIndex("data_cad")));
            cliente.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
            cliente.setBairro(cursor.getString(cursor.getColumnIndex("bairro")));
            cliente.setCEP(cursor.getString(cursor.getColumnIndex("cep")));
            cliente.setFone(cursor.getString(cursor.getColumnIndex("fone")));
            cliente.setCidade(cursor.getString(cursor.getColumnIndex("cidade")));
            cliente.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
            cliente.setCod_semana(cursor.getString(cursor.getColumnIndex("cod_semana")));
            cliente.setSituacao_block(cursor.getString(cursor.getColumnIndex("situacao")));
            cliente.setFantasia(cursor.getString(cursor.getColumnIndex("fantasia")));
            cliente.setPonto_referencia(cursor.getString(cursor.getColumnIndex("ponto_ref")));
            cliente.setContato(cursor.getString(cursor.getColumnIndex("contato")));
            cliente.setFoneContato(cursor.getString(cursor.getColumnIndex("fone_contato")));
            cliente.setZona(cursor.getString(cursor.getColumnIndex("zona")));
            cliente.setLimite_credito(cursor.getDouble(cursor.getColumnIndex("limite_cred")));
            cliente.setCod_vendedor(cursor.getInt(cursor.getColumnIndex("cod_vend")));
            cliente.setCod_tab_cli(cursor.getInt(cursor.getColumnIndex("cod_tab_cli")));
            cliente.setData_nasc(cursor.getString(cursor.getColumnIndex("data_nasc")));
            cliente.setObs(cursor.getString(cursor.getColumnIndex("obs")));

            // The cursor is closed on both branches before returning.
            cursor.close();
            return cliente;

        } else {
            cursor.close();
            return null;
        }
    }
}
