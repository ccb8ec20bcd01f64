/*
 * Feeds an expandable client list. Each group row summarises one Clientes entry, and its single
 * child row shows that same entry's document, address, credit limit, block status, birth date and
 * notes. Both levels read the shared listHeader by group position and format masked fields through
 * one Mascara instance. Binding a group row also queries TTitulos and TPedidos by the client's
 * CPF/CNPJ, so every group bind makes two repository lookups. Rows are recycled through view
 * holders kept in the tag, and every bind rewrites each text, visibility and colour so nothing
 * carries over from the previous client.
 */
package br.com.calranor.mbavendas.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.com.calranor.mbavendas.Extras.Mascara;
import br.com.calranor.mbavendas.Objetos.Clientes;
import br.com.calranor.mbavendas.R;
import br.com.calranor.mbavendas.RepositorioDB.TPedidos;
import br.com.calranor.mbavendas.RepositorioDB.TTitulos;

import java.text.NumberFormat;
import java.util.List;

public class ClientesExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Held as passed in, without a copy; every getter indexes into it by group position, so its
     * size must match what the list view was last told.
     */
    private List<Clientes> listHeader;
    private LayoutInflater inflater;
    private Mascara mascara;
    private TTitulos tTitulos;
    private TPedidos tPedidos;

    public ClientesExpandableAdapter(Context mContext,
                                     List<Clientes> listHeader) {
        super();
        this.listHeader = listHeader;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mascara = new Mascara();
        // Both repositories are created once with the given context and reused for the lookups
        // done on every group bind.
        tTitulos = new TTitulos(mContext);
        tPedidos = new TPedidos(mContext);
    }

    // ================================================
    // Child
    // ================================================
    public int getChildrenCount(int groupPosition) {
        // Each client has exactly one detail row, so childPosition is always 0 and getChild and
        // getChildId ignore it.
        return 1;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return listHeader.get(groupPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Group and child ids are both the client code; because hasStableIds returns true, the
        // list view ties expansion state to these codes rather than to positions.
        return listHeader.get(groupPosition).getCod_cliente();
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolderItem holder;
        // Currency formatter for the device's default locale, built anew on every child bind.
        NumberFormat formater = NumberFormat.getCurrencyInstance();

        // First use of a row: inflate the layout and store its views in a holder in the tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_expandable_list_view_clientes, null);
            holder = new ViewHolderItem();
            convertView.setTag(holder);

            holder.tvCpfCnpj = convertView.findViewById(R.id.child_explv_cli_tvCpfCnpj);
            holder.tvCep = convertView.findViewById(R.id.child_explv_cli_tvCep);
            holder.tvEndereco = convertView.findViewById(R.id.child_explv_cli_tvEndereco);
            holder.tvRef = convertView.findViewById(R.id.child_explv_cli_tvRef);
            holder.tvBairro = convertView.findViewById(R.id.child_explv_cli_tvBairro);
            holder.tvLimite = convertView.findViewById(R.id.child_explv_cli_tvLimite);
            holder.tvBloqueio = convertView.findViewById(R.id.child_explv_cli_tvBloqueio);
            holder.tvDataNasc = convertView.findViewById(R.id.child_explv_cli_tvDataNasc);
            holder.tvObs = convertView.findViewById(R.id.child_explv_cli_tvObs);

        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }

        // A trimmed document longer than 11 characters gets the CNPJ mask and anything else gets
        // the CPF mask. For example, 14 digits select ##.###.###/####-## and 11 digits select
        // ###.###.###-##. A null value throws on trim().
        if (listHeader.get(groupPosition).getCpf_cnpj().trim().length() > 11) {
            holder.tvCpfCnpj.setText(mascara.formatar("##.###.###/####-##", listHeader.get(groupPosition).getCpf_cnpj().trim()));
        } else {
            holder.tvCpfCnpj.setText(mascara.formatar("###.###.###-##", listHeader.get(groupPosition).getCpf_cnpj().trim()));
        }

        holder.tvRef.setText(listHeader.get(groupPosition).getPonto_referencia());
        holder.tvEndereco.setText(listHeader.get(groupPosition).getEndereco());
        // The CEP is trimmed before masking, so surrounding spaces are not fed into the #####-###
        // pattern.
        holder.tvCep.setText(mascara.formatar("#####-###", listHeader.get(groupPosition).getCEP().trim()));
        holder.tvBairro.setText(listHeader.get(groupPosition).getBairro());
        holder.tvLimite.setText(formater.format(listHeader.get(groupPosition).getLimite_credito()));
        holder.tvBloqueio.setText(listHeader.get(groupPosition).getSituacao_block());
        holder.tvObs.setText(listHeader.get(groupPosition).getObs());
        holder.tvDataNasc.setText(mascara.formatarData(listHeader.get(groupPosition).getData_nasc()));

        return convertView;
    }

    /**
     * Caches the nine detail TextViews, so each inflated row looks them up only once.
     */
    class ViewHolderItem {
        TextView tvCpfCnpj,
                tvCep,
                tvEndereco,
                tvRef,
                tvBairro,
                tvLimite,
                tvBloqueio,
                tvDataNasc,
                tvObs;
    }

    // ================================================
    // Group
    // ================================================
    public int getGroupCount() {
        return listHeader.size();
    }

    public Object getGroup(int groupPosition) {
        return listHeader.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return listHeader.get(groupPosition).getCod_cliente();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolderGroup holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_expandable_list_view_clientes, null);
            holder = new ViewHolderGroup();
            convertView.setTag(holder);

            holder.tvRazao = convertView.findViewById(R.id.header_explv_cli_tvRazao);
            holder.tvAtrazado = convertView.findViewById(R.id.header_explv_cli_tvAtrazado);
            holder.tvFantasia = convertView.findViewById(R.id.header_explv_cli_tvFantasia);
            holder.tvCidade = convertView.findViewById(R.id.header_explv_cli_tvCidade);
            holder.tvEstado = convertView.findViewById(R.id.header_explv_cli_tvEstado);
            holder.tvContato = convertView.findViewById(R.id.header_explv_cli_tvContato);
            holder.tvFone = convertView.findViewById(R.id.header_explv_cli_tvFone);
            holder.tvFoneContato = convertView.findViewById(R.id.header_explv_cli_tvFoneContato);

        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        holder.tvRazao.setText(listHeader.get(groupPosition).getRazao_social());
        // The overdue marker shows only when TTitulos reports overdue titles for this CPF/CNPJ. It
        // is set to GONE otherwise, so a recycled row from an overdue client does not keep the
        // marker.
        if (tTitulos.titulosAtrazados(listHeader.get(groupPosition).getCpf_cnpj())) {
            holder.tvAtrazado.setVisibility(View.VISIBLE);
        } else {
            holder.tvAtrazado.setVisibility(View.GONE);
        }

        // A green company name marks a client that TPedidos reports with orders to send. The
        // explicit black branch restores rows that were green for a previous client.
        if (tPedidos.pedidosAEnviar(listHeader.get(groupPosition).getCpf_cnpj())) {
            holder.tvRazao.setTextColor(Color.parseColor("#4CAF50"));
        } else {
            holder.tvRazao.setTextColor(Color.parseColor("#000000"));
        }

        holder.tvFantasia.setText(listHeader.get(groupPosition).getFantasia());
        holder.tvContato.setText(listHeader.get(groupPosition).getContato());
        holder.tvCidade.setText(listHeader.get(groupPosition).getCidade());
        holder.tvEstado.setText(listHeader.get(groupPosition).getEstado());

        // The phone mask is chosen by trimmed length: 11 gives (##)#####-####, 8 gives ####-####,
        // 9 gives #####-####, and any other length, 10 and 0 included, falls to (##)####-####.
        int fone = listHeader.get(groupPosition).getFone().trim().length();

        if (fone == 11) {
            holder.tvFone.setText(mascara.formatar("(##)#####-####", listHeader.get(groupPosition).getFone().trim()));
        } else if (fone == 8) {
            holder.tvFone.setText(mascara.formatar("####-####", listHeader.get(groupPosition).getFone().trim()));
        } else if (fone == 9) {
            holder.tvFone.setText(mascara.formatar("#####-####", listHeader.get(groupPosition).getFone().trim()));
        } else {
            holder.tvFone.setText(mascara.formatar("(##)####-####", listHeader.get(groupPosition).getFone().trim()));
        }

        // The contact phone follows the same length rules as the main phone above.
        int foneContato = listHeader.get(groupPosition).getFoneContato().trim().length();

        if (foneContato == 11) {
            holder.tvFoneContato.setText(mascara.formatar("(##)#####-####", listHeader.get(groupPosition).getFoneContato().trim()));
        } else if (foneContato == 8) {
            holder.tvFoneContato.setText(mascara.formatar("####-####", listHeader.get(groupPosition).getFoneContato().trim()));
        } else if (foneContato == 9) {
            holder.tvFoneContato.setText(mascara.formatar("#####-####", listHeader.get(groupPosition).getFoneContato().trim()));
        } else {
            holder.tvFoneContato.setText(mascara.formatar("(##)####-####", listHeader.get(groupPosition).getFoneContato().trim()));
        }

        return convertView;
    }

    /**
     * Holder for the eight header views, kept in the row's tag.
     */
    class ViewHolderGroup {
        TextView tvRazao, tvFantasia, tvCidade, tvEstado, tvContato,
                tvFone, tvFoneContato, tvAtrazado;
    }
}
