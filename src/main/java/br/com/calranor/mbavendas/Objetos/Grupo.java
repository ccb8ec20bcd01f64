package br.com.calranor.mbavendas.Objetos;

/**
 * Product group identified by the section and group codes together. Spinners show it by its
 * description.
 */
public class Grupo {

    private int cod_secao, cod_grupo;
    private String descricao;

    public Grupo() {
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
