/*
 * Feeds an expandable list of clients and their titles. Each group row shows a ClientesTitulos
 * entry's company name with its pending and overdue totals, and each child row is one Titulos from
 * that entry's own list. Child rows mask the stored due date, parse it back into a Date and paint
 * the row red when that date is already past. Ids are plain positions and hasStableIds is false,
 * so the list view does not track rows by identity across data changes.
 */
package br.com.calranor.mbavendas.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calranor.mbavendas.Extras.GerenciadorLog;
import br.com.calranor.mbavendas.Extras.Mascara;
import br.com.calranor.mbavendas.Objetos.ClientesTitulos;
import br.com.calranor.mbavendas.Objetos.Titulos;
import br.com.calranor.mbavendas.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TitulosExpandableAdapter extends BaseExpandableListAdapter {

    private List<ClientesTitulos> listClientes;
    private LayoutInflater inflater;
    private NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();
    /**
     * Parser for the masked due date; its dd/MM/yyyy pattern has to match the ##/##/#### mask
     * applied in getChildView.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

    public TitulosExpandableAdapter(Context mContext, List<ClientesTitulos> listHeader) {
        super();
        this.listClientes = listHeader;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return listClientes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the entry's own titles list; an empty list gives a group with
        // no children, and a null list throws.
        return listClientes.get(groupPosition).getTitulos().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listClientes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listClientes.get(groupPosition).getTitulos().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The ids are positions; with hasStableIds false, the list view does not expect them to
        // stay tied to one client or title.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolderCliente holderGrupo;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_expandable_list_view_titulos, null);

            holderGrupo = new ViewHolderCliente();
            convertView.setTag(holderGrupo);

            holderGrupo.tvRazao = convertView.findViewById(R.id.header_explv_titulos_tvRazao);
            holderGrupo.tvPendente = convertView.findViewById(R.id.header_explv_titulos_tvTotalPendente);
            holderGrupo.tvAtrasado = convertView.findViewById(R.id.header_explv_titulos_tvTotalAtrasado);

        } else {
            holderGrupo = (ViewHolderCliente) convertView.getTag();
        }

        holderGrupo.tvRazao.setText(listClientes.get(groupPosition).getRazao());
        holderGrupo.tvPendente.setText(moneyFormat.format(listClientes.get(groupPosition).getTotalPendente()));
        holderGrupo.tvAtrasado.setText(moneyFormat.format(listClientes.get(groupPosition).getTotalAtrazado()));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolderTitulos holderTitulos;
        Titulos item = (Titulos) this.getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_expandable_list_view_titulos, null);

            holderTitulos = new  ViewHolderTitulos();
            convertView.setTag(holderTitulos);

            holderTitulos.llDescricao = convertView.findViewById(R.id.child_explv_titulos_llDescricao);
            holderTitulos.tvNumTitulo = convertView.findViewById(R.id.child_explv_titulos_tvNumTitulo);
            holderTitulos.tvDataVenc = convertView.findViewById(R.id.child_explv_titulos_tvDataVenc);
            holderTitulos.tvValor = convertView.findViewById(R.id.child_explv_titulos_tvValor);

        } else {
            holderTitulos = (ViewHolderTitulos) convertView.getTag();
        }

        // The description block shows only above the first title of each group and is hidden on
        // later children; both branches reset recycled rows.
        if (childPosition == 0) {
            holderTitulos.llDescricao.setVisibility(View.VISIBLE);
        } else {
            holderTitulos.llDescricao.setVisibility(View.GONE);
        }

        holderTitulos.tvNumTitulo.setText(item.getNum_titulo());

        Mascara mascara = new Mascara();
        // The stored due date is masked so that it can be read by format, which expects dd/MM/yyyy
        // text.
        String newData = mascara.formatar("##/##/####", item.getData_venc());

        holderTitulos.tvDataVenc.setText(newData);
        holderTitulos.tvValor.setText(moneyFormat.format(item.getValor()));

        try {
            // new Date() holds the current time while the parsed date falls at midnight, so a
            // title due today parses to 00:00 of today, is before now, and is painted red.
            if (format.parse(newData).before(new Date())) {
                holderTitulos.tvNumTitulo.setTextColor(Color.parseColor("#D32F2F"));
                holderTitulos.tvDataVenc.setTextColor(Color.parseColor("#D32F2F"));
                holderTitulos.tvValor.setTextColor(Color.parseColor("#D32F2F"));
            } else {
                holderTitulos.tvNumTitulo.setTextColor(Color.parseColor("#000000"));
                holderTitulos.tvDataVenc.setTextColor(Color.parseColor("#000000"));
                holderTitulos.tvValor.setTextColor(Color.parseColor("#000000"));
            }
        } catch (Exception e) {
            GerenciadorLog gerenciadorLog = new GerenciadorLog();
            gerenciadorLog.salvarArquivo(GerenciadorLog.ExceptionToString(e));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Holder for a title row; llDescricao is the block shown only on the first child.
     */
    class ViewHolderTitulos {
        LinearLayout llDescricao;
        TextView tvNumTitulo,
                tvDataVenc,
                tvValor;
    }

    class ViewHolderCliente {
        TextView tvRazao,
                tvPendente,
                tvAtrasado;
    }
}
