package br.com.calranor.mbavendas.Objetos;

/**
 * Payment plan: number of installments and the days to the first and between installments.
 * Spinners show it by its description, and the order screen matches the selection back by that
 * text.
 */
public class PlanoPag {

    private int cod_plano;
    private String descricao;
    private int num_parc;
    private int prazo_p_parc;
    private int prazo_e_parc;

    public PlanoPag() {
    }

    public int getCod_plano() {
        return cod_plano;
    }

    public void setCod_plano(int cod_plano) {
        this.cod_plano = cod_plano;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getNum_parc() {
        return num_parc;
    }

    public void setNum_parc(int num_parc) {
        this.num_parc = num_parc;
    }

    public int getPrazo_p_parc() {
        return prazo_p_parc;
    }

    public void setPrazo_p_parc(int prazo_p_parc) {
        this.prazo_p_parc = prazo_p_parc;
    }

    public int getPrazo_e_parc() {
        return prazo_e_parc;
    }

    public void setPrazo_e_parc(int prazo_e_parc) {
        this.prazo_e_parc = prazo_e_parc;
    }

    @Override
    public String toString() {
        // The display text is only the description, so this returns null when none was set.
        return getDescricao();
    }
}
