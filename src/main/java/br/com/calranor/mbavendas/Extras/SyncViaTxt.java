/*
 * Moves data between the app's local tables and plain-text files of semicolon-separated rows
 * grouped under bracketed section headers. Import reads this text either from a file in the
 * device's Download folder or from the getTxt.php endpoint of the configured server. Each data row
 * goes to a per-section parser, which builds an object and inserts it through the matching table
 * repository. Export writes orders and their items in the same line-and-section style to another
 * file in the Download folder. The repositories and the configuration are created once in the
 * constructor and shared by every method; the import methods insert rows but never clear tables
 * themselves.
 */
package br.com.calranor.mbavendas.Extras;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import br.com.calranor.mbavendas.Objetos.Clientes;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Estoque;
import br.com.calranor.mbavendas.Objetos.Grupo;
import br.com.calranor.mbavendas.Objetos.Local;
import br.com.calranor.mbavendas.Objetos.Loja;
import br.com.calranor.mbavendas.Objetos.MeioPag;
import br.com.calranor.mbavendas.Objetos.Pedidos;
import br.com.calranor.mbavendas.Objetos.PedidosItens;
import br.com.calranor.mbavendas.Objetos.PlanoPag;
import br.com.calranor.mbavendas.Objetos.Preco;
import br.com.calranor.mbavendas.Objetos.Produtos;
import br.com.calranor.mbavendas.Objetos.Secao;
import br.com.calranor.mbavendas.Objetos.Subgrupo;
import br.com.calranor.mbavendas.Objetos.Titulos;
import br.com.calranor.mbavendas.Objetos.Usuarios;
import br.com.calranor.mbavendas.RepositorioDB.TClientes;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TEstoque;
import br.com.calranor.mbavendas.RepositorioDB.TGrupo;
import br.com.calranor.mbavendas.RepositorioDB.TLocal;
import br.com.calranor.mbavendas.RepositorioDB.TLoja;
import br.com.calranor.mbavendas.RepositorioDB.TMeioPag;
import br.com.calranor.mbavendas.RepositorioDB.TPedidos;
import br.com.calranor.mbavendas.RepositorioDB.TPedidosItens;
import br.com.calranor.mbavendas.RepositorioDB.TPlanoPag;
import br.com.calranor.mbavendas.RepositorioDB.TPreco;
import br.com.calranor.mbavendas.RepositorioDB.TProdutos;
import br.com.calranor.mbavendas.RepositorioDB.TSecao;
import br.com.calranor.mbavendas.RepositorioDB.TSubgrupo;
import br.com.calranor.mbavendas.RepositorioDB.TTitulos;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;

public class SyncViaTxt {

    Context ctx;
    /**
     * One repository per local table, all built in the constructor; limparDB, the import parsers
     * and the configuration lookup all use these same instances.
     */
    TUsuarios tUser;
    TClientes tCli;
    TLoja tLoja;
    TLocal tLocal;
    TTitulos tTitulos;
    TSecao tSecao;
    TGrupo tGrupo;
    TSubgrupo tSubG;
    TProdutos tProd;
    TPedidos tPedidos;
    TPedidosItens tPedidosItens;
    TEstoque tEstoque;
    TPreco tPreco;
    TPlanoPag tPlano;
    TMeioPag tMeio;
    TConfiguracao tconf;
    /**
     * Read once in the constructor and never reloaded, so the URL and database credentials used by
     * the online methods are the values stored when this object was built.
     */
    Configuracao conf;
    /**
     * Applies the pattern masks used for client registration dates, CEP and title due dates.
     */
    Mascara mascara;

    /**
     * Every repository is built from the same Context before the configuration is read, so the
     * object is fully set up as soon as the constructor returns.
     */
    public SyncViaTxt(Context ctx) {
        this.ctx = ctx;
        tUser = new TUsuarios(ctx);
        tCli = new TClientes(ctx);
        tLoja = new TLoja(ctx);
        tLocal = new TLocal(ctx);
        tTitulos = new TTitulos(ctx);
        tSecao = new TSecao(ctx);
        tGrupo = new TGrupo(ctx);
        tSubG = new TSubgrupo(ctx);
        tProd = new TProdutos(ctx);
        tPedidos = new TPedidos(ctx);
        tPedidosItens = new TPedidosItens(ctx);
        tEstoque = new TEstoque(ctx);
        tPreco = new TPreco(ctx);
        tPlano = new TPlanoPag(ctx);
        tMeio = new TMeioPag(ctx);
        tconf = new TConfiguracao(ctx);
        // Configuration is fetched eagerly here. A later change to the stored settings only takes
        // effect in a new SyncViaTxt instance.
        conf = tconf.buscar();
        mascara = new Mascara();
    }

