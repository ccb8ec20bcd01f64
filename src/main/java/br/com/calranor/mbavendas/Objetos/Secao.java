package br.com.calranor.mbavendas.Objetos;

/**
 * Product section identified by its code. Spinners show it by its description.
 */
public class Secao {

    private int cod_secao;
    private String descricao;

    public Secao() {
    }

    public int getCod_secao() {
        return cod_secao;
    }

    public void setCod_secao(int cod_secao) {
        this.cod_secao = cod_secao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        // The display text is only the description, so this returns null when none was set.
        return getDescricao();
    }
}
