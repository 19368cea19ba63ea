/*
 * Wraps TextToSpeech so speak may be called before the engine is ready: until then only the latest
 * text is held in pending, and the init callback speaks it once ready if speech is still enabled.
 * Each utterance uses QUEUE_FLUSH, so new text cuts off the current one.
 */
package cloud.tellevel.pyatnashki.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Тонкая обёртка над Android TextToSpeech с защитой от вызовов во время инициализации. */
public final class TtsSpeaker {
    private final TextToSpeech tts;
    private boolean ready;
    private boolean enabled = true;
    private String pending;

    public TtsSpeaker(Context context) {
        // The listener cannot read the tts field inside its own initializer, so it reads the
        // engine through holder, filled right after construction.
        TextToSpeech[] holder = new TextToSpeech[1];
        tts = new TextToSpeech(context.getApplicationContext(), status -> {
            TextToSpeech engine = holder[0];
            if (status != TextToSpeech.SUCCESS || engine == null) return;
            int languageResult = engine.setLanguage(Locale.forLanguageTag("ru-RU"));
            // Falls back to the device locale when Russian voice data is missing or unsupported.
            if (languageResult == TextToSpeech.LANG_MISSING_DATA || languageResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                engine.setLanguage(Locale.getDefault());
            }
            engine.setSpeechRate(0.98f);
            ready = true;
            String deferred = pending;
            if (deferred != null && enabled) {
                pending = null;
                speakNow(deferred);
            }
        });
        holder[0] = tts;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Dropping pending keeps re-enabling from replaying old text.
            pending = null;
            if (tts != null) tts.stop();
        }
    }

    public boolean isEnabled() { return enabled; }

    public void speak(String text) {
        if (!enabled || text == null || text.isEmpty()) return;
        if (!ready) {
            pending = text;
            return;
        }
        speakNow(text);
    }

    public void stop() {
        if (tts != null) tts.stop();
    }

    public void shutdown() {
        pending = null;
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    private void speakNow(String text) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "pyatnashki");
    }
}