    /**
     * Empties each synced table, including orders and order items. The configuration table is not
     * touched, so the server URL and credentials survive a wipe.
     */
    public void limparDB() {
        tUser.limparTabela();
        tCli.limparTabela();
        tLoja.limparTabela();
        tLocal.limparTabela();
        tTitulos.limparTabela();
        tSecao.limparTabela();
        tGrupo.limparTabela();
        tSubG.limparTabela();
        tProd.limparTabela();
        tEstoque.limparTabela();
        tPreco.limparTabela();
        tPlano.limparTabela();
        tMeio.limparTabela();
        tPedidos.limparTabela();
        tPedidosItens.limparTabela();
    }

    /**
     * Inserts a decimal point casaDecimal digits from the right of a digit string, building the
     * result from the last character backwards. Example: "12345" with 2 gives "123.45"; "45" with
     * 2 gives ".45", which Double.valueOf reads as 0.45. When casaDecimal is longer than the
     * string, or is 0, no point is added, so "5" with 2 stays "5". An empty string stays empty,
     * and Double.valueOf then throws at the callers.
     */
    public String formatarNumero(String numero, int casaDecimal) {
        String novoNum = "";
        char[] digitos = numero.toCharArray();
        for (int i = digitos.length - 1; i >= 0; i--) {
            novoNum = digitos[i] + novoNum;
            // With a length of 5 and 2 decimals, the point is prepended right after index 3 is
            // added, which puts two digits after it.
            if ((i + casaDecimal) == digitos.length) {
                novoNum = "." + novoNum;
            }
        }
        return novoNum;
    }

    //*******************************************************************//
    //***************************GERAR ARQUIVOS**************************//
    //*******************************************************************//
    public void gerarTxtPedidos(List<Pedidos> lista) {
        String txt = "";
        // The whole [PEDIDO] section is built first, one line per order, followed by a separate
        // [ITEM PEDIDO] section. With an empty list the file holds only the two headers.
        String cabec = "[PEDIDO]\n";
        for (int i = 0; i < lista.size(); i++) {
            // The vendor code is zero-padded to 4 digits and the order number to 9, so 7 becomes
            // "0007" and 42 becomes "000000042".
            cabec += String.format("%04d", lista.get(i).getCod_vendedor())
                    + ";" + lista.get(i).getCod_loja() //cod loja
                    + ";" + String.format("%09d", lista.get(i).getCod_pedido()) //cod pedido
                    + ";" + lista.get(i).getCliente().getCpf_cnpj() //cpc_cnpj
                    + ";" + lista.get(i).getPlano_pag() //cod plano pag
                    + ";" + lista.get(i).getData_ped().replaceAll("-", "").replaceAll(" ", "") //Data do pedido
                    + ";" + String.format("%.4f", lista.get(i).getVal_desconto()).replaceAll(",", "") //vl total desconto
                    + ";" + String.format("%.4f", lista.get(i).getVal_total()).replaceAll(",", "") //vl total
                    + ";" + lista.get(i).getSituacao() //situacao
                    + ";" + lista.get(i).getForma_pag() //forma pagamento
                    + ";" + lista.get(i).getObs() //obs
                    + ";\n";
        }
        txt = cabec;
        // Items are written order by order, in the same order as the [PEDIDO] lines, with each
        // item carrying its own store and order codes.
        txt += "[ITEM PEDIDO]\n";
        for (int i = 0; i < lista.size(); i++) {
            for (int y = 0; y < lista.get(i).getItens().size(); y++) {
                txt += lista.get(i).getItens().get(y).getCod_loja() + ";" //COD LOJA
                        + lista.get(i).getItens().get(y).getCod_pedido() + ";" //COD PEDIDO
                        + lista.get(i).getItens().get(y).getCod_produto() + ";"//COD PROD
                        + lista.get(i).getItens().get(y).getData_entrega() + ";";//DATA ENTREGA
                // A whole quantity (fractional part exactly 0) goes in the fifth field as an
                // integer, e.g. 3.0 becomes "3", followed by unit value and discount.
                if ((lista.get(i).getItens().get(y).getQuant() - Math.floor(lista.get(i).getItens().get(y).getQuant())) == 0) {
                    txt += (int) lista.get(i).getItens().get(y).getQuant() + ";" //QUANTIDADE
                            + String.format("%.4f", lista.get(i).getItens().get(y).getValor()).replaceAll(",", "") + ";" // VALOR UNIT
                            + String.format("%.4f", lista.get(i).getItens().get(y).getDesconto()).replaceAll(",", "") + ";" // DESCONTO
                            + "\n";
                } else {
                    // A fractional quantity leaves the fifth field empty and moves the quantity to
                    // the end with three decimals. Under a comma locale, 2.5 becomes "2,500" and
                    // then "2500".
                    txt += ";" // INTEIRO VAZIO
                            + String.format("%.4f", lista.get(i).getItens().get(y).getValor()).replaceAll(",", "") + ";" //VALOR UNIT
                            + String.format("%.4f", lista.get(i).getItens().get(y).getDesconto()).replaceAll(",", "") + ";" //DESCONTO
                            + String.format("%.3f", lista.get(i).getItens().get(y).getQuant()).replaceAll(",", "") + ";" //QUANTIDADE
                            + "\n";
                }
            }
        }
        // The text is written out only after every order and item has been appended, so the file
        // is written in a single call.
        salvarArquivo(txt);

    }

