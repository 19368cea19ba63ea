/*
 * Checks how TtsSpeaker treats text asked for before the shadow engine reports ready. Only the
 * latest such text waits and is spoken on ready, and disabling drops it.
 */
package cloud.tellevel.pyatnashki.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TtsSpeakerTest {
    @Test
    public void textAskedForBeforeTheEngineIsReadyIsSpokenOnceItIsOnlyTheLatest() {
        TtsSpeaker speaker = new TtsSpeaker(RuntimeEnvironment.getApplication());
        // Both calls come before onInit, so the second replaces the first.
        speaker.speak("первый");
        speaker.speak("второй");

        assertEquals(List.of("второй"), ready().getSpokenTextList());
    }

    @Test
    public void disablingDropsTheTextThatWaits() {
        TtsSpeaker speaker = new TtsSpeaker(RuntimeEnvironment.getApplication());
        speaker.speak("первый");
        // Off and then on again before ready: the waiting text is gone and does not come back.
        speaker.setEnabled(false);
        speaker.setEnabled(true);

        assertTrue(ready().getSpokenTextList().isEmpty());
    }

    private static ShadowTextToSpeech ready() {
        // Takes the engine created most recently, the one the speaker just built, and reports
        // success on it.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }
}
