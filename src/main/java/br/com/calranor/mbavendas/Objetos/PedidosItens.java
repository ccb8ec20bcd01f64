package br.com.calranor.mbavendas.Objetos;

import java.io.Serializable;

/**
 * One line of an order: product, store, quantity, unit price and the line's discount in R$ (for
 * the whole quantity, not per unit). Serializable because it travels inside a Pedidos extra.
 * estoque and unidade_medida are display data copied from the product and are not saved with the
 * order.
 */
public class PedidosItens implements Serializable {

    private static final long serialVersionUID = 1L;

    private int cod_pedido;
    private int cod_produto;
    private int cod_loja;
    private String descricao;
    /**
     * Delivery date as ddMMyyyy, eight digits with no separators.
     */
    private String data_entrega;
    private double quant;
    /**
     * Unit price.
     */
    private double valor;
    private double desconto;
    private double estoque;
    private String unidade_medida;

    public PedidosItens() {
    }

    public int getCod_pedido() {
        return cod_pedido;
    }

    public void setCod_pedido(int cod_pedido) {
        this.cod_pedido = cod_pedido;
    }

    public int getCod_produto() {
        return cod_produto;
    }

    public void setCod_produto(int cod_produto) {
        this.cod_produto = cod_produto;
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

    public String getData_entrega() {
        return data_entrega;
    }

    public void setData_entrega(String data_entrega) {
        this.data_entrega = data_entrega;
    }

    public double getQuant() {
        return quant;
    }

    public void setQuant(double quant) {
        this.quant = quant;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getDesconto() {
        return desconto;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    public double getEstoque() {
        return estoque;
    }

    public void setEstoque(double estoque) {
        this.estoque = estoque;
    }

    public String getUnidade_medida() {
        return unidade_medida;
    }

    public void setUnidade_medida(String unidade_medida) {
        this.unidade_medida = unidade_medida;
    }
}