    //*******************************************************************//
    //***************************SALVAR ARQUIVOS*************************//
    //*******************************************************************//
    private void salvarArquivo(String txt) {
        try {
            // The file sits in the Download folder of external storage and is recreated on each
            // export, replacing any earlier content.
            File file = new File(Environment.getExternalStorageDirectory(),"Download/PALMPC.txt");
            FileOutputStream fout = new FileOutputStream(file);
            // getBytes() without an argument encodes with the platform default charset, not the
            // ISO-8859-1 used when reading the import file.
            byte[] buffer = txt.getBytes();
            fout.write(buffer);
            fout.flush();
            fout.close();
        } catch (Exception e) {
            // Any failure, such as a missing storage permission, is only logged; the caller gets
            // no signal that the export did not happen.
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
        }
    }

    /**
     * Posts text for a vendor to the server's salvaTxt.php as form fields, together with the
     * database name, user and password from the configuration.
     */
    private void salvarArquivoOnline(String txt, String venId) {
        try {
            HttpURLConnection connection;
            if (conf.getUrl().contains("http://") || conf.getUrl().contains("https://")) {
                connection = (HttpURLConnection) new URL(conf.getUrl() + "/salvaTxt.php").openConnection();
            } else {
                connection = (HttpURLConnection) new URL("http://" + conf.getUrl() + "/salvaTxt.php").openConnection();
            }

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();
            // Fields are concatenated as a form body without URL encoding, unlike the body built
            // in lerArquivoOnline.
            String data = "dbName=" + conf.getDbName()
                    + "&dbUser=" + conf.getDbUser()
                    + "&dbPass=" + conf.getDbPass()
                    + "&txt=" + txt
                    + "&venId=" + venId;

            OutputStream os = connection.getOutputStream();
            os.write(data.getBytes("UTF-8"));
            os.flush();
            os.close();
            // Requesting the response stream makes the connection complete the exchange; the
            // response body itself is never read.
            connection.getInputStream();
        } catch (Exception e) {
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
        }
    }

