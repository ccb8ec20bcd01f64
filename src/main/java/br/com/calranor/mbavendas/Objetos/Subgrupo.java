/*
 * Holds one Subgrupo record, the codes cod_secao, cod_grupo and cod_subgrupo plus a descricao
 * text, filled either by the four-argument constructor or by the empty constructor followed by
 * setters.
 */
package br.com.calranor.mbavendas.Objetos;

public class Subgrupo {

    /**
     * With the empty constructor these codes start at 0 and descricao at null until a setter runs.
     */
    private int cod_secao, cod_grupo, cod_subgrupo;
    private String descricao;

    public Subgrupo() {
    }

    public Subgrupo(int cod_secao, int cod_grupo, int cod_subgrupo, String descricao) {
        this.cod_secao = cod_secao;
        this.cod_grupo = cod_grupo;
        this.cod_subgrupo = cod_subgrupo;
        this.descricao = descricao;
    }

    public int getCod_secao() {
        return cod_secao;
    }

    public void setCod_secao(int cod_secao) {
        this.cod_secao = cod_secao;
    }

    public int getCod_grupo() {
        return cod_grupo;
    }

    public void setCod_grupo(int cod_grupo) {
        this.cod_grupo = cod_grupo;
    }

    public int getCod_subgrupo() {
        return cod_subgrupo;
    }

    public void setCod_subgrupo(int cod_subgrupo) {
        this.cod_subgrupo = cod_subgrupo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Returns only descricao, so any view that prints the object shows the text, or null if
     * descricao was never set.
     */
    @Override
    public String toString() {
        return getDescricao();
    }
}
