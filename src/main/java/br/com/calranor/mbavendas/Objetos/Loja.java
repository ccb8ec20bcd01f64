/*
 * Plain holder with no checks; Pedidos and Estoque carry the same cod_loja, and Configuracao keeps
 * it as text in loja.
 */
package br.com.calranor.mbavendas.Objetos;

/**
 * Store identified by its code, with its description.
 */
public class Loja {

    private int cod_loja;
    private String descricao;

    public Loja() {
    }

    public int getCod_loja() {
        return cod_loja;
    }

    public void setCod_loja(int cod_loja) {
        this.cod_loja = cod_loja;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
