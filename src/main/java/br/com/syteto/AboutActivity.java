/*
 * Shows the app version and, unless launched with viewVersion set to 1, routes the user onward
 * from here. onCreate sets up the action bar, the modal progress dialog and the version label,
 * then asks UnileverDAO for a user marked as authenticated. If that user has a login id, it runs
 * FiltrosTarefa over seven endpoints built from the id and opens home from the task's callback. If
 * not, it keeps the dialog up for five seconds and then replaces itself with LoginActivity.
 */
package br.com.syteto;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.OnTaskCompleted;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.task.FiltrosTarefa;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import java.math.BigDecimal;

public class AboutActivity extends ActionBarActivity {

    /**
     * Modal progress dialog built in onCreate. It is shown only on the path with no login id, and
     * the delayed runnable dismisses it before the login screen starts.
     */
    ProgressDialog diag;

    private TextView versaoTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setActionBar("VIU RECADO", this);

        diag = Util.createModalDiag(this, "", "Atualizando dados...");

        setContentView(R.layout.activity_about_main);

        versaoTextView = (TextView) findViewById(R.id.versaoTextView);

        if (versaoTextView != null) {

            // Stays "1" when getPackageInfo throws NameNotFoundException, so the label still gets
            // a value in that case.
            String version = "1";
            try {
                PackageInfo pInfo = null;
                pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            versaoTextView.setText("Versão: " + version);
        }

        Util.hideActionBar(this);
        Util.clearNotifications(getApplicationContext());

        UnileverDAO dao = new UnileverDAO(AboutActivity.this);

        int viewVersion = 0;
        try {
            // With no extras, getExtras() returns null, so the call throws. The empty catch then
            // leaves viewVersion at 0, which takes the routing path below.
            viewVersion = getIntent().getExtras().getInt("viewVersion");
        } catch (Exception e) {
        }

        // A value of 1 skips all routing and leaves the screen as a plain version display. Any
        // other value, including the default 0, looks up the stored user and moves on.
        if (viewVersion != 1) {

            // The search template carries the current timestamp and the authentication flag "S".
            // The DAO decides which stored user matches it.
            Usuario pesq = new Usuario();
            pesq.setDtAtual(Util.dtTimeStamp());
            pesq.setIsAutenticado("S");

            final Usuario res = dao.getUsuario(pesq);

            BigDecimal idUsuario = res.getIdLogin();

            // A non-null login id sends the user home once the filter data is loaded. A null id
            // sends the user to the login screen after a delay instead.
            if (idUsuario != null) {

                String grupoGrupos = "https://www.recados.example/viurecado/service.svc/conversa/select?idusuario="
                        + idUsuario
                        + "&idgrupo=";

                String grupoEventos = "https://www.recados.example/viurecado/service.svc/recado/select?idusuario="
                        + idUsuario
                        + "&idrecado=";

                // Seven endpoints, each carrying the same user id. The first two end with an empty
                // idgrupo and idrecado parameter. The array and the id both go to FiltrosTarefa.
                String[] urlFiltros = {
                        "https://www.recados.example/viurecado/service.svc/conversa/select?idusuario="
                                + idUsuario
                                + "&idgrupo=",

                        "https://www.recados.example/viurecado/service.svc/recado/select?idusuario="
                                + idUsuario
                                + "&idrecado=",

                        "https://www.recados.example/viurecado/service.svc/filtro/perfis/select?idusuario="
                                + idUsuario,

                        "https://www.recados.example/viurecado/service.svc/filtro/regioes/select?idusuario="
                                + idUsuario,

                        "https://www.recados.example/viurecado/service.svc/filtro/aes/select?idusuario="
                                + idUsuario,

                        "https://www.recados.example/viurecado/service.svc/filtro/segmentos/select?idusuario="
                                + idUsuario,

                        "https://www.recados.example/viurecado/service.svc/filtro/programas/select?idusuario="
                                + idUsuario
                };


                // The callback receives an int. A positive value is turned into a string and
                // passed to Util.parseLogin first. Zero or a negative value skips that step, and
                // home still opens with the same user res in either case.
                new FiltrosTarefa(urlFiltros, idUsuario, false, this, new OnTaskCompleted() {

                    @Override
                    public void onTaskCompleted(int v) {

                        // Carga inicial...
                        if (v > 0) {

                            Util.parseLogin(String.valueOf(v));

                        }
                        Util.startHome(AboutActivity.this, res);

                    }
                }).execute();
            }
            else{
                // The dialog stays visible for the whole 5000 ms delay. The runnable dismisses it
                // just before the login activity starts.
                diag.show();

                // Esperei 5 segundos para abrir a proxima activity
                // Handler é uma classe responsável para adicionar alguma execução após um period de tempo
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition. finish() removes
                        // this screen from the back stack, so Back does not return to it.
                        Intent i = new Intent(AboutActivity.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        diag.dismiss();
                        startActivity(i);
                        finish();

                    }
                }, 5000L);
            }
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has nothing in it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


}
