package br.com.syteto;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import br.com.syteto.util.Util;
import br.com.evdefen.R;

/**
 * Only shows its layout and clears notifications; its menu comes from the conversa_adiciona
 * resource.
 */
public class ConversaAdicionaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversa_adiciona);

        Util.clearNotifications(getApplicationContext());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.conversa_adiciona, menu);
        return true;
    }
    
}
