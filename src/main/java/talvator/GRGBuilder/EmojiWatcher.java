package talvator.GRGBuilder;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Text watcher that turns the emoji typed into an EditText into EmojiCompat spans while enabled.
 * emojiCount is passed to EmojiCompat as the replace strategy.
 */
final class EmojiWatcher implements TextWatcher {
    private final EditText editText;
    private boolean enabled;
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiCount = EmojiCompat.REPLACE_STRATEGY_DEFAULT;
    private final EmojiCompat.InitCallback initCallback = new EmojiCompat.InitCallback() {
        @Override
        public void onInitialized() {
            processAll();
        }
    };

    EmojiWatcher(EditText editText, boolean enabled) {
        this.editText = editText;
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    // Enabling again processes the whole text, since edits made while disabled were skipped.
    void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                processAll();
            }
        }
    }

    void setEmojiCount(int emojiCount) {
        this.emojiCount = emojiCount;
    }

    void setMaxEmojiCount(int maxEmojiCount) {
        this.maxEmojiCount = maxEmojiCount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        // Deletions add no emoji.
        if (!editText.isInEditMode() && before <= after && s instanceof Spannable) {
            process((Spannable) s, start, start + after);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void processAll() {
        Editable text = editText.getEditableText();
        if (text != null) {
            process(text, 0, text.length());
        }
    }

    // Spans are added in place, so the text and its selection stay. While EmojiCompat is still
    // loading, the whole text is processed once it has loaded.
    private void process(Spannable text, int start, int end) {
        if (!enabled || !EmojiCompat.isConfigured()) {
            return;
        }
        EmojiCompat emojiCompat = EmojiCompat.get();
        int state = emojiCompat.getLoadState();
        if (state == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            emojiCompat.process(text, start, end, maxEmojiCount, emojiCount);
        } else if (state == EmojiCompat.LOAD_STATE_LOADING || state == EmojiCompat.LOAD_STATE_DEFAULT) {
            emojiCompat.registerInitCallback(initCallback);
        }
    }
}
