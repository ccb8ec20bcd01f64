/*
 * Drives SyncActivity's text-file sync end to end under Robolectric, starting each test from the
 * demo database. Each test builds the activity, clicks a button, and waits with Apoio.esperar for
 * a database change before it asserts anything. The receive tests read the stored rows back
 * through the repository classes. The send test stores an order the way the app does and compares
 * the generated file byte for byte.
 */
package br.com.calranor.mbavendas;

import android.content.Context;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import br.com.calranor.mbavendas.Objetos.*;
import br.com.calranor.mbavendas.RepositorioDB.*;

import static org.junit.Assert.assertEquals;

/** SyncActivity with CONF.sync_txt = 1: receive reads Download/PCPALM.txt, send writes Download/PALMPC.txt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class SyncTxtTest {
    private Context ctx;
    private File pasta;

    @Before
    public void preparar() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        Apoio.prepararDemo(ctx);
        TConfiguracao tConf = new TConfiguracao(ctx);
        Configuracao conf = tConf.buscar();
        // The flag is saved through TConfiguracao rather than only set on the object, so an
        // activity built later in a test finds the text mode.
        conf.setSync_txt(1);
        tConf.atualizar(conf);
        // the folder SyncViaTxt uses (under Robolectric not getExternalStoragePublicDirectory's)
        pasta = new File(Environment.getExternalStorageDirectory(), "Download");
        // The return value is ignored because the folder may already exist; the tests only need it
        // present before writing PCPALM.txt.
        pasta.mkdirs();
    }

    @Test
    public void recebeDoPcpalm() throws Exception {
        // Each section opens with a bracketed header and holds one semicolon-separated row per
        // line. The assertions show how numbers are read: limit 300050 becomes 3000.5, and the two
        // stock rows 100000 and 20500 add up to 120.5.
        String txt = "[VENDEDOR]\n3;Carlos Souza\n[CLIENTE]\n33445566000186;10;Padaria São João;J;1;01022023;Rua A, 1;Centro;"
                + "30130010;3132014455;Belo Horizonte;MG;12;Liberado;Pão Quente;Banco;Sérgio;31999001122;1;300050;1;1\n"
                + "[LOJA]\n1;Loja Central\n[LOCAL]\n1;1;Depósito\n[TITULOS_ABERTOS]\n1;33445566000186;7001/1;10032021;120050;5\n"
                + "[SECAO]\n3;Panificação\n[GRUPO]\n3;1;Insumos\n[SUBGRUPO]\n3;1;1;Farinhas\n"
                + "[PRODUTO]\n1;201;Farinha 1kg;PCT;3;1;1;300;200;0;1000\n[ESTOQUE]\n1;1;201;100000\n1;2;201;20500\n"
                + "[PRECO]\n1;201;1;549;519;499\n[PLANO DE PAGAMENTO]\n9;120 dias;4;30;30\n[MEIO_PAGAMENTO]\n9;PIX\n";
        // ISO-8859-1 puts one byte per accented letter, and the assertions expect names such as
        // "Padaria São João" back intact.
        Files.write(new File(pasta, "PCPALM.txt").toPath(), txt.getBytes(StandardCharsets.ISO_8859_1));

        SyncActivity tela = Robolectric.buildActivity(SyncActivity.class).setup().get();
        ((ViewGroup) tela.findViewById(R.id.sync_btEnviarPedidos).getParent()).getChildAt(0).performClick(); // Receber
        // The wait ends when the payment-plan count reaches four, so the assertions below start
        // only after that section of the file has been stored.
        Apoio.esperar(() -> new TPlanoPag(ctx).listar(null, null).size() == 4);

        Clientes c = new TClientes(ctx).buscar("cpf_cnpj =", "33445566000186");
        assertEquals("Padaria São João|30130-010|3000.5|Sérgio", c.getRazao_social() + "|" + c.getCEP() + "|" + c.getLimite_credito() + "|" + c.getContato());
        Titulos t = new TTitulos(ctx).listar("cpf_cnpj =", new String[]{"33445566000186"}, "1").get(0);
        // From the [TITULOS_ABERTOS] row: number 7001/1 is shown as 7001.1, 10032021 as
        // 10/03/2021, and 120050 as 1200.5.
        assertEquals("7001.1|10/03/2021|1200.5|5", t.getNum_titulo() + "|" + t.getData_venc() + "|" + t.getValor() + "|" + t.getDias_atraso());
        Produtos p = new TProdutos(ctx).listar("P.cod_prod =", new String[]{"201"}, "1", 0).get(0);
        assertEquals("Farinha 1kg|120.5|5.49|Panificação|Insumos|Farinhas|10.0", p.getDescricao() + "|" + p.getEstoque() + "|"
                + p.getPreco1() + "|" + p.getSecao() + "|" + p.getGrupo() + "|" + p.getSubgrupo() + "|" + p.getItem_embalagem());
        assertEquals("PIX", new TMeioPag(ctx).listar(null, null).get(3).getDescricao());
        assertEquals("Carlos Souza", new TUsuarios(ctx).listar("cod_usuario = 3").get(0).getNome());
    }

    @Test
    public void vendedorDoArquivoAbreSincronizar() throws Exception {
        // A file with only a [VENDEDOR] section is enough to create seller 3.
        Files.write(new File(pasta, "PCPALM.txt").toPath(), "[VENDEDOR]\n3;Carlos\n".getBytes(StandardCharsets.ISO_8859_1));
        SyncActivity tela = Robolectric.buildActivity(SyncActivity.class).setup().get();
        ((ViewGroup) tela.findViewById(R.id.sync_btEnviarPedidos).getParent()).getChildAt(0).performClick(); // Receber
        TUsuarios tUsu = new TUsuarios(ctx);
        Apoio.esperar(() -> !tUsu.listar("cod_usuario = 3").isEmpty());
        // Logging off and then in as the seller taken from the file checks that this seller can
        // use the sync screen.
        tUsu.logoff();
        assertEquals(true, tUsu.login(new Usuarios(0, null, "Carlos", "Carlos", 0, null)));
        // A fresh activity is built so that it starts under the new login; the first one was
        // created before the login.
        tela = Robolectric.buildActivity(SyncActivity.class).setup().get();
        assertEquals(true, tela.findViewById(R.id.sync_btEnviarPedidos).isClickable());
    }

    @Test
    public void enviaParaPalmpc() throws Exception {
        // stored as PedidosFinalizacaoActivity.salvaPedido does
        Pedidos ped = new Pedidos();
        ped.setCliente(new TClientes(ctx).buscar("cpf_cnpj =", "11222333000181"));
        ped.setCod_vendedor(1);
        ped.setCod_loja(1);
        ped.setPlano_pag(2);
        ped.setForma_pag(1);
        ped.setData_ped("05-03-2024 14-30");
        ped.setVal_total(56.1);
        ped.setObs("Cedo");
        TPedidos tPedidos = new TPedidos(ctx);
        tPedidos.inserir(ped);
        // Each row is {product code, quantity, unit value}, and the code is cast to int below.
        double[][] itens = {{101, 2, 24.9}, {103, 1.5, 4.2}};
        for (double[] i : itens) {
            PedidosItens item = new PedidosItens();
            // ultimoRegistro is read after the order insert, so both items attach to that order.
            item.setCod_pedido(tPedidos.ultimoRegistro());
            item.setCod_loja(1);
            item.setCod_produto((int) i[0]);
            item.setQuant(i[1]);
            item.setValor(i[2]);
            item.setData_entrega("10/03/2024");
            new TPedidosItens(ctx).inserir(item);
        }

        SyncActivity tela = Robolectric.buildActivity(SyncActivity.class).setup().get();
        tela.findViewById(R.id.sync_btEnviarPedidos).performClick();
        // The send is taken as finished once the order's situacao turns to 1.
        Apoio.esperar(() -> tPedidos.listar("situacao = 1", null).size() == 1);

        assertEquals("Arquivo de envio gerado!", ShadowToast.getTextOfLatestToast());
        // Worked values: "05-03-2024 14-30" becomes 050320241430, total 56.1 becomes 561000, and
        // 24.9 becomes 249000. Quantity 2 stays "2", but 1.5 leaves that field empty and appears
        // as 1500 at the end of the line.
        assertEquals("[PEDIDO]\n0001;1;000000001;11222333000181;2;050320241430;00000;561000;0;1;Cedo;\n[ITEM PEDIDO]\n"
                        + "1;1;101;10/03/2024;2;249000;00000;\n1;1;103;10/03/2024;;42000;00000;1500;\n",
                new String(Files.readAllBytes(new File(pasta, "PALMPC.txt").toPath()), StandardCharsets.UTF_8));
    }
}
