package br.com.calranor.mbavendas.Objetos;

/**
 * Stock of one product at one location of a store. In grouped listings cod_local is left at 0 and
 * estoque is the sum over all locations.
 */
public class Estoque {

    private int cod_loja;
    private int cod_local;
    private int cod_prod;
    private double estoque;

    public Estoque() {
    }

    public int getCod_loja() {
        return cod_loja;
    }

    public void setCod_loja(int cod_loja) {
        this.cod_loja = cod_loja;
    }

    public int getCod_local() {
        return cod_local;
    }

    public void setCod_local(int cod_local) {
        this.cod_local = cod_local;
    }

    public int getCod_prod() {
        return cod_prod;
    }

    public void setCod_prod(int cod_prod) {
        this.cod_prod = cod_prod;
    }

    public double getEstoque() {
        return estoque;
    }

    public void setEstoque(double estoque) {
        this.estoque = estoque;
    }
}
