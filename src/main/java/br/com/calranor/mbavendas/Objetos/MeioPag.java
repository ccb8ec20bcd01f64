package br.com.calranor.mbavendas.Objetos;

/**
 * Payment method (forma de pagamento). Spinners show it by its description, and the order screen
 * matches the selection back by that text.
 */
public class MeioPag {

    private int cod_forma;
    private String descricao;

    public MeioPag() {
    }

    public int getCod_forma() {
        return cod_forma;
    }

    public void setCod_forma(int cod_forma) {
        this.cod_forma = cod_forma;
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
