/*
 * Shows products in an expandable list and reloads it whenever the filter changes, the stock
 * setting is toggled or the screen resumes. A first spinner picks the kind of filter and decides
 * whether its value comes from typed text or from a second spinner filled with sections, groups or
 * subgroups. Each listener writes the shared campo and param pair and then calls filtrarLista.
 * filtrarLista queries products with that pair plus the store and stock flag read from
 * configuration, and binds a fresh adapter. A long-press shows the product's stored image in a
 * borderless dialog, and the options menu flips the stored stock flag.
 */
package br.com.calranor.mbavendas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.calranor.mbavendas.Adapters.ProdutosExpandableAdapter;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Imagem;
import br.com.calranor.mbavendas.Objetos.Produtos;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TGrupo;
import br.com.calranor.mbavendas.RepositorioDB.TImagem;
import br.com.calranor.mbavendas.RepositorioDB.TProdutos;
import br.com.calranor.mbavendas.RepositorioDB.TSecao;
import br.com.calranor.mbavendas.RepositorioDB.TSubgrupo;

import java.util.List;

public class ProdutosActivity extends AppCompatActivity {
    ExpandableListView explvProdutos;
    TProdutos tprod;
    TConfiguracao tconf;
    TSecao tSecao;
    TGrupo tGrupo;
    TSubgrupo tSubgrupo;
    TImagem tImagem;
    /**
     * Holds the list bound to explvProdutos. The long-press handler indexes into it by group
     * position, so it must be replaced together with the adapter, as filtrarLista does.
     */
    List<Produtos> listProd;
    Spinner spParamFiltro;
    EditText edtFiltroProd;
    Spinner spValorFiltro;
    /**
     * campo and param always change together. campo is a column plus its operator and param is the
     * value bound to it as a query argument. When both are null, the list is unfiltered.
     */
    String campo = null;
    String param = null;
    /**
     * Replaced by a new dialog on each long-press, so only the latest one is referenced.
     */
    Dialog dialogImagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explv);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // These data-access helpers use this activity's context and serve the listeners and
        // filtrarLista for the life of the screen.
        tprod = new TProdutos(ProdutosActivity.this);
        tconf = new TConfiguracao(ProdutosActivity.this);
        tSecao = new TSecao(ProdutosActivity.this);
        tGrupo = new TGrupo(ProdutosActivity.this);
        tSubgrupo = new TSubgrupo(ProdutosActivity.this);
        tImagem = new TImagem(ProdutosActivity.this);

        // The listeners set here read spValorFiltro, edtFiltroProd and explvProdutos, which are
        // assigned further down. This spinner gets its adapter, and so its entries, only after all
        // of them are set.
        spParamFiltro = findViewById(R.id.explv_spParamFiltro);
        spParamFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any change of filter kind drops the old filter and reloads the full list before
                // the input widget is swapped.
                campo = null;
                param = null;
                ArrayAdapter<CharSequence> adapterF;
                filtrarLista();

                // Positions 0 and 1 filter by typed text. Positions 2, 3 and 4 hide the text field
                // and fill the value spinner with the rows of sections, groups or subgroups
                // instead.
                switch (spParamFiltro.getSelectedItemPosition()) {
                    case 2:
                        spValorFiltro.setVisibility(View.VISIBLE);
                        edtFiltroProd.setVisibility(View.GONE);

                        adapterF = new ArrayAdapter(ProdutosActivity.this, R.layout.support_simple_spinner_dropdown_item, tSecao.listar());
                        spValorFiltro.setAdapter(adapterF);
                        break;
                    case 3:
                        spValorFiltro.setVisibility(View.VISIBLE);
                        edtFiltroProd.setVisibility(View.GONE);

                        adapterF = new ArrayAdapter(ProdutosActivity.this, R.layout.support_simple_spinner_dropdown_item, tGrupo.listar());
                        spValorFiltro.setAdapter(adapterF);
                        break;
                    case 4:
                        spValorFiltro.setVisibility(View.VISIBLE);
                        edtFiltroProd.setVisibility(View.GONE);

                        adapterF = new ArrayAdapter(ProdutosActivity.this, R.layout.support_simple_spinner_dropdown_item, tSubgrupo.listar());
                        spValorFiltro.setAdapter(adapterF);
                        break;
                    default:
                        spValorFiltro.setVisibility(View.GONE);
                        edtFiltroProd.setVisibility(View.VISIBLE);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spValorFiltro = findViewById(R.id.explv_spValFiltro);
        spValorFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen value is mapped to a column through the kind spinner's current
                // position. Any position outside 2 to 4 clears the filter.
                switch (spParamFiltro.getSelectedItemPosition()){
                    case 2:
                        campo = "secao like";
                        // The value is wrapped in wildcards for a substring match, e.g.
                        // "Bebidas" becomes %Bebidas%.
                        param = "%" + spValorFiltro.getSelectedItem().toString() + "%";
                        break;
                    case 3:
                        campo = "grupo like";
                        param = "%" + spValorFiltro.getSelectedItem().toString() + "%";
                        break;
                    case 4:
                        campo = "subgrupo like";
                        param = "%" + spValorFiltro.getSelectedItem().toString() + "%";
                        break;
                    default:
                        campo = null;
                        param = null;
                        break;
                }
                filtrarLista();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        edtFiltroProd = findViewById(R.id.explv_edtValFiltro);
        edtFiltroProd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text clears the filter. Otherwise the text is trimmed,
                // so " 12 " filters on 12.
                if (!edtFiltroProd.getText().toString().trim().equals("")) {
                    switch (spParamFiltro.getSelectedItemPosition()) {
                        case 0:
                            campo = "P.descricao like";
                            param = "%" + edtFiltroProd.getText().toString().trim() + "%";
                            break;
                        case 1:
                            // The code matches exactly, with no wildcards, so typing 12 finds only
                            // code 12 and not 120.
                            campo = "P.cod_prod =";
                            param = edtFiltroProd.getText().toString().trim();
                            break;
                        default:
                            campo = null;
                            param = null;
                            break;
                    }
                }
                else{
                    campo = null;
                    param = null;
                }

                filtrarLista();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        explvProdutos = findViewById(R.id.explv_list);

        // Initial load, with campo and param still null. The store and the stock flag are read
        // from the saved configuration.
        listProd = tprod.listar(campo, new String[] {param}, tconf.buscar().getLoja(), tconf.buscar().getExibirEstoque());
        explvProdutos.setAdapter(new ProdutosExpandableAdapter(ProdutosActivity.this, listProd));
        // Passing null removes the default expand arrow from group rows.
        explvProdutos.setGroupIndicator(null);

        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(this, R.array.array_filtro_produtos, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spParamFiltro.setAdapter(adapter);

        // Each long-press opens a new Dialog: its window feature must be set before any content.
        explvProdutos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A failing image lookup throws SQLiteException. It is printed and no dialog is
                // shown.
                try {
                    dialogImagem = new Dialog(ProdutosActivity.this);
                    dialogImagem.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogImagem.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialogImagem.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) { }
                    });

                    ImageView imageView = new ImageView(ProdutosActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    // Looks up images by the pressed product's code (position is the flat list
                    // position, turned into its group). Only the first image found is shown.
                    List<Imagem> listImg = tImagem.listar("cod_produto = " + listProd.get(ExpandableListView.getPackedPositionGroup(explvProdutos.getExpandableListPosition(position))).getCod_produto());
                    // When the lookup finds no image, the placeholder drawable is shown.
                    if (listImg.size() > 0) {
                        try {
                            // Images are stored as Base64 text and decoded to bytes, then to a
                            // bitmap. A decode error is printed and the dialog still opens,
                            // without a picture.
                            byte[] img = Base64.decode(listImg.get(0).getImagem(), Base64.DEFAULT);
                            imageView.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else{
                        imageView.setImageResource(R.drawable.no_image);
                    }

                    // Content is added only after the no-title feature was requested above, as the
                    // dialog requires.
                    dialogImagem.addContentView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    dialogImagem.show();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

                // Returning true consumes the long-press so it is not also handled as a click.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to the screen and keeps the current campo and param.
        filtrarLista();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_produtos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_estoque) {
            Configuracao conf = tconf.buscar();
            // Subtracting from 1 flips the stored flag between 0 and 1: 1 becomes 0 and 0 becomes
            // 1. It is saved before filtrarLista runs, because filtrarLista reads the
            // configuration again.
            conf.setExibirEstoque(1 - conf.getExibirEstoque());
            tconf.atualizar(conf);

            // A value of 1 means only products with stock are listed.
            if (conf.getExibirEstoque() == 1) {
                Toast.makeText(ProdutosActivity.this, "Apenas produtos com estoque", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(ProdutosActivity.this, "Todos os produtos", Toast.LENGTH_LONG).show();
            }
            filtrarLista();
        }

        // The event still goes to the superclass after the toggle.
        return super.onOptionsItemSelected(item);
    }

    public void filtrarLista() {
        // The configuration is read fresh on each call, so a toggled stock flag applies at once.
        // The current campo and param are sent as the filter and its single argument.
        listProd = tprod.listar(campo, new String[]{param}, tconf.buscar().getLoja(), tconf.buscar().getExibirEstoque());
        explvProdutos.setAdapter(new ProdutosExpandableAdapter(ProdutosActivity.this, listProd));
        explvProdutos.setGroupIndicator(null);
    }
}
