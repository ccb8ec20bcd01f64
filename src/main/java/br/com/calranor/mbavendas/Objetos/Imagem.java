package br.com.calranor.mbavendas.Objetos;

/**
 * Product picture stored as Base64 text. A product can have several, ordered by the sequential
 * code.
 */
public class Imagem {

    private int sequencial;
    private int cod_produto;
    private String imagem;

    public Imagem() {
    }

    public int getSequencial() {
        return sequencial;
    }

    public void setSequencial(int sequencial) {
        this.sequencial = sequencial;
    }

    public int getCod_produto() {
        return cod_produto;
    }

    public void setCod_produto(int cod_produto) {
        this.cod_produto = cod_produto;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }
}
