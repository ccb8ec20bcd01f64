/*
 * Drives PedidosCliActivity's client list under Robolectric on the demo data. It narrows the list
 * by route and then by city text, long-presses a client, confirms, and checks the order intent
 * that results. After each spinner change the main looper is idled so the selection callback runs
 * before the adapter is read, while text changes are checked at once. The test ends by checking
 * that the menu's order entry opens SyncActivity.
 */
package br.com.calranor.mbavendas;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.calranor.mbavendas.Objetos.Clientes;
import br.com.calranor.mbavendas.Objetos.Pedidos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PedidosCliActivityTest {
    @Test
    public void filtraClientesDoVendedorESegurarAbrePedido() throws Exception {
        Apoio.prepararDemo(RuntimeEnvironment.getApplication());
        PedidosCliActivity tela = Robolectric.buildActivity(PedidosCliActivity.class).setup().get();
        ExpandableListView lista = tela.findViewById(R.id.explv_list);
        assertEquals(2, lista.getExpandableListAdapter().getGroupCount()); // seller 1: Ana Paula and Mercado

        ((Spinner) tela.findViewById(R.id.explv_spParamFiltro)).setSelection(4); // Rota
        // Lets the filter spinner's selection callback run, which makes the value spinner checked
        // next visible.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner rota = tela.findViewById(R.id.explv_spValFiltro);
        assertEquals(View.VISIBLE, rota.getVisibility());
        rota.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Route value 1 keeps one of the seller's two clients.
        assertEquals(1, lista.getExpandableListAdapter().getGroupCount());
        assertEquals("Ana Paula Souza", ((Clientes) lista.getExpandableListAdapter().getGroup(0)).getRazao_social());

        ((Spinner) tela.findViewById(R.id.explv_spParamFiltro)).setSelection(3); // Cidade
        shadowOf(Looper.getMainLooper()).idle();
        EditText texto = tela.findViewById(R.id.explv_edtValFiltro);
        texto.setText("paulo");
        // No idle here: the text filter is already applied when setText returns.
        assertEquals("Mercado Bom Preço Ltda", ((Clientes) lista.getExpandableListAdapter().getGroup(0)).getRazao_social());
        texto.setText("");
        assertEquals(2, lista.getExpandableListAdapter().getGroupCount());

        // with the first client's details open, the second client is the list's third row
        lista.expandGroup(0);
        shadowOf(lista).populateItems();
        lista.getChildAt(2).performLongClick();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja selecionar o Cliente: Mercado Bom Preço Ltda ?", shadowOf(pergunta).getMessage().toString());
        // Confirming starts the finalization screen with a Pedidos for the chosen client under the
        // extra "Pedido".
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        assertEquals(PedidosFinalizacaoActivity.class.getName(), pedido.getComponent().getClassName());
        // Code 1 is the Mercado client picked at the long press.
        assertEquals(1, ((Pedidos) pedido.getSerializableExtra("Pedido")).getCliente().getCod_cliente());

        // The menu entry opens SyncActivity with no extra step.
        shadowOf(tela).clickMenuItem(R.id.action_ver_pedido);
        assertEquals(SyncActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }
}
