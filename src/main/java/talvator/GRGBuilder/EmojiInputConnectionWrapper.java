/*
 * Wraps a keyboard's input connection for one text view. Requests to delete around the cursor go
 * first to EmojiCompat, which may remove a whole emoji from the view's editable text. They fall
 * through to the wrapped connection when EmojiCompat does not handle them.
 */
package talvator.GRGBuilder;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Input connection that deletes whole emoji when the keyboard deletes around the cursor, and
 * tells the keyboard which emoji EmojiCompat can show.
 */
final class EmojiInputConnectionWrapper extends InputConnectionWrapper {
    private final TextView textView;

    EmojiInputConnectionWrapper(TextView textView, InputConnection inputConnection,
            EditorInfo editorInfo) {
        // Passing false means the target connection cannot be swapped later through setTarget.
        super(inputConnection, false);
        this.textView = textView;
        // EmojiCompat.get() needs a configured EmojiCompat, so the editor info is updated only
        // then.
        if (EmojiCompat.isConfigured()) {
            EmojiCompat.get().updateEditorInfo(editorInfo);
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return EmojiCompat.handleDeleteSurroundingText(this, textView.getEditableText(),
                beforeLength, afterLength, false)
                || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // The final true counts the lengths in code points rather than UTF-16 units.
        return EmojiCompat.handleDeleteSurroundingText(this, textView.getEditableText(),
                beforeLength, afterLength, true)
                || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
