package br.com.calranor.mbavendas.Extras;

import android.content.Context;

import br.com.calranor.mbavendas.Objetos.Estoque;
import br.com.calranor.mbavendas.Objetos.PedidosItens;
import br.com.calranor.mbavendas.RepositorioDB.TEstoque;

import java.util.List;

public class AtualizarEstoque {
    private TEstoque tEstoque;

    public AtualizarEstoque(Context context){
        tEstoque = new TEstoque(context);
    }

    /**
     * quant is a signed delta: negative removes stock, positive adds. Locations are used in the
     * order listar returns them.
     */
    public void atualizaEstoque(double quant, PedidosItens item,int cod_local){ // se quant!=0 retira do estoque
        List<Estoque> lEstoque = tEstoque.listar("cod_prod = "+item.getCod_produto(),String.valueOf(cod_local)); // pega lista dos estoques de acordo locais

        int i = 0;
        while(quant != 0 && i < lEstoque.size()){ // atualiza estoque
            // Example: locations hold 5 and 3, quant = -7. The first fails 5-7 >= 0, is zeroed,
            // quant becomes -2. The second becomes 3-2 = 1.
            if(lEstoque.get(i).getEstoque() + quant >= 0){// se estoque + quant ainda for >= 0 atualiza estoque corretamente
                lEstoque.get(i).setEstoque(lEstoque.get(i).getEstoque() + quant); //atualiza estoque
                tEstoque.atualizar(lEstoque.get(i)); // salva estoque
                quant = 0; // setando quant 0 ira sair do while
            }else{
                if(lEstoque.get(i).getEstoque() + quant < 0){ // caso seja maior o estoque deve se somar tudo do estoque para poder deduzir o saldo
                    double e = lEstoque.get(i).getEstoque();
                    if(e > 0){
                        lEstoque.get(i).setEstoque(0);
                        tEstoque.atualizar(lEstoque.get(i));
                        quant+=e;
                    }

                    // Advances even when this location had nothing to give, so empty or negative
                    // locations are skipped.
                    i++; // passa a utilizar outro local para dar baixa na quantidade negativa
                }
            }
        }
        // Any remainder after all locations is added to what the first one holds; a product with
        // no stock rows here has no location to take it.
        if(quant != 0 && lEstoque.size() > 0){ // a quantidade restante e somada ao estoque do 1° local
            lEstoque.get(0).setEstoque(lEstoque.get(0).getEstoque() + quant);
            tEstoque.atualizar(lEstoque.get(0)); //atualiza o valor do 1°item do estoque
        }
    }
}
