/*
 * Shows one comment received as the "cm" extra. Its photo is loaded with Picasso from the value of
 * getNomeFoto. Its text is rendered through Html.fromHtml, so markup in the comment is shown as
 * formatting.
 */
package br.com.syteto;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.syteto.entidade.Comentario;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import com.squareup.picasso.Picasso;

public class ComentarioDetalhaActivity extends Activity {

    private Comentario cm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setActionBar("DETALHE", this);

        setContentView(R.layout.activity_comentario_detalha);

        Util.clearNotifications(getApplicationContext());

        ImageView imgFoto = (ImageView) findViewById(R.id.imgFoto);
        TextView tvDescricao = (TextView) findViewById(R.id.tvDescricao);

        cm = (Comentario) getIntent().getSerializableExtra("cm");

        // Any exception thrown while starting the image load is swallowed, leaving the image view
        // unchanged. The description below is still set.
        try {
            Picasso.with(this)
                    .load(cm.getNomeFoto())
                    .into(imgFoto);
        } catch (Exception e) {
        }
        tvDescricao.setText(Html.fromHtml(cm.getComentario()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
