/*
 * First step of a filter flow that forwards straight to the next screen. onCreate reads the
 * conversation flag, user, add-user flag, group, type, list kind and five optional selection lists
 * from the intent, then calls listaFiltro. listaFiltro asks UnileverDAO for the filters of
 * tipoListView. If there is at least one, the first goes to FiltroDetalhaActivity along with
 * everything read. If there are none, GrupoListaUsuarioAddActivity opens with visibility strings
 * built from the lists. The menu item with id 0 reaches the same user picker, or
 * GrupoAdicionaActivity, depending on addUsuario.
 */
package br.com.syteto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import br.com.syteto.adapter.MultiChoiceAdapter;
import br.com.syteto.dao.UnileverDAO;
import br.com.syteto.entidade.AEs;
import br.com.syteto.entidade.Filtro;
import br.com.syteto.entidade.Grupo;
import br.com.syteto.entidade.Perfil;
import br.com.syteto.entidade.Programa;
import br.com.syteto.entidade.Regiao;
import br.com.syteto.entidade.Segmento;
import br.com.syteto.entidade.Usuario;
import br.com.syteto.util.Util;
import br.com.evdefen.R;

import java.io.Serializable;
import java.util.List;

public class FiltroActivity extends Activity {

    /**
     * Read from the intent and forwarded unchanged. A value of 1 labels menu item 0 "Adicionar
     * Usuário"; any other value labels it "Adicionar Grupo".
     */
    private int ehConversa;
    /**
     * Selects what menu item 0 does. A value of 1 opens the user picker; any other value opens
     * GrupoAdicionaActivity.
     */
    private int addUsuario;
    private Usuario us;
    private Grupo gp;
    /**
     * Left at 0 when the extra is absent: unboxing the null throws inside the try, and the field
     * keeps its default.
     */
    private int tipo;

    /**
     * Selections carried in from the caller. Any of them stays null when its extra is absent or of
     * another type. Every later use sits inside a try, so a null list is simply skipped.
     */
    private List<Perfil> listaPerfil;
    private List<Regiao> listaRegiao;
    private List<AEs> listaAEs;
    private List<Segmento> listaSegmento;
    private List<Programa> listaPrograma;

