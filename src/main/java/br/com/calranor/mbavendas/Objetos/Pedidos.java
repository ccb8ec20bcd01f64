package br.com.calranor.mbavendas.Objetos;

import br.com.calranor.mbavendas.Extras.GerenciadorLog;
import br.com.calranor.mbavendas.Extras.Mascara;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sales order header with its client and item lines. Serializable so the order being built or
 * edited can pass between activities. A new order has cod_pedido, cod_pedido_sistema, plano_pag
 * and forma_pag at -1 (not saved, not sent, nothing chosen) and an empty, modifiable item list.
 */
public class Pedidos implements Serializable {

    private static final long serialVersionUID = 1L;

    private int cod_pedido = -1;
    /**
     * Code the server gave the order when it was sent.
     */
    private int cod_pedido_sistema = -1;
    private int cod_vendedor;
    private int cod_loja;
    private Clientes cliente;
    private int plano_pag = -1;
    /**
     * Order timestamp as "dd-MM-yyyy HH-mm".
     */
    private String data_ped;
    private String data_envio;
    private double val_desconto;
    /**
     * Gross total: sum of valor * quant of the items, before any discount.
     */
    private double val_total;
    /**
     * 0 not sent, 1 sent.
     */
    private int situacao;
    private int forma_pag = -1;
    private String obs;
    private List<PedidosItens> itens = new ArrayList<>();

    public Pedidos() {
    }

    public int getCod_pedido() {
        return cod_pedido;
    }

    public void setCod_pedido(int cod_pedido) {
        this.cod_pedido = cod_pedido;
    }

    public int getCod_pedido_sistema() {
        return cod_pedido_sistema;
    }

    public void setCod_pedido_sistema(int cod_pedido_sistema) {
        this.cod_pedido_sistema = cod_pedido_sistema;
    }

    public int getCod_vendedor() {
        return cod_vendedor;
    }

    public void setCod_vendedor(int cod_vendedor) {
        this.cod_vendedor = cod_vendedor;
    }

    public int getCod_loja() {
        return cod_loja;
    }

    public void setCod_loja(int cod_loja) {
        this.cod_loja = cod_loja;
    }

    public Clientes getCliente() {
        return cliente;
    }

    public void setCliente(Clientes cliente) {
        this.cliente = cliente;
    }

    public int getPlano_pag() {
        return plano_pag;
    }

    public void setPlano_pag(int plano_pag) {
        this.plano_pag = plano_pag;
    }

    public String getData_ped() {
        return data_ped;
    }

    public void setData_ped(String data_ped) {
        this.data_ped = data_ped;
    }

    public String getData_envio() {
        return data_envio;
    }

    public void setData_envio(String data_envio) {
        this.data_envio = data_envio;
    }

    public double getVal_desconto() {
        return val_desconto;
    }

    public void setVal_desconto(double val_desconto) {
        this.val_desconto = val_desconto;
    }

    public double getVal_total() {
        return val_total;
    }

