package cloud.tellevel.pyatnashki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButtonToggleGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Reports the speech engine ready, as the device does some time after the start. */
    private ShadowTextToSpeech engineReady() {
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private GridLayout grid() {
        return activity.findViewById(R.id.grid);
    }

    /** The tile texts in board order, "" for the blank. */
    private String[] tileTexts() {
        String[] texts = new String[grid().getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) grid().getChildAt(i)).getText().toString();
        }
        return texts;
    }

    private static boolean solvedOrder(String[] texts) {
        for (int i = 0; i < texts.length - 1; i++) {
            if (!texts[i].equals(String.valueOf(i + 1))) return false;
        }
        return true;
    }

    @Test
    public void opensAShuffledFourByFourGameAndSpeaksItsStart() {
        start();
        ShadowTextToSpeech engine = engineReady();

        String[] texts = tileTexts();
        assertEquals(16, texts.length);
        assertEquals(1, java.util.Arrays.stream(texts).filter(String::isEmpty).count());
        assertFalse(solvedOrder(texts));
        assertEquals("0", text(R.id.movesValue));
        assertEquals("0:00", text(R.id.timeValue));
        assertEquals(activity.getString(R.string.empty_value), text(R.id.bestValue));
        assertEquals(activity.getString(R.string.status_new_game, 4), text(R.id.statusText));
        assertEquals(R.id.size4Button, ((MaterialButtonToggleGroup) activity.findViewById(R.id.sizeGroup)).getCheckedButtonId());
        assertEquals(activity.getString(R.string.new_game_speech, 4), engine.getLastSpokenText());
    }
}
