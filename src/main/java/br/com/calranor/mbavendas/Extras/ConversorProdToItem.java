package br.com.calranor.mbavendas.Extras;

import android.content.Context;

import br.com.calranor.mbavendas.Objetos.PedidosItens;
import br.com.calranor.mbavendas.Objetos.Produtos;
import br.com.calranor.mbavendas.RepositorioDB.TProdutos;

import java.util.ArrayList;
import java.util.List;

public class ConversorProdToItem {

    /**
     * Converte uma lista de produtos para itens de pedido
     * @param produtos
     * @param tipo_tabela
     * @param itensPedidos
     */
    public List<PedidosItens> converter(List<Produtos> produtos,int tipo_tabela,List<PedidosItens> itensPedidos) {
        List<PedidosItens> lPedidosItens = new ArrayList<>(); // instanciando o List

        for (int i = 0; i < produtos.size(); i++){
            PedidosItens item = new PedidosItens(); //instancia o item
            item.setCod_produto(produtos.get(i).getCod_produto()); // adiciona do produto o codigo do produto
            item.setCod_loja(produtos.get(i).getCod_loja()); // adiciona do produto o codigo da loja
            item.setDescricao(produtos.get(i).getDescricao()); // adiciona do produto a descricao
            item.setEstoque(produtos.get(i).getEstoque()); // adiciona do produto o estoque

            // verifica a tabela de preco do cliente//item
            switch (tipo_tabela){
                case 1:
                    item.setValor(produtos.get(i).getPreco1()); // adiciona o preco item de acordo com o produto
                    break;
                case 2:
                    item.setValor(produtos.get(i).getPreco2()); // adiciona o preco item de acordo com o produto
                    break;
                case 3:
                    item.setValor(produtos.get(i).getPreco3()); // adiciona o preco item de acordo com o produto
                    break;
                default:
                    item.setValor(produtos.get(i).getPreco1()); // adiciona o preco item de acordo com o produto
                    break;
            }

            item.setDesconto(0);
            item.setQuant(0);
            item.setData_entrega("");
            item.setUnidade_medida(produtos.get(i).getUnid_medida());

            // With null, every item keeps quantity and discount 0.
            if(itensPedidos != null) { // verifica se esta vindo pedido sem itens
                for (int z = 0; z < itensPedidos.size(); z++) {
                    // Matches on product code only, ignoring cod_loja. The first match wins.
                    if (itensPedidos.get(z).getCod_produto() == produtos.get(i).getCod_produto()) {
                        item.setQuant(itensPedidos.get(z).getQuant());
                        item.setDesconto(itensPedidos.get(z).getDesconto());
                        break;
                    }
                }
            }

            lPedidosItens.add(item); // adiciona o item na lista
        }

        return lPedidosItens;
    }

    /**
     * Rebuilds each order item from its current product row: price comes from the product, while
     * quantity, discount and unit come from the order item.
     */
    public List<PedidosItens> getInfoItens(List<PedidosItens> itensPedido,Context context,String groupBy,int type_query,int tipo_tabela){
        TProdutos tProdutos = new TProdutos(context);

        List<PedidosItens> itens = new ArrayList<>();

        for(int i = 0;i<itensPedido.size();i++){

            // One query per order item. The code is passed as a query argument to listar.
            List<Produtos> pedido = tProdutos.listar(
                    "P.cod_prod = ", new String[]{""+itensPedido.get(i).getCod_produto()}, groupBy, type_query
            );

            PedidosItens item = new PedidosItens();
            // Only the first row is used. No matching product makes get(0) throw.
            item.setCod_produto(pedido.get(0).getCod_produto());
            item.setCod_loja(pedido.get(0).getCod_loja());
            item.setDescricao(pedido.get(0).getDescricao());
            item.setEstoque(pedido.get(0).getEstoque());

            // verifica a tabela de preco do cliente//item
            switch (tipo_tabela){
                case 1:
                    item.setValor(pedido.get(0).getPreco1()); // adiciona o preco item de acordo com o produto
                    break;
                case 2:
                    item.setValor(pedido.get(0).getPreco2()); // adiciona o preco item de acordo com o produto
                    break;
                case 3:
                    item.setValor(pedido.get(0).getPreco3()); // adiciona o preco item de acordo com o produto
                    break;
                default:
                    item.setValor(pedido.get(0).getPreco1()); // adiciona o preco item de acordo com o produto
                    break;
            }

            item.setDesconto(itensPedido.get(i).getDesconto());
            item.setQuant(itensPedido.get(i).getQuant());
            item.setData_entrega("");
            // Unit is taken from the order item, not from the product row, unlike converter.
            item.setUnidade_medida(itensPedido.get(i).getUnidade_medida());

            itens.add(item);
        }

        return itens;
    }
}
