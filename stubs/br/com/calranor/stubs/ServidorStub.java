/*
 * ServidorStub: a stand-in for the app's web service (http://servidor.example/vendas/<name>.php)
 * and for the licence server (http://www.licencas.example/app/getChave.php), for tests and the
 * start command. It is NOT the real service: it answers from the data file (stubs/dados.json) in
 * the row shapes the app's client code reads, and keeps received orders in memory only.
 *
 * The app reaches it through the JVM proxy settings (http.proxyHost=127.0.0.1,
 * http.proxyPort=<porta>), so requests carry the absolute URL in the request line and dispatch is
 * on host + path. Licence calls are always refused (HTTP 403, no key). Every call but
 * getDadosEmpresa.php must carry dbName, dbUser and dbPass of a company in the data file, or it
 * gets HTTP 403 with an empty body (the client only reads 200 answers).
 *
 * Alone: java -cp <classes>:<android-all jar> br.com.calranor.stubs.ServidorStub [porta] [dados.json]
 */
package br.com.calranor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServidorStub {
    static final String HOST_SERVICO = "servidor.example", PREFIXO = "/vendas/";
    static final String HOST_LICENCA = "www.licencas.example", CAMINHO_LICENCA = "/app/getChave.php";
    private static final DateTimeFormatter VENCIMENTO = DateTimeFormatter.ofPattern("ddMMuuuu");
    private static final DateTimeFormatter DATA_AVISO = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
    /** Service name to the table of the data file it lists as-is. */
    private static final Map<String, String> TABELAS = new HashMap<>();
    static {
        String[][] t = {{"getUsers.php", "usuarios"}, {"getCliente.php", "clientes"}, {"getProduto.php", "produtos"},
                {"getEstoque.php", "estoque"}, {"getPreco.php", "precos"}, {"getSecao.php", "secoes"},
                {"getGrupo.php", "grupos"}, {"getSubgrupo.php", "subgrupos"}, {"getMeioPag.php", "meiospag"},
                {"getPlanoPag.php", "planospag"}, {"getImagens.php", "imagens"}};
        for (String[] par : t) TABELAS.put(par[0], par[1]);
    }

    private final HttpServer http;
    private final JSONArray empresas;
    private final List<JSONObject> pedidos = new ArrayList<>();
    private int proximoNumero = 1000;

    private ServidorStub(HttpServer http, JSONArray empresas) {
        this.http = http;
        this.empresas = empresas;
    }

    /** Starts on 127.0.0.1:porta (0 = a free port) with the companies of the data file. */
    public static ServidorStub iniciar(int porta, File dados) throws IOException {
        String texto = new String(Files.readAllBytes(dados.toPath()), StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        ServidorStub stub;
        try {
            stub = new ServidorStub(http, new JSONObject(texto).getJSONArray("empresas"));
        } catch (JSONException e) {
            throw new IOException("dados inválidos em " + dados + ": " + e.getMessage(), e);
        }
        http.createContext("/", stub::atender);
        http.start();
        return stub;
    }

    public int porta() { return http.getAddress().getPort(); }

    public void parar() { http.stop(0); }

    /** The order objects received by sendPedidos2.php since start, in arrival order. */
    public synchronized List<JSONObject> pedidosRecebidos() { return new ArrayList<>(pedidos); }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dados = new File(args.length > 1 ? args[1] : "stubs/dados.json");
        ServidorStub stub = iniciar(porta, dados);
        System.out.println("ServidorStub em 127.0.0.1:" + stub.porta() + " (proxy HTTP), dados " + dados);
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            Map<String, String> form = lerFormulario(ex.getRequestBody());
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : hostDoCabecalho(ex);
            String caminho = uri.getPath() == null ? "" : uri.getPath();
            if (HOST_LICENCA.equalsIgnoreCase(host) && caminho.equals(CAMINHO_LICENCA)) {
                responder(ex, 403, "text/plain", "");   // the licence stand-in never grants a key
            } else if (!HOST_SERVICO.equalsIgnoreCase(host) || !caminho.startsWith(PREFIXO)) {
                responder(ex, 404, "text/plain", "");
            } else {
                servico(ex, caminho.substring(PREFIXO.length()), form);
            }
        } catch (RuntimeException | JSONException e) {
            responder(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void servico(HttpExchange ex, String nome, Map<String, String> form) throws IOException, JSONException {
        if (nome.equals("getDadosEmpresa.php")) {
            JSONObject emp = null;
            for (int i = 0; i < empresas.length(); i++) {
                if (empresas.getJSONObject(i).getString("cod_emp").equals(form.get("cod_emp"))) emp = empresas.getJSONObject(i);
            }
            JSONArray linha = new JSONArray();
            for (int i = 0; i < 13; i++) linha.put(emp == null ? JSONObject.NULL : emp.getJSONArray("empresa").get(i));
            responderJson(ex, linha);
            return;
        }
        JSONObject emp = empresaDasCredenciais(form);
        if (emp == null) {
            responder(ex, 403, "text/plain", "");   // wrong or missing dbName/dbUser/dbPass
            return;
        }
        if (TABELAS.containsKey(nome)) {
            responderJson(ex, emp.getJSONArray(TABELAS.get(nome)));
        } else if (nome.equals("getTitulos.php")) {
            responderJson(ex, titulos(emp));
        } else if (nome.equals("getQuantImg.php")) {
            responderJson(ex, new JSONArray().put(new JSONArray().put(emp.getJSONArray("imagens").length())));
        } else if (nome.equals("getAvisos.php")) {
            JSONArray avisos = avisos(emp, form.get("user"), form.get("ultima_data"));
            if (avisos.length() == 0) responder(ex, 200, "text/plain; charset=utf-8", "vazio");
            else responderJson(ex, avisos);
        } else if (nome.equals("sendPedidos2.php")) {
            JSONArray resposta = receberPedidos(form.get("json"));
            if (resposta == null) responder(ex, 400, "text/plain", "");
            else responderJson(ex, resposta);
        } else {
            responder(ex, 404, "text/plain", "");
        }
    }

    private JSONObject empresaDasCredenciais(Map<String, String> form) throws JSONException {
        for (int i = 0; i < empresas.length(); i++) {
            JSONArray dados = empresas.getJSONObject(i).getJSONArray("empresa");
            if (dados.getString(0).equals(form.get("dbName")) && dados.getString(1).equals(form.get("dbUser"))
                    && dados.getString(2).equals(form.get("dbPass"))) return empresas.getJSONObject(i);
        }
        return null;
    }

    /** Rows [cod_loja, cpf_cnpj, num_titulo, vencimento ddMMyyyy, valor, dias_atraso as of today]. */
    private static JSONArray titulos(JSONObject emp) throws JSONException {
        JSONArray linhas = new JSONArray(), titulos = emp.getJSONArray("titulos");
        for (int i = 0; i < titulos.length(); i++) {
            JSONArray t = titulos.getJSONArray(i);
            long atraso = ChronoUnit.DAYS.between(LocalDate.parse(t.getString(3), VENCIMENTO), LocalDate.now());
            linhas.put(new JSONArray().put(t.getInt(0)).put(t.getString(1)).put(t.getString(2)).put(t.getString(3))
                    .put(t.getDouble(4)).put(Math.max(0, atraso)));
        }
        return linhas;
    }

    /** Notices for the user code sent, dated after ultima_data (missing or unreadable: all of them). */
    private static JSONArray avisos(JSONObject emp, String usuario, String ultimaData) throws JSONException {
        LocalDateTime desde = null;
        try {
            if (ultimaData != null && !ultimaData.trim().isEmpty()) desde = LocalDateTime.parse(ultimaData.trim(), DATA_AVISO);
        } catch (RuntimeException e) {
            desde = null;   // e.g. the app's first-run default "0000/00/00 00:00:00"
        }
        JSONArray linhas = new JSONArray(), avisos = emp.getJSONArray("avisos");
        for (int i = 0; i < avisos.length(); i++) {
            JSONArray a = avisos.getJSONArray(i);
            if (!String.valueOf(a.getInt(0)).equals(usuario)) continue;
            if (desde != null && !LocalDateTime.parse(a.getString(2), DATA_AVISO).isAfter(desde)) continue;
            linhas.put(new JSONArray().put(a.getString(1)).put(a.getString(2)).put(a.getString(3)).put(a.getString(4)));
        }
        return linhas;
    }

    /** Stores each order object as received; rows [cod_pedido of the app, number given here]; null if unreadable. */
    private synchronized JSONArray receberPedidos(String json) {
        List<JSONObject> recebidos = new ArrayList<>();
        try {
            JSONArray lista = new JSONArray(json == null ? "" : json);
            for (int i = 0; i < lista.length(); i++) {
                JSONObject pedido = lista.getJSONObject(i);
                pedido.get("cod_pedido");
                recebidos.add(pedido);
            }
        } catch (JSONException e) {
            return null;
        }
        JSONArray resposta = new JSONArray();
        for (JSONObject pedido : recebidos) {
            pedidos.add(pedido);
            resposta.put(new JSONArray().put(pedido.opt("cod_pedido")).put(proximoNumero++));
        }
        return resposta;
    }

    /** Form body parsed as PHP does: split on &, then on the first =, then urldecode (+, valid %XX) as UTF-8. */
    static Map<String, String> lerFormulario(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
        String corpo = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);   // one char per byte
        Map<String, String> form = new HashMap<>();
        for (String par : corpo.split("&")) {
            int igual = par.indexOf('=');
            String nome = decodificar(igual < 0 ? par : par.substring(0, igual));
            if (!nome.isEmpty()) form.put(nome, igual < 0 ? "" : decodificar(par.substring(igual + 1)));
        }
        return form;
    }

    private static String decodificar(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else {
                out.write(c);   // a raw byte, thanks to ISO-8859-1; an invalid % stays as it is, as in PHP
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String hostDoCabecalho(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) return "";
        int doisPontos = host.lastIndexOf(':');
        return doisPontos > 0 && !host.endsWith("]") ? host.substring(0, doisPontos) : host;
    }

    /** JSON with every non-ASCII character as \\uXXXX (like PHP's json_encode), so it reads the same in any charset. */
    private static void responderJson(HttpExchange ex, JSONArray json) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toString().toCharArray()) {
            if (c < 0x80) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        responder(ex, 200, "application/json; charset=utf-8", sb.toString());
    }

    private static void responder(HttpExchange ex, int status, String tipo, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }
}