    //*******************************************************************//
    //***************************IMPORTAR DADOS**************************//
    //*******************************************************************//
    public void lerArquivo() {
        // Identificadores para titulos
        String vendedor = "[VENDEDOR]";
        // Section header texts. Each data line is routed by whichever of these was seen last.
        String cliente = "[CLIENTE]";
        String loja = "[LOJA]";
        String local = "[LOCAL]";
        String titulos = "[TITULOS_ABERTOS]";
        String secao = "[SECAO]";
        String grupo = "[GRUPO]";
        String subgrupo = "[SUBGRUPO]";
        String produto = "[PRODUTO]";
        String estoque = "[ESTOQUE]";
        String preco = "[PRECO]";
        String planoPag = "[PLANO DE PAGAMENTO]";
        String pagamento = "[MEIO PAGAMENTO]";

        try {
            // The import file is read from the Download folder as ISO-8859-1, so each byte maps to
            // one character.
            File file = new File(Environment.getExternalStorageDirectory(), "Download/PCPALM.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
            // secao atual do arquivo; as linhas de dados seguem o titulo da secao
            String titulo = "";
            String linha;
            // Line-driven state machine: a header line only switches the current section, and any
            // other line is parsed as a row of that section.
            while ((linha = br.readLine()) != null) {
                // Headers must match the whole line exactly; a header with extra spaces falls to
                // the default branch and is treated as data.
                switch (linha){
                    case "[VENDEDOR]" : {
                        titulo = vendedor;
                        break;
                    }
                    case "[CLIENTE]" : {
                        titulo = cliente;
                        break;
                    }
                    case "[LOJA]" : {
                        titulo = loja;
                        break;
                    }
                    case "[LOCAL]" : {
                        titulo = local;
                        break;
                    }
                    case "[TITULOS_ABERTOS]" : {
                        titulo = titulos;
                        break;
                    }
                    case "[SECAO]" : {
                        titulo = secao;
                        break;
                    }
                    case "[GRUPO]" : {
                        titulo = grupo;
                        break;
                    }
                    case "[SUBGRUPO]" : {
                        titulo = subgrupo;
                        break;
                    }
                    case "[PRODUTO]" : {
                        titulo = produto;
                        break;
                    }
                    case "[ESTOQUE]" : {
                        titulo = estoque;
                        break;
                    }
                    case "[PRECO]" : {
                        titulo = preco;
                        break;
                    }
                    case "[PLANO DE PAGAMENTO]" : {
                        titulo = planoPag;
                        break;
                    }
                    case "[MEIO_PAGAMENTO]" : {
                        titulo = pagamento;
                        break;
                    }
                    // Not a header, so the line is handed to the parser of the current section.
                    default: {
                        // Before the first header titulo is empty and matches no case, so leading
                        // lines are skipped without error.
                        switch (titulo) {
                            case "[VENDEDOR]":{
                                cadastraVendedor(linha);
                                break;
                            }
                            case "[CLIENTE]":{
                                cadastraCliente(linha);
                                break;
                            }
                            case "[LOJA]":{
                                cadastraLoja(linha);
                                break;
                            }
                            case "[LOCAL]":{
                                cadastraLocal(linha);
                                break;
                            }
                            case "[TITULOS_ABERTOS]":{
                                cadastraTitulos(linha);
                                break;
                            }
                            case "[SECAO]":{
                                cadastraSecao(linha);
                                break;
                            }
                            case "[GRUPO]":{
                                cadastraGrupo(linha);
                                break;
                            }
                            case "[SUBGRUPO]":{
                                cadastraSubgrupo(linha);
                                break;
                            }
                            case "[PRODUTO]":{
                                cadastraProduto(linha);
                                break;
                            }
                            case "[ESTOQUE]":{
                                cadastraEstoque(linha);
                                break;
                            }
                            case "[PRECO]":{
                                cadastraPreco(linha);
                                break;
                            }
                            case "[PLANO DE PAGAMENTO]":{
                                cadastraPlano(linha);
                                break;
                            }
                            case "[MEIO PAGAMENTO]":{
                                cadastraMeio(linha);
                                break;
                            }
                        }
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            // A bad row, such as a non-numeric code or too few fields, throws out of the loop and
            // ends the import there. Rows inserted before it stay in the tables.
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
        }
    }

    /**
     * Downloads the import text from the server and parses it the same way lerArquivo parses the
     * file. Returns 1 when both the download and the parsing finish, and 0 when either throws.
     */
    public int lerArquivoOnline() {
        // Identificadores para titulos
        String vendedor = "[VENDEDOR]";
        String cliente = "[CLIENTE]";
        String loja = "[LOJA]";
        String local = "[LOCAL]";
        String titulos = "[TITULOS_ABERTOS]";
        String secao = "[SECAO]";
        String grupo = "[GRUPO]";
        String subgrupo = "[SUBGRUPO]";
        String produto = "[PRODUTO]";
        String estoque = "[ESTOQUE]";
        String preco = "[PRECO]";
        String planoPag = "[PLANO DE PAGAMENTO]";
        String pagamento = "[MEIO PAGAMENTO]";

        // Starts as an empty reader so br is never null. It is replaced only when the download
        // succeeds, and the early return keeps the parser from running otherwise.
        BufferedReader br = new BufferedReader(new StringReader(""));
        try {
            HttpURLConnection connection;
            if (conf.getUrl().contains("http://") || conf.getUrl().contains("https://")) {
                connection = (HttpURLConnection) new URL(conf.getUrl() + "/getTxt.php").openConnection();
            } else {
                connection = (HttpURLConnection) new URL("http://" + conf.getUrl() + "/getTxt.php").openConnection();
            }

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();
            // Each credential is encoded with Uri.encode, so characters such as "&" or "=" in a
            // password do not split the form fields.
            String data = "dbName=" + Uri.encode(conf.getDbName())
                    + "&dbUser=" + Uri.encode(conf.getDbUser())
                    + "&dbPass=" + Uri.encode(conf.getDbPass());

            OutputStream os = connection.getOutputStream();
            os.write(data.getBytes("UTF-8"));
            os.flush();
            os.close();
            InputStream is = connection.getInputStream();
            InputStreamtoString isToString = new InputStreamtoString();
            // The whole response is read into memory as a string before parsing, so the connection
            // can be closed before any row is inserted.
            br = new BufferedReader(new StringReader(isToString.toString(is)));
            is.close();
            connection.disconnect();

        } catch (Exception e) {
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
            // A network or server failure returns 0 before any table is changed.
            return 0;
        }
        // Second phase: the parse runs on the buffered text, so an error here comes from the data,
        // not from the connection.
        try{
            // secao atual do arquivo; as linhas de dados seguem o titulo da secao
            String titulo = "";
            String linha;
            while ((linha = br.readLine()) != null) {
                switch (linha){
                    case "[VENDEDOR]" : {
                        titulo = vendedor;
                        break;
                    }
                    case "[CLIENTE]" : {
                        titulo = cliente;
                        break;
                    }
                    case "[LOJA]" : {
                        titulo = loja;
                        break;
                    }
                    case "[LOCAL]" : {
                        titulo = local;
                        break;
                    }
                    case "[TITULOS_ABERTOS]" : {
                        titulo = titulos;
                        break;
                    }
                    case "[SECAO]" : {
                        titulo = secao;
                        break;
                    }
                    case "[GRUPO]" : {
                        titulo = grupo;
                        break;
                    }
                    case "[SUBGRUPO]" : {
                        titulo = subgrupo;
                        break;
                    }
                    case "[PRODUTO]" : {
                        titulo = produto;
                        break;
                    }
                    case "[ESTOQUE]" : {
                        titulo = estoque;
                        break;
                    }
                    case "[PRECO]" : {
                        titulo = preco;
                        break;
                    }
                    case "[PLANO DE PAGAMENTO]" : {
                        titulo = planoPag;
                        break;
                    }
                    case "[MEIO_PAGAMENTO]" : {
                        titulo = pagamento;
                        break;
                    }
                    default: {
                        switch (titulo) {
                            case "[VENDEDOR]":{
                                cadastraVendedor(linha);
                                break;
                            }
                            case "[CLIENTE]":{
                                cadastraCliente(linha);
                                break;
                            }
                            case "[LOJA]":{
                                cadastraLoja(linha);
                                break;
                            }
                            case "[LOCAL]":{
                                cadastraLocal(linha);
                                break;
                            }
                            case "[TITULOS_ABERTOS]":{
                                cadastraTitulos(linha);
                                break;
                            }
                            case "[SECAO]":{
                                cadastraSecao(linha);
                                break;
                            }
                            case "[GRUPO]":{
                                cadastraGrupo(linha);
                                break;
                            }
                            case "[SUBGRUPO]":{
                                cadastraSubgrupo(linha);
                                break;
                            }
                            case "[PRODUTO]":{
                                cadastraProduto(linha);
                                break;
                            }
                            case "[ESTOQUE]":{
                                cadastraEstoque(linha);
                                break;
                            }
                            case "[PRECO]":{
                                cadastraPreco(linha);
                                break;
                            }
                            case "[PLANO DE PAGAMENTO]":{
                                cadastraPlano(linha);
                                break;
                            }
                            case "[MEIO PAGAMENTO]":{
                                cadastraMeio(linha);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
            // A parse error also returns 0, but rows inserted before the failing line remain in
            // the tables.
            return 0;
        }
        return 1;
    }

    //*******************************************************************//
    //****************************CADASTRAR******************************//
    //*******************************************************************//
    private void cadastraVendedor(String linha) {
        // String.split drops trailing empty fields, so a row ending in empty columns gives a
        // shorter array, and reading those indexes throws ArrayIndexOutOfBoundsException.
        String[] dados = linha.split(";");
        Usuarios vendedor = new Usuarios();
        vendedor.setCod_usuario(Integer.valueOf(dados[0])); // Cod Vend
        // The text is re-encoded with the default charset and decoded as UTF-8, then apostrophes
        // are removed. The second field fills the name, login and password alike.
        vendedor.setNome(new String(dados[1].trim().getBytes(), Charset.forName("UTF-8")).replaceAll("'", "")); // Nome Vend
        vendedor.setLogin(new String(dados[1].trim().getBytes(), Charset.forName("UTF-8")).replaceAll("'", "")); // Nome Vend
        vendedor.setSenha(new String(dados[1].trim().getBytes(), Charset.forName("UTF-8")).replaceAll("'", "")); // Nome Vend
        // Imported vendors start logged out and are tagged with type "VEN".
        vendedor.setLogado(0);
        vendedor.setTipo("VEN");
        tUser.inserir(vendedor);
    }

    private void cadastraCliente(String linha) {
        String[] dados = linha.split(";");
        Clientes cliente = new Clientes();
        // Spaces are removed from the CPF/CNPJ, the same value gerarTxtPedidos writes back as the
        // client key of an order.
        cliente.setCpf_cnpj(dados[0].replaceAll(" ",""));
        cliente.setCod_cliente(Integer.valueOf(dados[1]));
        cliente.setRazao_social(new String(dados[2].getBytes(), Charset.forName("UTF-8")).replaceAll("'", "")); // Razao Social
        cliente.setTipo_pessoa(dados[3]); //Tipo_pessoa
        cliente.setTipo_preco(Integer.valueOf(dados[4]));
        // Spaces are removed from the date digits before the mask is applied, so the mask only
        // sees the digits.
        cliente.setData_cadastro(mascara.formatar("##-##-####", dados[5].replaceAll(" ",""))); // Data do Cadastro
        cliente.setEndereco(new String(dados[6].getBytes(), Charset.forName("UTF-8")).replaceAll("'", "")); // Endereço
        cliente.setBairro(new String(dados[7].getBytes(), Charset.forName("UTF-8")).replaceAll("'", "")); // Bairro
        cliente.setCEP(mascara.formatar("#####-###", dados[8])); // Cep
        cliente.setFone(dados[9].replaceAll(" ","")); // Telefone
        cliente.setCidade(new String(dados[10].getBytes(), Charset.forName("UTF-8")).replaceAll("'", "")); // Cidade
        cliente.setEstado(new String(dados[11].getBytes(), Charset.forName("UTF-8")).replaceAll("'", "")); // Estado
        cliente.setCod_semana(dados[12]); // Dia
        cliente.setSituacao_block(dados[13]); //Situacao
        cliente.setFantasia(new String(dados[14].getBytes(), Charset.forName("UTF-8")).replaceAll("'", "")); // Fantasia
        cliente.setPonto_referencia(new String(dados[15].getBytes(), Charset.forName("UTF-8")).replaceAll("'", ""));// Ponto de referencia
        cliente.setContato(dados[16]); // Contato
        cliente.setFoneContato(dados[17].replaceAll(" ","")); // Telefone Contato
        cliente.setZona(dados[18]); //Regiao/zona de venda
        // The credit limit arrives with two implied decimals: "150000" becomes "1500.00", which is
        // 1500.0.
        cliente.setLimite_credito(Double.valueOf(formatarNumero(dados[19], 2)));
        cliente.setCod_vendedor(Integer.valueOf(dados[20]));
        // The price table code is optional. When the column is missing or not a number the error
        // is logged and the client is still inserted, with the table code left unset.
        try{
            cliente.setCod_tab_cli(Integer.valueOf(dados[21])); //Cod tabela de preço do cliente
        } catch (Exception e){
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
        }
        tCli.inserir(cliente);
    }

    private void cadastraLoja(String linha) {
        String[] dados = linha.split(";");
        Loja loja = new Loja();
        loja.setCod_loja(Integer.valueOf(dados[0])); //cod loja
        loja.setDescricao(dados[1]); //descricao loja
        tLoja.inserir(loja);
    }

    private void cadastraLocal(String linha) {
        String[] dados = linha.split(";");
        Local local = new Local();
        // The store code comes first, then the local code. A non-numeric value in either throws
        // out to the caller's loop.
        local.setCod_loja(Integer.valueOf(dados[0])); //cod loja-FK
        local.setCod_local(Integer.valueOf(dados[1])); //cod local-PK
        // An empty trailing description is dropped by split, so dados[2] throws. The catch turns
        // that into an empty description, and the local is still inserted.
        try{
            local.setDescricao(dados[2]); //descricao local
        } catch (Exception e){
            local.setDescricao("");
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
        }
        tLocal.inserir(local);
    }

    private void cadastraTitulos(String linha) {
        String[] dados = linha.split(";");
        Titulos titulo = new Titulos();
        titulo.setCod_loja(Integer.valueOf(dados[0])); //cod loja
        titulo.setCpf_cnpj(dados[1]); //cnpj-FK
        // The title number arrives as "number/part"; parsing each side drops leading zeros, so
        // "0012/03" becomes "12.3". A value without "/" throws out to the caller's loop.
        String[] numt = dados[2].split("/");
        titulo.setNum_titulo(Integer.parseInt(numt[0]) + "." + Integer.parseInt(numt[1])); //num titulo
        // The due date digits are passed through the "##/##/####" mask, unlike the hyphenated mask
        // used for client dates.
        titulo.setData_venc(mascara.formatar("##/##/####", dados[3])); //data vencimento
        // The value has two implied decimals: "98765" becomes "987.65".
        titulo.setValor(Double.valueOf(formatarNumero(dados[4], 2))); //valor do titulo
        // Days overdue are optional. A missing or non-numeric value is logged and stored as 0.
        try{
            titulo.setDias_atraso(Integer.valueOf(dados[5])); //dias em atraso
        }catch (Exception e){
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
            titulo.setDias_atraso(0);
        }
        tTitulos.inserir(titulo);
    }

    private void cadastraSecao(String linha) {
        String[] dados = linha.split(";");
        Secao secao = new Secao();
        // Sections carry only a code and a description; groups and subgroups refer back to this
        // code.
        secao.setCod_secao(Integer.valueOf(dados[0])); // cod secao
        secao.setDescricao(dados[1]); // Descricao
        tSecao.inserir(secao);
    }

    private void cadastraGrupo(String linha) {
        String[] dados = linha.split(";");
        Grupo grupo = new Grupo();
        // Group rows list the parent section code before their own code.
        grupo.setCod_secao(Integer.valueOf(dados[0])); // cod secao FK
        grupo.setCod_grupo(Integer.valueOf(dados[1])); //cod grupo PK
        grupo.setDescricao(dados[2]); // Descricao
        tGrupo.inserir(grupo);
    }

    private void cadastraSubgrupo(String linha) {
        String[] dados = linha.split(";");
        Subgrupo subG = new Subgrupo();
        // Subgroup rows list the section code, then the group code, then their own code.
        subG.setCod_secao(Integer.valueOf(dados[0])); //cod secao FK
        subG.setCod_grupo(Integer.valueOf(dados[1])); //cod grupo FK
        subG.setCod_subgrupo(Integer.valueOf(dados[2])); // cod subgrupo PK
        subG.setDescricao(dados[3]); //Descricao
        tSubG.inserir(subG);
    }

    private void cadastraProduto(String linha) {
        String[] dados = linha.split(";");
        Produtos produto = new Produtos();
        produto.setCod_loja(Integer.valueOf(dados[0])); //cod loja
        produto.setCod_produto(Integer.valueOf(dados[1]));
        produto.setDescricao(dados[2]); //Descricao
        produto.setUnid_medida(dados[3]); //Unidade de Medida
        produto.setCodSecao(Integer.valueOf(dados[4])); //cod secao
        produto.setCodGrupo(Integer.valueOf(dados[5])); //cod grupo
        produto.setCodSubgrupo(Integer.valueOf(dados[6])); //Cod Subgrupo
        // The three discounts and the items-per-package value all use two implied decimals, so
        // "1050" becomes 10.5.
        produto.setDesc1(Double.valueOf(formatarNumero(dados[7], 2))); //Desconto do produto
        produto.setDesc2(Double.valueOf(formatarNumero(dados[8], 2))); //Desconto do produto
        produto.setDesc3(Double.valueOf(formatarNumero(dados[9], 2))); //Desconto do produto
        produto.setItem_embalagem(Double.valueOf(formatarNumero(dados[10], 2))); //Itens por embalagem
        tProd.inserir(produto);
    }

    private void cadastraEstoque(String linha) {
        String[] dados = linha.split(";");
        Estoque estoque = new Estoque();
        estoque.setCod_loja(Integer.valueOf(dados[0])); //cod loja - fk
        estoque.setCod_local(Integer.valueOf(dados[1])); //cod local - fk
        estoque.setCod_prod(Integer.valueOf(dados[2])); // cod produto - fk
        // Stock uses three implied decimals, unlike prices: "12500" becomes "12.500", which is
        // 12.5.
        estoque.setEstoque(Double.valueOf(formatarNumero(dados[3], 3))); //estoque
        tEstoque.inserir(estoque);
    }

    private void cadastraPreco(String linha) {
        String[] dados = linha.split(";");
        Preco preco = new Preco();
        preco.setCod_loja(Integer.valueOf(dados[0]));
        preco.setCod_prod(Integer.valueOf(dados[1]));
        preco.setCod_tabela(Integer.valueOf(dados[2]));
        // Each price row holds three prices for one store, product and table code, each with two
        // implied decimals.
        preco.setPreco1(Double.valueOf(formatarNumero(dados[3], 2)));
        preco.setPreco2(Double.valueOf(formatarNumero(dados[4], 2)));
        preco.setPreco3(Double.valueOf(formatarNumero(dados[5], 2)));
        tPreco.inserir(preco);
    }

    private void cadastraPlano(String linha) {
        String[] dados = linha.split(";");
        PlanoPag plano = new PlanoPag();
        plano.setCod_plano(Integer.valueOf(dados[0]));
        plano.setDescricao(dados[1]);

        // The installment count and the two term fields are each parsed on their own. A missing or
        // bad value is logged and set to 0 without stopping the others or the insert.
        try{
            plano.setNum_parc(Integer.valueOf(dados[2])); //num parcelas
        }catch (Exception e){
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
            plano.setNum_parc(0);
        }
        try{
            plano.setPrazo_p_parc(Integer.valueOf(dados[3]));
        }catch (Exception e){
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
            plano.setPrazo_p_parc(0);
        }
        try{
            plano.setPrazo_e_parc(Integer.valueOf(dados[4]));
        }catch (Exception e){
            new GerenciadorLog().salvarArquivo(e.getMessage() + "\n" + e.getLocalizedMessage());
            plano.setPrazo_e_parc(0);
        }
        tPlano.inserir(plano);
    }

    private void cadastraMeio(String linha) {
        String[] dados = linha.split(";");
        MeioPag pag = new MeioPag();
        // The payment method code must be numeric; a bad value throws out to the caller's loop
        // before anything is inserted.
        pag.setCod_forma(Integer.valueOf(dados[0])); // Cod forma de pgto
        pag.setDescricao(dados[1]); // Descricao forma de pgto
        tMeio.inserir(pag);
    }

}