    public void setVal_total(double val_total) {
        this.val_total = val_total;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public int getForma_pag() {
        return forma_pag;
    }

    public void setForma_pag(int forma_pag) {
        this.forma_pag = forma_pag;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    /**
     * Returns the list itself, not a copy: adapters and callers change it in place.
     */
    public List<PedidosItens> getItens() {
        return itens;
    }

    /**
     * Keeps the given list itself. It must be modifiable and, for the order to be serialized,
     * Serializable (the repositories return ArrayLists).
     */
    public void setItens(List<PedidosItens> itens) {
        this.itens = itens;
    }

    /**
     * One JSON object for the server: the header fields, the client's cpf_cnpj and an "itens"
     * array with one object per line (cod_pedido, cod_produto, cod_loja, descricao, data_entrega,
     * quant, valor as unit price, desconto as the line's discount in R$). Text that is not set goes
     * out as JSON null. An amount that JSON can't hold (NaN or infinite) is logged and gives "{}".
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("cod_pedido", cod_pedido);
            json.put("cod_pedido_sistema", cod_pedido_sistema);
            json.put("cod_vendedor", cod_vendedor);
            json.put("cod_loja", cod_loja);
            json.put("cpf_cnpj", textoJson(cliente != null ? cliente.getCpf_cnpj() : null));
            json.put("plano_pag", plano_pag);
            json.put("forma_pag", forma_pag);
            json.put("data_ped", textoJson(data_ped));
            json.put("data_envio", textoJson(data_envio));
            json.put("val_desconto", val_desconto);
            json.put("val_total", val_total);
            json.put("situacao", situacao);
            json.put("obs", textoJson(obs));

            JSONArray jsonItens = new JSONArray();
            if (itens != null) {
                for (PedidosItens item : itens) {
                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put("cod_pedido", item.getCod_pedido());
                    jsonItem.put("cod_produto", item.getCod_produto());
                    jsonItem.put("cod_loja", item.getCod_loja());
                    jsonItem.put("descricao", textoJson(item.getDescricao()));
                    jsonItem.put("data_entrega", textoJson(item.getData_entrega()));
                    jsonItem.put("quant", item.getQuant());
                    jsonItem.put("valor", item.getValor());
                    jsonItem.put("desconto", item.getDesconto());
                    jsonItens.put(jsonItem);
                }
            }
            json.put("itens", jsonItens);

            return json.toString();
        } catch (JSONException e) {
            new GerenciadorLog().salvarArquivo(GerenciadorLog.ExceptionToString(e));
            return "{}";
        }
    }

    /**
     * Readable plain-text order for the PDF: header with codes, date, client, payment plan and
     * method codes (when chosen) and delivery date, then two lines per item (code and description;
     * quantity x unit price, discount and line total), then the totals. Line total is
     * valor * quant - desconto, and the final total is val_total minus the order discount and the
     * item discounts, as the order list shows it.
     */
    public String toPrint() {
        DecimalFormat moeda = new DecimalFormat("R$ #,##0.00");
        DecimalFormat quantidade = new DecimalFormat("#,##0.###");
        Mascara mascara = new Mascara();
        String separador = "----------------------------------------\n";
        StringBuilder texto = new StringBuilder();

        texto.append("PEDIDO Nº ").append(cod_pedido);
        if (cod_pedido_sistema > 0) {
            texto.append("  (Sistema: ").append(cod_pedido_sistema).append(")");
        }
        texto.append("\n");

        // data_ped is "dd-MM-yyyy HH-mm"; shown as "dd/MM/yyyy HH:mm".
        if (data_ped != null) {
            texto.append("Data: ").append(data_ped.replaceFirst("-", "/").replaceFirst("-", "/")
                    .replaceFirst("-", ":")).append("\n");
        }
        texto.append("Vendedor: ").append(cod_vendedor).append("  Loja: ").append(cod_loja).append("\n");
        texto.append("Situação: ").append(situacao == 1 ? "Enviado" : "Não enviado").append("\n");

        if (cliente != null) {
            texto.append("Cliente: ").append(textoOuVazio(cliente.getRazao_social())).append("\n");
            String cpfCnpj = textoOuVazio(cliente.getCpf_cnpj()).trim();
            if (cpfCnpj.length() > 11) {
                texto.append("CNPJ: ").append(mascara.formatar("##.###.###/####-##", cpfCnpj)).append("\n");
            } else {
                texto.append("CPF: ").append(mascara.formatar("###.###.###-##", cpfCnpj)).append("\n");
            }
        }

        if (plano_pag != -1) {
            texto.append("Plano de pagamento: ").append(plano_pag).append("\n");
        }
        if (forma_pag != -1) {
            texto.append("Forma de pagamento: ").append(forma_pag).append("\n");
        }

        // Every item of a saved order gets the same delivery date, stored as ddMMyyyy.
        if (itens != null && !itens.isEmpty() && itens.get(0).getData_entrega() != null
                && !itens.get(0).getData_entrega().trim().equals("")) {
            texto.append("Entrega: ").append(mascara.formatar("##/##/####", itens.get(0).getData_entrega()))
                    .append("\n");
        }
        if (obs != null && !obs.trim().equals("")) {
            texto.append("Obs: ").append(obs).append("\n");
        }

        texto.append(separador);
        texto.append("ITENS\n");

        double descontoItens = 0;
        if (itens != null) {
            for (PedidosItens item : itens) {
                double totalItem = item.getValor() * item.getQuant() - item.getDesconto();
                descontoItens += item.getDesconto();

                texto.append(item.getCod_produto()).append(" - ").append(textoOuVazio(item.getDescricao())).append("\n");
                texto.append("    ").append(quantidade.format(item.getQuant()))
                        .append(" x ").append(moeda.format(item.getValor()))
                        .append("  Desc.: ").append(moeda.format(item.getDesconto()))
                        .append("  Total: ").append(moeda.format(totalItem)).append("\n");
            }
        }

        texto.append(separador);
        texto.append("Valor dos itens: ").append(moeda.format(val_total)).append("\n");
        texto.append("Desconto: ").append(moeda.format(val_desconto + descontoItens)).append("\n");
        texto.append("Total do pedido: ").append(moeda.format(val_total - val_desconto - descontoItens)).append("\n");

        return texto.toString();
    }

    private static Object textoJson(String valor) {
        return valor != null ? valor : JSONObject.NULL;
    }

    private static String textoOuVazio(String valor) {
        return valor != null ? valor : "";
    }
}
