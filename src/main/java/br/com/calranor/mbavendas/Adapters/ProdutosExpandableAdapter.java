/*
 * Feeds an expandable product list. Each group row shows one Produtos entry's code, description,
 * colour-coded stock, up to three prices and an image, and its single child row shows the same
 * product's section, group, subgroup, unit and pack quantity. Which prices appear depends on the
 * Configuracao read once in the constructor, so a configuration change takes effect only in a
 * newly built adapter. Each group bind also queries TImagem for that product and decodes the
 * stored picture. Rows are recycled through view holders kept in the tag.
 */
package br.com.calranor.mbavendas.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Imagem;
import br.com.calranor.mbavendas.Objetos.Produtos;
import br.com.calranor.mbavendas.R;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TImagem;

import java.text.NumberFormat;
import java.util.List;

public class ProdutosExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Held as passed in, without a copy; every getter indexes into it by group position.
     */
    private List<Produtos> list;
    private TImagem tImagem;
    private TConfiguracao tconf;
    /**
     * Snapshot of the configuration taken at construction; its three price settings decide, on
     * every group bind, which price columns show.
     */
    private Configuracao conf;
    private LayoutInflater inflater;
    /**
     * A single default-locale currency formatter, shared by the three price fields of every row.
     */
    private NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();

    public ProdutosExpandableAdapter(Context mContext, List<Produtos> lstprodutos) {
        super();
        tconf = new TConfiguracao(mContext);
        tImagem = new TImagem(mContext);
        // The configuration is read once here; a null result would make every group bind throw
        // when it checks the price settings.
        conf = tconf.buscar();
        this.list = lstprodutos;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // ================================================
    // Child
    // ================================================
    public int getChildrenCount(int groupPosition) {
        // One detail row per product, so childPosition is always 0 and is ignored.
        return 1;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Both levels use the product code as their id; because hasStableIds returns true, the
        // list view ties expansion state to these codes.
        return list.get(groupPosition).getCod_produto();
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

        // First use of a row: inflate it and cache its five views in a holder stored as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.child_expandable_list_view_produtos, null);
            holder = new ViewHolderItem();
            convertView.setTag(holder);

            holder.tvSecao = convertView.findViewById(R.id.child_explv_prod_tvSecao);
            holder.tvGrupo = convertView.findViewById(R.id.child_explv_prod_tvGrupo);
            holder.tvSubgrupo = convertView.findViewById(R.id.child_explv_prod_tvSubgrupo);
            holder.tvUnidMed = convertView.findViewById(R.id.child_explv_prod_tvUnidMedida);
            holder.tvItem_embalagem = convertView.findViewById(R.id.child_explv_prod_tvQuantPct);

        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }

        holder.tvSecao.setText(list.get(groupPosition).getSecao());
        holder.tvGrupo.setText(list.get(groupPosition).getGrupo());
        holder.tvSubgrupo.setText(list.get(groupPosition).getSubgrupo());
        holder.tvUnidMed.setText(list.get(groupPosition).getUnid_medida());
        holder.tvItem_embalagem.setText(String.valueOf(list.get(groupPosition).getItem_embalagem()));

        return convertView;
    }

    class ViewHolderItem {
        TextView tvSecao, tvGrupo, tvSubgrupo,
                tvUnidMed, tvItem_embalagem;
    }

    // ================================================
    // Group
    // ================================================
    public int getGroupCount() {
        return list.size();
    }

    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return list.get(groupPosition).getCod_produto();
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_expandable_list_view_produtos, null);
            holder = new ViewHolderGroup();
            convertView.setTag(holder);

            holder.tvCodProd = convertView.findViewById(R.id.header_explv_prod_tvCodigoProduto);
            holder.tvDescProd = convertView.findViewById(R.id.header_explv_prod_tvDescProd);
            holder.tvEstoque = convertView.findViewById(R.id.header_explv_prod_tvEstoque);
            holder.tvPreco1 = convertView.findViewById(R.id.header_explv_prod_tvPreco1);
            holder.tvPreco2 = convertView.findViewById(R.id.header_explv_prod_tvPreco2);
            holder.tvPreco3 = convertView.findViewById(R.id.header_explv_prod_tvPreco3);
            holder.tvRotuloPreco1 = convertView.findViewById(R.id.header_explv_prod_tv1);
            holder.tvRotuloPreco2 = convertView.findViewById(R.id.header_explv_prod_tv2);
            holder.tvRotuloPreco3 = convertView.findViewById(R.id.header_explv_prod_tv3);
            holder.ivProduto = convertView.findViewById(R.id.header_explv_prod_ivProduto);

        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // The numeric code is turned into a String first; passed straight to setText, it would be
        // read as a string resource id.
        holder.tvCodProd.setText(String.valueOf(list.get(groupPosition).getCod_produto()));
        holder.tvDescProd.setText(list.get(groupPosition).getDescricao());

        holder.tvEstoque.setText(String.valueOf(list.get(groupPosition).getEstoque()));
        // Stock colour: exactly 0 is red, values above 0 and below 10 are orange, and everything
        // else, 10 and up or negative, is black. For example, 5 shows orange and -2 shows black.
        if (list.get(groupPosition).getEstoque() == 0) {
            holder.tvEstoque.setTextColor(Color.parseColor("#D32F2F"));
        } else if (list.get(groupPosition).getEstoque() < 10 && list.get(groupPosition).getEstoque() > 0) {
            holder.tvEstoque.setTextColor(Color.parseColor("#FF9800"));
        } else {
            holder.tvEstoque.setTextColor(Color.parseColor("#000000"));
        }

        // A price setting of 0 hides that price together with its label (tvRotuloPreco1..3). Otherwise
        // both show, with the price in default-locale currency. Each branch resets visibility for
        // recycled rows.
        if (conf.getPreco01() == 0) {
            holder.tvPreco1.setVisibility(View.GONE);
            holder.tvRotuloPreco1.setVisibility(View.GONE);
        } else {
            holder.tvPreco1.setVisibility(View.VISIBLE);
            holder.tvRotuloPreco1.setVisibility(View.VISIBLE);
            holder.tvPreco1.setText(moneyFormat.format(list.get(groupPosition).getPreco1()));
        }

        if (conf.getPreco02() == 0) {
            holder.tvPreco2.setVisibility(View.GONE);
            holder.tvRotuloPreco2.setVisibility(View.GONE);
        } else {
            holder.tvPreco2.setVisibility(View.VISIBLE);
            holder.tvRotuloPreco2.setVisibility(View.VISIBLE);
            holder.tvPreco2.setText(moneyFormat.format(list.get(groupPosition).getPreco2()));
        }

        if (conf.getPreco03() == 0) {
            holder.tvPreco3.setVisibility(View.GONE);
            holder.tvRotuloPreco3.setVisibility(View.GONE);
        } else {
            holder.tvPreco3.setVisibility(View.VISIBLE);
            holder.tvRotuloPreco3.setVisibility(View.VISIBLE);
            holder.tvPreco3.setText(moneyFormat.format(list.get(groupPosition).getPreco3()));
        }

        // The image query is built from the product code, as in cod_produto = 42, and runs on
        // every group bind, scrolling included.
        List<Imagem> listImagens = tImagem.listar("cod_produto = " + Integer.toString(
                list.get(groupPosition).getCod_produto()));

        // Only the first image is used. It is stored as Base64 text and decoded on every bind.
        // Base64.decode throws IllegalArgumentException on malformed input; that is caught and
        // printed, and the row gets the no_image drawable, as do products with no image.
        if (listImagens.size() > 0) {
            try {
                byte[] encodeByte = Base64.decode(listImagens.get(0).getImagem(), Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, and
                // setImageBitmap(null) then clears the view instead of showing no_image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                holder.ivProduto.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                holder.ivProduto.setImageResource(R.drawable.no_image);
            }

        } else {
            holder.ivProduto.setImageResource(R.drawable.no_image);
        }

        return convertView;
    }

    /**
     * Holder for the header views, including the three price labels that are hidden together with
     * their prices.
     */
    class ViewHolderGroup {
        TextView tvCodProd, tvDescProd,
                tvEstoque, tvPreco1, tvPreco2,
                tvPreco3, tvRotuloPreco1, tvRotuloPreco2, tvRotuloPreco3;
        ImageView ivProduto;
    }
}
