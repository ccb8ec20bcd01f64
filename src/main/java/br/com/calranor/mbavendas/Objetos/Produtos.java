/*
 * Mutable bean for one product row of one store, with no behaviour beyond getters and setters.
 * Every consistency rule belongs to whoever fills it, for example that the section, group and
 * subgroup descriptions match their codes. Primitive fields start at zero and strings at null. A
 * product read by a query that skips a column therefore reports 0 or null for it rather than
 * failing.
 */
package br.com.calranor.mbavendas.Objetos;

/**
 * Product of a store, with the section/group/subgroup codes as stored and, when listed, their
 * descriptions, the summed stock of all locations and the three table prices.
 */
public class Produtos {

    private int cod_produto;
    private int cod_loja;
    private String descricao;
    private String unid_medida;
    /**
     * These three codes are ints, so an absent code cannot be told apart from code 0.
     */
    private int codSecao, codGrupo, codSubgrupo;
    /**
     * Descriptions of the section, group and subgroup, filled only by the product listing.
     */
    private String secao, grupo, subgrupo;
    /**
     * desc1, desc2 and desc3 are separate fields from preco1 to preco3 and are not derived from
     * them here; each keeps whatever value was set.
     */
    private double desc1, desc2, desc3;
    private double item_embalagem;
    /**
     * No setter checks ranges, so a negative estoque or price is kept as given.
     */
    private double estoque;
    /**
     * Which of the three table prices is shown is decided outside this class, since it holds all
     * three with no selection logic.
     */
    private double preco1, preco2, preco3;

    public Produtos() {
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

    public String getUnid_medida() {
        return unid_medida;
    }

    public void setUnid_medida(String unid_medida) {
        this.unid_medida = unid_medida;
    }

    public int getCodSecao() {
        return codSecao;
    }

    public void setCodSecao(int codSecao) {
        this.codSecao = codSecao;
    }

    public int getCodGrupo() {
        return codGrupo;
    }

    public void setCodGrupo(int codGrupo) {
        this.codGrupo = codGrupo;
    }

    public int getCodSubgrupo() {
        return codSubgrupo;
    }

    public void setCodSubgrupo(int codSubgrupo) {
        this.codSubgrupo = codSubgrupo;
    }

    public String getSecao() {
        return secao;
    }

    public void setSecao(String secao) {
        this.secao = secao;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getSubgrupo() {
        return subgrupo;
    }

    public void setSubgrupo(String subgrupo) {
        this.subgrupo = subgrupo;
    }

    public double getDesc1() {
        return desc1;
    }

    public void setDesc1(double desc1) {
        this.desc1 = desc1;
    }

    public double getDesc2() {
        return desc2;
    }

    public void setDesc2(double desc2) {
        this.desc2 = desc2;
    }

    public double getDesc3() {
        return desc3;
    }

    public void setDesc3(double desc3) {
        this.desc3 = desc3;
    }

    public double getItem_embalagem() {
        return item_embalagem;
    }

    public void setItem_embalagem(double item_embalagem) {
        this.item_embalagem = item_embalagem;
    }

    public double getEstoque() {
        return estoque;
    }

    public void setEstoque(double estoque) {
        this.estoque = estoque;
    }

    public double getPreco1() {
        return preco1;
    }

    public void setPreco1(double preco1) {
        this.preco1 = preco1;
    }

    public double getPreco2() {
        return preco2;
    }

    public void setPreco2(double preco2) {
        this.preco2 = preco2;
    }

    public double getPreco3() {
        return preco3;
    }

    public void setPreco3(double preco3) {
        this.preco3 = preco3;
    }
}
