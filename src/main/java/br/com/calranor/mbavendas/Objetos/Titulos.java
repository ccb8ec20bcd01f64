/*
 * Plain data holder for one Titulos record: cod_loja, cpf_cnpj, num_titulo, data_venc, valor and
 * dias_atraso, built either by the six-argument constructor or by the empty one plus setters, with
 * one getter and setter per field and no checks on the values passed in.
 */
package br.com.calranor.mbavendas.Objetos;

public class Titulos {

    private int cod_loja;
    private String cpf_cnpj;
    private String num_titulo;
    /**
     * Kept as a String, so no date parsing happens here and any ordering on it is by text.
     */
    private String data_venc;
    /**
     * A double, so amounts follow binary floating point; for example 0.1 + 0.2 is not exactly 0.3.
     */
    private double valor;
    private int dias_atraso;

    public Titulos(int cod_loja, String cpf_cnpj, String num_titulo, String data_venc, double valor, int dias_atraso) {
        this.cod_loja = cod_loja;
        this.cpf_cnpj = cpf_cnpj;
        this.num_titulo = num_titulo;
        this.data_venc = data_venc;
        this.valor = valor;
        this.dias_atraso = dias_atraso;
    }

    /**
     * Leaves the int and double fields at 0 and the String fields at null.
     */
    public Titulos() {
    }

    public int getCod_loja() {
        return cod_loja;
    }

    public void setCod_loja(int cod_loja) {
        this.cod_loja = cod_loja;
    }

    public String getCpf_cnpj() {
        return cpf_cnpj;
    }

    public void setCpf_cnpj(String cpf_cnpj) {
        this.cpf_cnpj = cpf_cnpj;
    }

    public String getNum_titulo() {
        return num_titulo;
    }

    public void setNum_titulo(String num_titulo) {
        this.num_titulo = num_titulo;
    }

    public String getData_venc() {
        return data_venc;
    }

    public void setData_venc(String data_venc) {
        this.data_venc = data_venc;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public int getDias_atraso() {
        return dias_atraso;
    }

    public void setDias_atraso(int dias_atraso) {
        this.dias_atraso = dias_atraso;
    }
}
