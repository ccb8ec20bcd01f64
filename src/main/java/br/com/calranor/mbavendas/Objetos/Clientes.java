/*
 * Client record carried by value. Pedidos holds one as its cliente; toJson sends only its cpf_cnpj
 * to the server, and toPrint prints its razao_social and a masked cpf_cnpj. Every other field is
 * plain storage, set and read through the matching accessors with no conversion.
 */
package br.com.calranor.mbavendas.Objetos;

import java.io.Serializable;

/**
 * Client row from CLIENTES. Serializable because it travels inside a Pedidos extra. Dates, CEP and
 * phones are kept as text exactly as received; nothing is checked or formatted here.
 */
public class Clientes implements Serializable {

    /**
     * Java serialization compares this value when reading an object back, so a Clientes written
     * with a different value fails to deserialize, and the Pedidos carrying it fails with it.
     */
    private static final long serialVersionUID = 1L;

    private int cod_cliente;
    /**
     * The only client value sent in the order JSON. toPrint trims it and uses the CNPJ mask when
     * it is longer than 11 characters, otherwise the CPF mask: "12345678901" prints as
     * "123.456.789-01" and "12345678000190" as "12.345.678/0001-90".
     */
    private String cpf_cnpj;
    /**
     * Printed after "Cliente: " in toPrint, as empty text when null.
     */
    private String razao_social;
    private String tipo_pessoa;
    /**
     * Price table (1, 2 or 3) used for this client's items.
     */
    private int tipo_preco;
    private String data_cadastro;
    private String endereco;
    private String bairro;
    private String cep;
    private String fone;
    private String cidade;
    private String estado;
    private String cod_semana;
    private String situacao_block;
    private String fantasia;
    private String ponto_referencia;
    private String contato;
    private String foneContato;
    private String zona;
    /**
     * Stays 0 when never set, since the field has no initializer.
     */
    private double limite_credito;
    private int cod_vendedor;
    private int cod_tab_cli;
    private String data_nasc;
    private String obs;

    /**
     * Unlike Configuracao, leaves every text field null and every number 0; toPrint reads a null
     * razao_social or cpf_cnpj as empty text.
     */
    public Clientes() {
    }

    public int getCod_cliente() {
        return cod_cliente;
    }

    public void setCod_cliente(int cod_cliente) {
        this.cod_cliente = cod_cliente;
    }

    public String getCpf_cnpj() {
        return cpf_cnpj;
    }

    public void setCpf_cnpj(String cpf_cnpj) {
        this.cpf_cnpj = cpf_cnpj;
    }

    public String getRazao_social() {
        return razao_social;
    }

    public void setRazao_social(String razao_social) {
        this.razao_social = razao_social;
    }

    public String getTipo_pessoa() {
        return tipo_pessoa;
    }

    public void setTipo_pessoa(String tipo_pessoa) {
        this.tipo_pessoa = tipo_pessoa;
    }

    public int getTipo_preco() {
        return tipo_preco;
    }

    /**
     * Accepts any int; nothing here keeps it within 1 to 3.
     */
    public void setTipo_preco(int tipo_preco) {
        this.tipo_preco = tipo_preco;
    }

    public String getData_cadastro() {
        return data_cadastro;
    }

    public void setData_cadastro(String data_cadastro) {
        this.data_cadastro = data_cadastro;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    /**
     * The accessors for cep are named getCEP and setCEP, not after the field, so callers must use
     * these names.
     */
    public String getCEP() {
        return cep;
    }

    public void setCEP(String cep) {
        this.cep = cep;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCod_semana() {
        return cod_semana;
    }

    public void setCod_semana(String cod_semana) {
        this.cod_semana = cod_semana;
    }

    public String getSituacao_block() {
        return situacao_block;
    }

    public void setSituacao_block(String situacao_block) {
        this.situacao_block = situacao_block;
    }

    public String getFantasia() {
        return fantasia;
    }

    public void setFantasia(String fantasia) {
        this.fantasia = fantasia;
    }

    public String getPonto_referencia() {
        return ponto_referencia;
    }

    public void setPonto_referencia(String ponto_referencia) {
        this.ponto_referencia = ponto_referencia;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getFoneContato() {
        return foneContato;
    }

    public void setFoneContato(String foneContato) {
        this.foneContato = foneContato;
    }

    public String getZona() {
        return zona;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    public double getLimite_credito() {
        return limite_credito;
    }

    public void setLimite_credito(double limite_credito) {
        this.limite_credito = limite_credito;
    }

    public int getCod_vendedor() {
        return cod_vendedor;
    }

    public void setCod_vendedor(int cod_vendedor) {
        this.cod_vendedor = cod_vendedor;
    }

    public int getCod_tab_cli() {
        return cod_tab_cli;
    }

    public void setCod_tab_cli(int cod_tab_cli) {
        this.cod_tab_cli = cod_tab_cli;
    }

    public String getData_nasc() {
        return data_nasc;
    }

    public void setData_nasc(String data_nasc) {
        this.data_nasc = data_nasc;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }
}
