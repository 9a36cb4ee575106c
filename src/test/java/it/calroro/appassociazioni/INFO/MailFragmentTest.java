package it.calroro.appassociazioni.INFO;

import static it.calroro.appassociazioni.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import it.calroro.appassociazioni.MainDrawerActivity;
import it.calroro.appassociazioni.R;
import it.calroro.appassociazioni.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MailFragmentTest {

    @Test
    public void filledFormReachesTheServerAndEmptyFieldsAreRefused() throws Exception {
        MainDrawerActivity activity = ContattiFragmentTest.contatti();
        activity.findViewById(R.id.email).performClick();
        assertTrue(TestSupport.content(activity) instanceof MailFragment);
        String before = TestSupport.read("mapmail.tsv");

        ((EditText) activity.findViewById(R.id.nome)).setText("Mario Rossi");
        ((EditText) activity.findViewById(R.id.messaggio)).setText("Vorrei iscrivermi");
        ShadowDialog.reset();
        activity.findViewById(R.id.invia).performClick();
        assertEquals("Compila tutti i campi", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) activity.findViewById(R.id.mail)).setText("mario@example.org");
        activity.findViewById(R.id.invia).performClick();
        await(() -> "Messaggio inviato".equals(ShadowToast.getTextOfLatestToast()));
        String sent = TestSupport.read("mapmail.tsv").substring(before.length());
        assertTrue(sent, sent.contains("101\tinfo@amicidelborgo.example\tMario Rossi\tmario@example.org\tVorrei iscrivermi"));
    }
}
