package br.com.calranor.mbavendas.Objetos;

import java.io.Serializable;

/**
 * App settings kept in the single CONF row: server credentials, store, discount rules and display
 * flags. Serializable so it can travel as an intent extra. The no-arg constructor leaves every
 * text field empty ("") and every number at 0.
 */
public class Configuracao implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbName = "";
    private String cod_emp = "";
    private String url = "";
    private String dbUser = "";
    private String dbPass = "";
    /**
     * Store code as text; callers parse it with Integer.parseInt where a number is needed.
     */
    private String loja = "";
    private double descontoMax;
    private int estoqueNegativo;
    private int exibirEstoque;
    private int preco01, preco02, preco03;
    private int sync_txt;
    private String data_atual = "";
    private String key_val = "";
    /**
     * "P" for a percentage discount, anything else for an amount in R$.
     */
    private String tipo_desconto = "";
    /**
     * "P" for a discount on the whole order, "I" for a discount per item.
     */
    private String descontoPedido_item = "";
    /**
     * Stored as 0/1, read back as a boolean by getArredondamento.
     */
    private int arredondamento;
    private String ultima_sync_aviso = "";
    private String razao_social = "";
    private int show_client;

    public Configuracao() {
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getCod_emp() {
        return cod_emp;
    }

    public void setCod_emp(String cod_emp) {
        this.cod_emp = cod_emp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDbUser() {
        return dbUser;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public String getDbPass() {
        return dbPass;
    }

    public void setDbPass(String dbPass) {
        this.dbPass = dbPass;
    }

    public String getLoja() {
        return loja;
    }

    public void setLoja(String loja) {
        this.loja = loja;
    }

    public double getDescontoMax() {
        return descontoMax;
    }

    public void setDescontoMax(double descontoMax) {
        this.descontoMax = descontoMax;
    }

    public int getEstoqueNegativo() {
        return estoqueNegativo;
    }

    public void setEstoqueNegativo(int estoqueNegativo) {
        this.estoqueNegativo = estoqueNegativo;
    }

    public int getExibirEstoque() {
        return exibirEstoque;
    }

    public void setExibirEstoque(int exibirEstoque) {
        this.exibirEstoque = exibirEstoque;
    }

    public int getPreco01() {
        return preco01;
    }

    public void setPreco01(int preco01) {
        this.preco01 = preco01;
    }

    public int getPreco02() {
        return preco02;
    }

    public void setPreco02(int preco02) {
        this.preco02 = preco02;
    }

    public int getPreco03() {
        return preco03;
    }

    public void setPreco03(int preco03) {
        this.preco03 = preco03;
    }

    public int getSync_txt() {
        return sync_txt;
    }

    public void setSync_txt(int sync_txt) {
        this.sync_txt = sync_txt;
    }

    public void setData_atual(String data_atual) {
        this.data_atual = data_atual;
    }

    public void setKey_val(String key_val) {
        this.key_val = key_val;
    }

    public String getTipo_desconto() {
        return tipo_desconto;
    }

    public void setTipo_desconto(String tipo_desconto) {
        this.tipo_desconto = tipo_desconto;
    }

    public String getDescontoPedido_item() {
        return descontoPedido_item;
    }

    public void setDescontoPedido_item(String descontoPedido_item) {
        this.descontoPedido_item = descontoPedido_item;
    }

    /**
     * True only when the stored flag is 1.
     */
    public boolean getArredondamento() {
        return arredondamento == 1;
    }

    public void setArredondamento(int arredondamento) {
        this.arredondamento = arredondamento;
    }

    public String getUltima_sync_aviso() {
        return ultima_sync_aviso;
    }

    public void setUltima_sync_aviso(String ultima_sync_aviso) {
        this.ultima_sync_aviso = ultima_sync_aviso;
    }

    public String getRazao_social() {
        return razao_social;
    }

    public void setRazao_social(String razao_social) {
        this.razao_social = razao_social;
    }

    public int getShow_client() {
        return show_client;
    }

    public void setShow_client(int show_client) {
        this.show_client = show_client;
    }
}