    /**
     * List kind passed to dao.getFiltro. It is 0 when the extra is missing.
     */
    private int tipoListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filtro);

        Util.clearNotifications(getApplicationContext());

        // These reads sit outside any try. A missing ehConversa or addUsuario extra throws
        // NullPointerException on unboxing and stops the screen from opening. us may be null.
        ehConversa = (Integer) getIntent().getSerializableExtra("ehConversa");
        us = (Usuario) getIntent().getSerializableExtra("us");
        addUsuario = (Integer) getIntent().getSerializableExtra("addUsuario");

        try {
            // A missing gp extra just leaves the field null. The try only matters when the extra
            // holds some other type and the cast fails.
            gp = (Grupo) getIntent().getSerializableExtra("gp");
        } catch (Exception e) {
        }

        try {
            tipo = (Integer) getIntent().getSerializableExtra("tipo");
        } catch (Exception e) {
        }

        try {
            tipoListView = (Integer) getIntent().getSerializableExtra("tipoListView");
        } catch (Exception e) {
        }

        // Each list is read in its own try, so a bad or missing extra affects only that list.
        // Iterating a null list throws, and the catch skips the logging. Each log call uses the
        // same text as tag and message.
        try {
            // Filtro
            listaPerfil = (List<Perfil>) getIntent().getExtras().getSerializable("listaPerfil");
            for (Perfil perfil : listaPerfil) {
                Log.i("perfil " + perfil.getIdPerfil() + " - " + perfil.getDescricao(), "perfil " + perfil.getIdPerfil() + " - " + perfil.getDescricao());
            }
        } catch (Exception e) {
        }

        try {
            // Filtro
            listaRegiao = (List<Regiao>) getIntent().getExtras().getSerializable("listaRegiao");
            for (Regiao perfil : listaRegiao) {
                Log.i("perfil " + perfil.getIdRegiao() + " - " + perfil.getDescricao(), "perfil " + perfil.getIdRegiao() + " - " + perfil.getDescricao());
            }
        } catch (Exception e) {
        }

        try {
            // Filtro
            listaAEs = (List<AEs>) getIntent().getExtras().getSerializable("listaAEs");
            for (Regiao perfil : listaRegiao) {
                Log.i("perfil " + perfil.getIdRegiao() + " - " + perfil.getDescricao(), "perfil " + perfil.getIdRegiao() + " - " + perfil.getDescricao());
            }
        } catch (Exception e) {
        }

        try {
            // Filtro
            listaSegmento = (List<Segmento>) getIntent().getExtras().getSerializable("listaSegmento");
            for (Segmento perfil : listaSegmento) {
                Log.i("perfil " + perfil.getIdSegmento() + " - " + perfil.getDescricao(), "perfil " + perfil.getIdSegmento() + " - " + perfil.getDescricao());
            }
        } catch (Exception e) {
        }

        try {
            // Filtro
            listaPrograma = (List<Programa>) getIntent().getExtras().getSerializable("listaPrograma");
            for (Programa perfil : listaPrograma) {
                Log.i("perfil " + perfil.getIdPrograma() + " - " + perfil.getDescricao(), "perfil " + perfil.getIdPrograma() + " - " + perfil.getDescricao());
            }
        } catch (Exception e) {
        }

        // Both branches of listaFiltro start another activity, so the next step opens as soon as
        // this screen is created. This activity does not finish itself, so Back returns here.
        listaFiltro();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void listaFiltro() {

        UnileverDAO dao = new UnileverDAO(FiltroActivity.this);

        // lista must not be null: size() is called on it with no check. The DAO is closed right
        // after this read, before any intent is built.
        List<Filtro> lista = dao.getFiltro(tipoListView);

        dao.close();

        // Only the first filter is handed on. An empty result skips the detail screen and opens
        // the user picker directly.
        if (lista.size() > 0) {

            Filtro f = lista.get(0);

            Intent iFlDetalha = new Intent(FiltroActivity.this, FiltroDetalhaActivity.class);

            iFlDetalha.putExtra("fl", f);
            iFlDetalha.putExtra("ehConversa", ehConversa);
            iFlDetalha.putExtra("us", us);
            iFlDetalha.putExtra("addUsuario", addUsuario);
            iFlDetalha.putExtra("gp", gp);
            iFlDetalha.putExtra("tipo", tipo);
            iFlDetalha.putExtra("tipoListView", tipoListView);

            // Each non-empty list goes into its own Bundle, which is merged with putExtras. A null
            // list throws on isEmpty and the catch skips it. An empty list is left out as well, so
            // the next screen finds no key for it in either case.
            try {
                if (!listaPerfil.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listaPerfil", (Serializable) listaPerfil);
                    iFlDetalha.putExtras(bundle);
                }
            } catch (Exception e) {
            }

            try {
                if (!listaRegiao.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listaRegiao", (Serializable) listaRegiao);
                    iFlDetalha.putExtras(bundle);
                }
            } catch (Exception e) {
            }

            try {
                if (!listaAEs.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listaAEs", (Serializable) listaAEs);
                    iFlDetalha.putExtras(bundle);
                }
            } catch (Exception e) {
            }

            try {
                if (!listaSegmento.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listaSegmento", (Serializable) listaSegmento);
                    iFlDetalha.putExtras(bundle);
                }
            } catch (Exception e) {
            }

            try {
                if (!listaPrograma.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listaPrograma", (Serializable) listaPrograma);
                    iFlDetalha.putExtras(bundle);
                }
            } catch (Exception e) {
            }

            startActivity(iFlDetalha);
        } else {
            // Mando direto para escolher o Usuario...
            Intent iMCm = new Intent(FiltroActivity.this, GrupoListaUsuarioAddActivity.class);

            // Re-reads ehConversa from the launching intent before forwarding it. The same
            // unboxing rule as in onCreate applies.
            ehConversa = (Integer) getIntent().getSerializableExtra("ehConversa");

            iMCm.putExtra("ehConversa", ehConversa);
            iMCm.putExtra("us", us);
            iMCm.putExtra("gp", gp);
            iMCm.putExtra("tipo", tipo);
            iMCm.putExtra("addUsuario", addUsuario);

            // The second argument tells trataVisibilidade which kind of list it receives; keep
            // each kind paired with its list.
            String visibilidadePerfil = Util.trataVisibilidade(listaPerfil, MultiChoiceAdapter.TIPO_PERFIL);
            String visibilidadeRegiao = Util.trataVisibilidade(listaRegiao, MultiChoiceAdapter.TIPO_REGIAO);
            String visibilidadeAEs = Util.trataVisibilidade(listaAEs, MultiChoiceAdapter.TIPO_AE);
            String visibilidadeSegmento = Util.trataVisibilidade(listaSegmento, MultiChoiceAdapter.TIPO_SEGMENTO);
            String visibilidadePrograma = Util.trataVisibilidade(listaPrograma, MultiChoiceAdapter.TIPO_PROGRAMA);

            // The AE string is stored under "visibilidadeAe", not "visibilidadeAEs". The receiving
            // screen must read that exact key.
            iMCm.putExtra("visibilidadePerfil", visibilidadePerfil);
            iMCm.putExtra("visibilidadeRegiao", visibilidadeRegiao);
            iMCm.putExtra("visibilidadeAe", visibilidadeAEs);
            iMCm.putExtra("visibilidadeSegmento", visibilidadeSegmento);
            iMCm.putExtra("visibilidadePrograma", visibilidadePrograma);

            startActivity(iMCm);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 0 is what onOptionsItemSelected matches. Only the title and icon depend on
        // ehConversa.
        if (ehConversa == 1) {
            // Se for das abas conversas...
            menu.add(Menu.NONE, 0, Menu.NONE, "Adicionar Usuário");
            menu.getItem(0).setIcon(R.drawable.ic_action_add_person);
        } else {
            menu.add(Menu.NONE, 0, Menu.NONE, "Adicionar Grupo");
            menu.getItem(0).setIcon(R.drawable.ic_action_add_group);
        }
        // getItem(0) is the item added just above, because it is added before the XML menu is
        // inflated. Inflating first could shift which item sits at index 0.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filtro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 0 leaves result false even after starting an activity. Every other id is passed to
        // the superclass, and its answer is returned.
        boolean result = false;

        switch (item.getItemId()) {

            case 0:

                // With addUsuario equal to 1, this opens the same picker, with the same extras,
                // that listaFiltro opens when no filters exist. Otherwise GrupoAdicionaActivity
                // receives only ehConversa, us and the non-empty lists; gp, tipo and addUsuario
                // are not passed on.
                if (addUsuario == 1) {
                    // Mando direto para escolher o Usuario...
                    Intent iMCm = new Intent(FiltroActivity.this, GrupoListaUsuarioAddActivity.class);

                    ehConversa = (Integer) getIntent().getSerializableExtra("ehConversa");

                    iMCm.putExtra("ehConversa", ehConversa);
                    iMCm.putExtra("us", us);
                    iMCm.putExtra("gp", gp);
                    iMCm.putExtra("tipo", tipo);
                    iMCm.putExtra("addUsuario", addUsuario);

                    String visibilidadePerfil = Util.trataVisibilidade(listaPerfil, MultiChoiceAdapter.TIPO_PERFIL);
                    String visibilidadeRegiao = Util.trataVisibilidade(listaRegiao, MultiChoiceAdapter.TIPO_REGIAO);
                    String visibilidadeAEs = Util.trataVisibilidade(listaAEs, MultiChoiceAdapter.TIPO_AE);
                    String visibilidadeSegmento = Util.trataVisibilidade(listaSegmento, MultiChoiceAdapter.TIPO_SEGMENTO);
                    String visibilidadePrograma = Util.trataVisibilidade(listaPrograma, MultiChoiceAdapter.TIPO_PROGRAMA);

                    iMCm.putExtra("visibilidadePerfil", visibilidadePerfil);
                    iMCm.putExtra("visibilidadeRegiao", visibilidadeRegiao);
                    iMCm.putExtra("visibilidadeAe", visibilidadeAEs);
                    iMCm.putExtra("visibilidadeSegmento", visibilidadeSegmento);
                    iMCm.putExtra("visibilidadePrograma", visibilidadePrograma);

                    startActivity(iMCm);
                } else {
                    // Mando direto para escolher o titulo e a descricao
                    Intent i = new Intent(FiltroActivity.this, GrupoAdicionaActivity.class);

                    i.putExtra("ehConversa", ehConversa);
                    i.putExtra("us", us);

                    // Same per-list bundling as in listaFiltro: a null or empty list adds no key.
                    // Each list is guarded separately, so one bad list does not drop the others.
                    try {
                        if (!listaPerfil.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("listaPerfil", (Serializable) listaPerfil);
                            i.putExtras(bundle);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (!listaRegiao.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("listaRegiao", (Serializable) listaRegiao);
                            i.putExtras(bundle);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (!listaAEs.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("listaAEs", (Serializable) listaAEs);
                            i.putExtras(bundle);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (!listaSegmento.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("listaSegmento", (Serializable) listaSegmento);
                            i.putExtras(bundle);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (!listaPrograma.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("listaPrograma", (Serializable) listaPrograma);
                            i.putExtras(bundle);
                        }
                    } catch (Exception e) {
                    }

                    startActivity(i);
                }

                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
