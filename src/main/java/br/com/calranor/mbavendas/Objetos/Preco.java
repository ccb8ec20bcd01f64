/*
 * Plain data holder for the prices of one product in one store; it has no logic, so each getter
 * returns what its setter last stored.
 */
package br.com.calranor.mbavendas.Objetos;

/**
 * Prices of one product in a store: preco1, preco2 and preco3 are the prices of tables 1 to 3.
 */
public class Preco {

    /**
     * cod_loja and cod_prod together say which product and store the prices belong to; nothing
     * here checks that they match a Produtos row.
     */
    private int cod_loja;
    private int cod_prod;
    private int cod_tabela;
    /**
     * Doubles default to 0.0, so a price that was never set reads as zero and not as missing.
     */
    private double preco1, preco2, preco3;

    public Preco() {
    }

    public int getCod_loja() {
        return cod_loja;
    }

    public void setCod_loja(int cod_loja) {
        this.cod_loja = cod_loja;
    }

    public int getCod_prod() {
        return cod_prod;
    }

    public void setCod_prod(int cod_prod) {
        this.cod_prod = cod_prod;
    }

    public int getCod_tabela() {
        return cod_tabela;
    }

    public void setCod_tabela(int cod_tabela) {
        this.cod_tabela = cod_tabela;
    }

    public double getPreco1() {
        return preco1;
    }

    public void setPreco1(double preco1) {
        this.preco1 = preco1;
    }

    public double getPreco2() {
        return preco2;
    }

    public void setPreco2(double preco2) {
        this.preco2 = preco2;
    }

    public double getPreco3() {
        return preco3;
    }

    public void setPreco3(double preco3) {
        this.preco3 = preco3;
    }
}
