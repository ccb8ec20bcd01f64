/*
 * Plain holder with no checks. Estoque carries the same cod_loja and cod_local pair, and a grouped
 * Estoque leaves cod_local at 0 instead of naming one location.
 */
package br.com.calranor.mbavendas.Objetos;

/**
 * Stock location of a store, identified by the store and location codes together.
 */
public class Local {

    private int cod_loja;
    private int cod_local;
    private String descricao;

    public Local() {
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

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
