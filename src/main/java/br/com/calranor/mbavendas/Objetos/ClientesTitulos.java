package br.com.calranor.mbavendas.Objetos;

import java.util.ArrayList;
import java.util.List;

/**
 * A client with its open titles and their totals, for the titles screen. The totals are set by the
 * caller and are not computed from the list here.
 */
public class ClientesTitulos {

    private String cpf_cnpj;
    private String razao;
    private List<Titulos> titulos = new ArrayList<>();
    private double totalPendente;
    private double totalAtrazado;

    public ClientesTitulos() {
    }

    public void setCpf_cnpj(String cpf_cnpj) {
        this.cpf_cnpj = cpf_cnpj;
    }

    public String getRazao() {
        return razao;
    }

    public void setRazao(String razao) {
        this.razao = razao;
    }

    /**
     * Never null: starts empty.
     */
    public List<Titulos> getTitulos() {
        return titulos;
    }

    public void addTitulos(Titulos titulo) {
        titulos.add(titulo);
    }

    public double getTotalPendente() {
        return totalPendente;
    }

    public void setTotalPendente(double totalPendente) {
        this.totalPendente = totalPendente;
    }

    public double getTotalAtrazado() {
        return totalAtrazado;
    }

    public void setTotalAtrazado(double totalAtrazado) {
        this.totalAtrazado = totalAtrazado;
    }
}
