package br.com.syteto;

import static org.junit.Assert.*;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import br.com.evdefen.R;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void about() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Versão: 1.0", ((TextView) a.findViewById(R.id.versaoTextView)).getText().toString());
    }
}
