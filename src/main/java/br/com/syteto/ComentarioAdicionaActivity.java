/*
 * Posts a comment. onCreate reads the conversation flag, user, group and type from the intent
 * extras. Each tap on the add button builds an insert URL from the user's login id, the group id
 * and the typed text. That URL and the same values are then handed to ComentarioAddTarefa, which
 * carries out the request.
 */
package br.com.syteto;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.task.ComentarioAddTarefa;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

public class ComentarioAdicionaActivity extends Activity {

    private String wsUrl;
    private int ehConversa;
    private Usuario us;
    private Grupo gp;
    private int tipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comentario_adiciona);

        Util.clearNotifications(getApplicationContext());

        final EditText edComentario = (EditText) findViewById(R.id.edComentario);
        Button btComentarioAdd = (Button) findViewById(R.id.btComentarioAdd);

        // Casting these extras to Integer and unboxing them into int fields throws
        // NullPointerException if ehConversa or tipo was not supplied. Every caller must put both.
        ehConversa = (Integer) getIntent().getSerializableExtra("ehConversa");
        us = (Usuario) getIntent().getSerializableExtra("us");
        gp = (Grupo) getIntent().getSerializableExtra("gp");
        tipo = (Integer) getIntent().getSerializableExtra("tipo");

        // Each tap reads the current text, builds a fresh URL and starts a new task. Two taps
        // therefore send the same text twice. us and gp must be non-null by then, since their
        // getters are called here.
        btComentarioAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The comment text goes into the query URL-encoded.
                wsUrl = "https://www.recados.example/viurecado/service.svc/viurecado/comentario/insert?idusuario="
                        + us.getIdLogin()
                        + "&idgrupo="
                        + gp.getIdGrupo()
                        + "&comentario="
                        + Uri.encode(edComentario.getText().toString());

                // The task gets both the finished URL and the separate values, with the comment
                // text carrying the same encoding as in the URL.
                new ComentarioAddTarefa(ComentarioAdicionaActivity.this
                        , wsUrl
                        , us.getIdLogin()
                        , gp.getIdGrupo()
                        , Uri.encode(edComentario.getText().toString())
                        , ehConversa
                        , us
                        , gp
                        , tipo
                        , null).execute();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.comentario_adiciona, menu);
        return true;
    }

}
