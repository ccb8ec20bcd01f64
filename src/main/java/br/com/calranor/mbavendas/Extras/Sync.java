/*
 * Pulls reference data for the sales app from a remote server and stores it through the local
 * table helpers. syncAll reads the saved configuration once and builds a form-encoded credentials
 * string. It then runs one sincronizar method per entity. Each posts those credentials to a fixed
 * script under the configured base URL, parses the reply as a JSON array of positional rows and
 * hands the rows to its table helper. requisicaoHttp is the one network path all of them share,
 * and its null result on failure is treated like an empty reply. Each call stores either all of
 * its parsed rows or none.
 */
package br.com.calranor.mbavendas.Extras;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import br.com.calranor.mbavendas.Objetos.Clientes;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Estoque;
import br.com.calranor.mbavendas.Objetos.Grupo;
import br.com.calranor.mbavendas.Objetos.Imagem;
import br.com.calranor.mbavendas.Objetos.MeioPag;
import br.com.calranor.mbavendas.Objetos.PlanoPag;
import br.com.calranor.mbavendas.Objetos.Preco;
import br.com.calranor.mbavendas.Objetos.Produtos;
import br.com.calranor.mbavendas.Objetos.Secao;
import br.com.calranor.mbavendas.Objetos.Subgrupo;
import br.com.calranor.mbavendas.Objetos.Titulos;
import br.com.calranor.mbavendas.RepositorioDB.TClientes;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TEstoque;
import br.com.calranor.mbavendas.RepositorioDB.TGrupo;
import br.com.calranor.mbavendas.RepositorioDB.TImagem;
import br.com.calranor.mbavendas.RepositorioDB.TMeioPag;
import br.com.calranor.mbavendas.RepositorioDB.TPlanoPag;
import br.com.calranor.mbavendas.RepositorioDB.TPreco;
import br.com.calranor.mbavendas.RepositorioDB.TProdutos;
import br.com.calranor.mbavendas.RepositorioDB.TSecao;
import br.com.calranor.mbavendas.RepositorioDB.TSubgrupo;
import br.com.calranor.mbavendas.RepositorioDB.TTitulos;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Sync {

    /**
     * One helper per local table; each sincronizar method writes only through its own helper,
     * while tConf is only read in syncAll to get the server address and login values.
     */
    private TClientes tCli;
    private TEstoque tEst;
    private TGrupo tGrupo;
    private TMeioPag tMp;
    private TPlanoPag tPp;
    private TPreco tPre;
    private TProdutos tProd;
    private TSecao tSec;
    private TSubgrupo tSub;
    private TTitulos tT;
    private TConfiguracao tConf;
    private TImagem tImg;

    /**
     * Builds all twelve helpers up front from the given Context; no network request is made until
     * a sincronizar method is called.
     */
    public Sync(Context ctx) {
        tCli = new TClientes(ctx);
        tEst = new TEstoque(ctx);
        tGrupo = new TGrupo(ctx);
        tMp = new TMeioPag(ctx);
        tPp = new TPlanoPag(ctx);
        tPre = new TPreco(ctx);
        tProd = new TProdutos(ctx);
        tSec = new TSecao(ctx);
        tSub = new TSubgrupo(ctx);
        tT = new TTitulos(ctx);
        tConf = new TConfiguracao(ctx);
        tImg = new TImagem(ctx);
    }

    /**
     * Runs the ten entity syncs in a fixed order, one after another on the calling thread, so it
     * blocks until every request has finished and cannot run on the Android main thread, where
     * network calls are rejected. The boolean each call returns is not checked, so every entity is
     * attempted even when an earlier one got nothing; sincronizarImagens is not part of this run.
     */
    public void syncAll(){
        Configuracao configuracao = tConf.buscar();
        // Each value goes through Uri.encode so that characters such as & or = in the stored
        // values cannot split the form body; for example a password a&b is sent as dbPass=a%26b.
        // This one string is reused as the POST body for every entity.
        String credenciais = "dbName="+Uri.encode(configuracao.getDbName())+"&dbUser="+Uri.encode(configuracao.getDbUser())+"&dbPass="+Uri.encode(configuracao.getDbPass());

        sincronizarClientes(configuracao,credenciais);
        sincronizarEstoque(configuracao,credenciais);
        sincronizarGrupo(configuracao,credenciais);
        sincronizarMeioDePagamento(configuracao,credenciais);
        sincronizarPlanoDePagamento(configuracao,credenciais);
        sincronizarPreco(configuracao,credenciais);
        sincronizarProdutos(configuracao,credenciais);
        sincronizarSecao(configuracao,credenciais);
        sincronizarSubgrupo(configuracao,credenciais);
        sincronizarTitulos(configuracao,credenciais);
    }

    /**
     * Returns the response body only for an HTTP 200 reply. Any other status, or any exception
     * while connecting, writing or reading, yields null after the exception text is passed to
     * GerenciadorLog. Callers therefore cannot tell a server error from a network failure.
     */
    @Nullable
    private String requisicaoHttp(String endereco, String credenciais){
        String json = null;
        try{
            HttpURLConnection connection = null;

            if(!endereco.contains("http://") && !endereco.contains("https://")){
                URL url = new URL("http://"+endereco);
                connection = (HttpURLConnection) url.openConnection();
            }else {
                URL url = new URL(endereco);
                connection = (HttpURLConnection) url.openConnection();
            }

            // Output must be enabled before getOutputStream can carry the credentials as the POST
            // body; connect is called first and the body is written right after.
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();

            //ENVIAR CREDENCIAIS
            OutputStream os = connection.getOutputStream();
            // The body is written as UTF-8 and the stream is closed before the response code is
            // read, because asking for the status completes the request.
            os.write(credenciais.getBytes("UTF-8"));
            os.flush();
            os.close();

            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream is = connection.getInputStream();
                InputStreamtoString isToString = new InputStreamtoString();
                // The whole body becomes one string here, and that string is what each sincronizar
                // method parses as JSON.
                json = isToString.toString(is);
                is.close();
            }
            connection.disconnect();
        }catch (Exception e){
            GerenciadorLog gLog = new GerenciadorLog();
            gLog.salvarArquivo(GerenciadorLog.ExceptionToString(e));
        }

        return json;
    }

    /**
     * Expects a JSON array whose elements are themselves arrays of 24 positional values, mapped to
     * the setters below in column order 0 to 23, so the setters must follow the column order
     * getCliente.php sends. Returns true when at least one row was parsed and passed to
     * tCli.inserir. Returns false when the request failed, the reply was an empty array, or any
     * row failed to parse.
     */
    public boolean sincronizarClientes(Configuracao config, String credenciais){
        String json = requisicaoHttp(config.getUrl()+"/getCliente.php",credenciais);

        List<Clientes> vetor = new ArrayList<>();

        if(json != null){
            try {
                // JSONArray(json) throws if the body is not a JSON array, for instance a text page
                // sent with status 200, and that case ends in the catch below with nothing stored.
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    Clientes cli = new Clientes();

                    cli.setCod_cliente(row.getInt(0));
                    cli.setCpf_cnpj(row.getString(1));
                    cli.setRazao_social(row.getString(2));
                    cli.setTipo_pessoa(row.getString(3));
                    cli.setTipo_preco(row.getInt(4));
                    cli.setData_cadastro(row.getString(5));
                    cli.setEndereco(row.getString(6));
                    cli.setBairro(row.getString(7));
                    cli.setCEP(row.getString(8));
                    cli.setFone(row.getString(9));
                    cli.setCidade(row.getString(10));
                    cli.setEstado(row.getString(11));
                    cli.setCod_semana(row.getString(12));
                    cli.setSituacao_block(row.getString(13));
                    cli.setFantasia(row.getString(14));
                    cli.setPonto_referencia(row.getString(15));
                    cli.setContato(row.getString(16));
                    cli.setFoneContato(row.getString(17));
                    cli.setZona(row.getString(18));
                    // Column 19 is read as a double and columns 0, 4, 20 and 21 as ints; every
                    // other column is read as a string.
                    cli.setLimite_credito(row.getDouble(19));
                    cli.setCod_vendedor(row.getInt(20));
                    cli.setCod_tab_cli(row.getInt(21));
                    cli.setData_nasc(row.getString(22));
                    cli.setObs(row.getString(23));

                    vetor.add(cli);
                }

            }catch (Exception e){
                // A single bad row lands here, whether it has too few columns or a value that
                // cannot be read as the requested type. Clearing the list then discards the rows
                // already parsed as well: with 100 rows and a fault in row 57, nothing is stored
                // and the method returns false.
                GerenciadorLog gLog = new GerenciadorLog();
                gLog.salvarArquivo(GerenciadorLog.ExceptionToString(e));
                vetor.clear();
            }
        }

        // Inserts start only after the whole reply has parsed, so a parse failure never leaves
        // part of this download written. Rows go to inserir one at a time, and this method does
        // not remove existing rows first.
        if (vetor.size() > 0) {
            for (int i = 0; i < vetor.size(); i++) {
                tCli.inserir(vetor.get(i));
            }
            return true;
        }
        return false;
    }

    /**
     * Same flow as sincronizarClientes: rows of 11 positional columns, read into the setters below
     * in order, with any bad row discarding the whole set.
     */
    public boolean sincronizarProdutos(Configuracao config, String credenciais){
        String json = requisicaoHttp(config.getUrl()+"/getProduto.php",credenciais);

        List<Produtos> vetor = new ArrayList<>();

        if(json != null){
            try {
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    Produtos prod = new Produtos();

                    prod.setCod_loja(row.getInt(0));
                    prod.setCod_produto(row.getInt(1));
                    prod.setDescricao(row.getString(2));
                    prod.setUnid_medida(row.getString(3));
                    prod.setCodSecao(row.getInt(4));
                    prod.setCodGrupo(row.getInt(5));
                    prod.setCodSubgrupo(row.getInt(6));
                    prod.setDesc1(row.getDouble(7));
                    prod.setDesc2(row.getDouble(8));
                    prod.setDesc3(row.getDouble(9));
                    prod.setItem_embalagem(row.getDouble(10));

                    vetor.add(prod);
                }

            }catch (Exception e){
                GerenciadorLog gLog = new GerenciadorLog();
                // Here only the exception message and localized message are logged, rather than
                // the full text ExceptionToString builds in sincronizarClientes.
                gLog.salvarArquivo(e.getMessage()+"\n"+e.getLocalizedMessage());
                vetor.clear();
            }
        }

        if (vetor.size() > 0) {
            for (int i = 0; i < vetor.size(); i++) {
                tProd.inserir(vetor.get(i));
            }
            return true;
        }
        return false;
    }

    /**
     * Same flow as the other entities; each row has four columns, three int codes followed by the
     * stock quantity as a double.
     */
    public boolean sincronizarEstoque(Configuracao config, String credenciais){
        String json = requisicaoHttp(config.getUrl()+"/getEstoque.php",credenciais);

        List<Estoque> vetor = new ArrayList<>();

        if(json != null){
            try {
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    Estoque est = new Estoque();

                    est.setCod_loja(row.getInt(0));
                    est.setCod_local(row.getInt(1));
                    est.setCod_prod(row.getInt(2));
                    est.setEstoque(row.getDouble(3));

                    vetor.add(est);
                }

            }catch (Exception e){
                GerenciadorLog gLog = new GerenciadorLog();
                gLog.salvarArquivo(e.getMessage()+"/n"+e.getLocalizedMessage());
                vetor.clear();
            }
        }

        if (vetor.size() > 0) {
            for (int i = 0; i < vetor.size(); i++) {
                tEst.inserir(vetor.get(i));
            }
            return true;
        }
        return false;
    }

    /**
     * Each row has six columns: three int codes, then three prices read as doubles. The usual rule
     * holds: any unreadable value drops the whole download.
     */
    public boolean sincronizarPreco(Configuracao config, String credenciais){
        String json = requisicaoHttp(config.getUrl()+"/getPreco.php",credenciais);

        List<Preco> vetor = new ArrayList<>();

        if(json != null){
            try {
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    Preco pre = new Preco();

                    pre.setCod_loja(row.getInt(0));
                    pre.setCod_prod(row.getInt(1));
                    pre.setCod_tabela(row.getInt(2));
                    pre.setPreco1(row.getDouble(3));
                    pre.setPreco2(row.getDouble(4));
                    pre.setPreco3(row.getDouble(5));

                    vetor.add(pre);
                }

            }catch (Exception e){
                GerenciadorLog gLog = new GerenciadorLog();
                gLog.salvarArquivo(e.getMessage()+"\n"+e.getLocalizedMessage());
                vetor.clear();
            }
        }

        if (vetor.size() > 0) {
            for (int i = 0; i < vetor.size(); i++) {
                tPre.inserir(vetor.get(i));
            }

            return true;
        }
        return false;
    }

    /**
     * Rows have two columns, the section code and its description; a reply of [] returns false
     * just like a failed request.
     */
    public boolean sincronizarSecao(Configuracao config, String credenciais){
        String json = requisicaoHttp(config.getUrl()+"/getSecao.php",credenciais);

        List<Secao> vetor = new ArrayList<>();

        if(json != null){
            try {
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    Secao sec = new Secao();

                    sec.setCod_secao(row.getInt(0));
                    sec.setDescricao(row.getString(1));

                    vetor.add(sec);
                }

            }catch (Exception e){
                GerenciadorLog gLog = new GerenciadorLog();
                gLog.salvarArquivo(e.getMessage()+"\n"+e.getLocalizedMessage());
                vetor.clear();
            }
        }

        if (vetor.size() > 0) {
            for (int i = 0; i < vetor.size(); i++) {
                tSec.inserir(vetor.get(i));
            }
            return true;
        }
        return false;
    }

    /**
     * Rows have three columns: section code, group code and description, so each group row carries
     * its parent section code.
     */
    public boolean sincronizarGrupo(Configuracao config, String credenciais){
        String json = requisicaoHttp(config.getUrl()+"/getGrupo.php",credenciais);

        List<Grupo> vetor = new ArrayList<>();

        if(json != null){
            try {
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    Grupo grupo = new Grupo();

                    grupo.setCod_secao(row.getInt(0));
                    grupo.setCod_grupo(row.getInt(1));
                    grupo.setDescricao(row.getString(2));

                    vetor.add(grupo);
                }

            }catch (Exception e){
                GerenciadorLog gLog = new GerenciadorLog();
                gLog.salvarArquivo(GerenciadorLog.ExceptionToString(e));
                vetor.clear();
            }
        }

        if (vetor.size() > 0) {
            for (int i = 0; i < vetor.size(); i++) {
                tGrupo.inserir(vetor.get(i));
            }
            return true;
        }
        return false;
    }

    /**
     * Rows have four columns: section, group and subgroup codes, then the description, so each row
     * carries its full chain of parent codes.
     */
    public boolean sincronizarSubgrupo(Configuracao config, String credenciais){
        String json = requisicaoHttp(config.getUrl()+"/getSubgrupo.php",credenciais);

        List<Subgrupo> vetor = new ArrayList<>();

        if(json != null){
            try {
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    Subgrupo subgrupo = new Subgrupo();

                    subgrupo.setCod_secao(row.getInt(0));
                    subgrupo.setCod_grupo(row.getInt(1));
                    subgrupo.setCod_subgrupo(row.getInt(2));
                    subgrupo.setDescricao(row.getString(3));

                    vetor.add(subgrupo);
                }

            }catch (Exception e){
                GerenciadorLog gLog = new GerenciadorLog();
                gLog.salvarArquivo(e.getMessage()+"\n"+e.getLocalizedMessage());
                vetor.clear();
            }
        }

        if (vetor.size() > 0) {
            for (int i = 0; i < vetor.size(); i++) {
                tSub.inserir(vetor.get(i));
            }
            return true;
        }
        return false;
    }

    /**
     * Rows have two columns, the payment form code and its description.
     */
    public boolean sincronizarMeioDePagamento(Configuracao config, String credenciais){
        String json = requisicaoHttp(config.getUrl()+"/getMeioPag.php",credenciais);

        List<MeioPag> vetor = new ArrayList<>();

        if(json != null){
            try {
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    MeioPag meio = new MeioPag();

                    meio.setCod_forma(row.getInt(0));
                    meio.setDescricao(row.getString(1));

                    vetor.add(meio);
                }

            }catch (Exception e){
                GerenciadorLog gLog = new GerenciadorLog();
                gLog.salvarArquivo(GerenciadorLog.ExceptionToString(e));
                vetor.clear();
            }
        }

        if (vetor.size() > 0) {
            for (int i = 0; i < vetor.size(); i++) {
                tMp.inserir(vetor.get(i));
            }
            return true;
        }
        return false;
    }

    /**
     * Rows have five columns: plan code, description, then three ints for the number of
     * installments and the two term fields.
     */
    public boolean sincronizarPlanoDePagamento(Configuracao config, String credenciais){
        String json = requisicaoHttp(config.getUrl()+"/getPlanoPag.php",credenciais);

        List<PlanoPag> vetor = new ArrayList<>();

        if(json != null){
            try {
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    PlanoPag plano = new PlanoPag();

                    plano.setCod_plano(row.getInt(0));
                    plano.setDescricao(row.getString(1));
                    plano.setNum_parc(row.getInt(2));
                    plano.setPrazo_p_parc(row.getInt(3));
                    plano.setPrazo_e_parc(row.getInt(4));

                    vetor.add(plano);
                }

            }catch (Exception e){
                GerenciadorLog gLog = new GerenciadorLog();
                gLog.salvarArquivo(e.getMessage()+"/n"+e.getLocalizedMessage());
                vetor.clear();
            }
        }

        if (vetor.size() > 0) {
            for (int i = 0; i < vetor.size(); i++) {
                tPp.inserir(vetor.get(i));
            }
            return true;
        }
        return false;
    }

    /**
     * Rows have six columns: store code, CPF/CNPJ, title number and due date as strings, value as
     * a double and days overdue as an int. Unlike most entities, this one replaces its table.
     */
    public boolean sincronizarTitulos(Configuracao config, String credenciais){
        String json = requisicaoHttp(config.getUrl()+"/getTitulos.php",credenciais);

        List<Titulos> vetor = new ArrayList<>();

        if(json != null){
            try {
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    Titulos t = new Titulos();

                    t.setCod_loja(row.getInt(0));
                    t.setCpf_cnpj(row.getString(1));
                    t.setNum_titulo(row.getString(2));
                    t.setData_venc(row.getString(3));
                    t.setValor(row.getDouble(4));
                    t.setDias_atraso(row.getInt(5));

                    vetor.add(t);
                }

            }catch (Exception e){
                GerenciadorLog gLog = new GerenciadorLog();
                gLog.salvarArquivo(e.getMessage()+"\n"+e.getLocalizedMessage());
                vetor.clear();
            }
        }

        if (vetor.size() > 0) {
            // limparTabela runs only once the new list is non-empty. A successful download
            // therefore replaces the titles as a whole, while a failed or empty one leaves the
            // stored titles as they were. Every other entity except images is written without this
            // call, so how repeated syncs affect those tables depends on each helper's inserir.
            tT.limparTabela();
            for (int i = 0; i < vetor.size(); i++) {
                tT.inserir(vetor.get(i));
            }
            return true;
        }
        return false;
    }

    /**
     * Makes two requests with the same credentials. Only the second reply, rows of sequence
     * number, product code and image string, is parsed and stored.
     */
    public boolean sincronizarImagens(Configuracao config, String credenciais){
        //BUSCAR QUANTIDADE
        requisicaoHttp(config.getUrl()+"/getQuantImg.php",credenciais);
        Log.i("quantidade","");

        //BUSCA IMAGENS
        String json = requisicaoHttp(config.getUrl()+"/getImagens.php",credenciais);
        // String.valueOf turns a null reply into the text null for the log line, so a failed
        // request still logs.
        Log.i("JSON",String.valueOf(json));

        List<Imagem> vetor = new ArrayList<>();

        if(json != null){
            try {
                JSONArray jArray = new JSONArray(json);
                for(int i = 0; i < jArray.length(); i++){
                    JSONArray row = jArray.getJSONArray(i);
                    Imagem im = new Imagem();

                    im.setSequencial(row.getInt(0));
                    im.setCod_produto(row.getInt(1));
                    im.setImagem(row.getString(2));

                    vetor.add(im);
                }

            }catch (Exception e){
                e.printStackTrace();
                GerenciadorLog gLog = new GerenciadorLog();
                gLog.salvarArquivo(e.getMessage()+"\n"+e.getLocalizedMessage());
                vetor.clear();
            }

            if (vetor.size() > 0) {
                // Same replacement rule as the titles: the image table is cleared only when the
                // new reply yielded at least one row.
                tImg.limparTabela();
                for (int i = 0; i < vetor.size(); i++) {
                    tImg.inserir(vetor.get(i));
                }

                return true;
            }
        }
        return false;
    }
}
