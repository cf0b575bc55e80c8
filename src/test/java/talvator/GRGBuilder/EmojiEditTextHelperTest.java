/*
 * Checks the emoji helpers for an EditText against a real EmojiCompat instance, which each test
 * resets with a one-emoji font built in memory. emojiFont builds the font bytes and
 * startEmojiCompat installs them as the process-wide EmojiCompat, or leaves it loading. emojiSpans
 * counts the EmojiSpan objects that processing left on a text. The tests cover span creation and
 * its limits, the wrapping of key listeners and input connections, and the transformation method
 * that runs its delegate before EmojiCompat.
 */
package talvator.GRGBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;
import androidx.emoji2.text.MetadataRepo;
import androidx.emoji2.text.flatbuffer.FlatBufferBuilder;
import androidx.emoji2.text.flatbuffer.MetadataItem;
import androidx.emoji2.text.flatbuffer.MetadataList;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiEditTextHelperTest {
    /**
     * U+1F600 written as its UTF-16 surrogate pair, so it is two chars long; it is the only code
     * point the test font knows.
     */
    private static final String GRIN = "\uD83D\uDE00";

    // Emoji font data holding one emoji, U+1F600, in the 'meta' table of an OpenType file
    private static ByteBuffer emojiFont() {
        // The FlatBuffer holds a list with one item whose code-point vector is just 0x1F600, and
        // sizedByteArray yields the finished bytes that become the table's data.
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int codepoints = MetadataItem.createCodepointsVector(builder, new int[]{0x1F600});
        int item = MetadataItem.createMetadataItem(builder, 1, true, (short) 0, (short) 0, (short) 10, (short) 10, codepoints);
        builder.finish(MetadataList.createMetadataList(builder, 1, MetadataList.createListVector(builder, new int[]{item}), 0));
        byte[] metadata = builder.sizedByteArray();
        // The fixed part is 56 bytes: a 12-byte font header, one 16-byte table record, a 16-byte
        // table header and one 12-byte data map, followed by the metadata.
        ByteBuffer font = ByteBuffer.allocate(56 + metadata.length);
        font.putInt(0x10000).putShort((short) 1).putShort((short) 0).putInt(0);
        // The record places the table at byte 28, right after the header and the record. Its
        // length covers the 28 bytes of table header and data map plus the metadata.
        font.putInt(0x6D657461).putInt(0).putInt(28).putInt(28 + metadata.length);
        font.putInt(0x10000).putInt(0).putInt(0).putInt(1);
        // The data offset of 28 counts from the table's start, so the metadata lands at byte 56 of
        // the buffer, which is exactly where the put writes it.
        font.putInt(0x456D6A69).putInt(28).putInt(metadata.length).put(metadata);
        // flip sets the limit to the bytes written and rewinds the position to zero, so the reader
        // sees the whole font from its first byte.
        font.flip();
        return font;
    }

    private static void startEmojiCompat(boolean loads) {
        // The loader calls back synchronously. With loads false it never calls back, so
        // EmojiCompat stays in its loading state. The empty anonymous subclass is needed because
        // the Config constructor is protected, and setReplaceAll turns every emoji the font knows
        // into a span, even ones the system font could draw.
        EmojiCompat.reset(new EmojiCompat.Config(callback -> {
            try {
                if (loads) {
                    callback.onLoaded(MetadataRepo.create(Typeface.DEFAULT, emojiFont()));
                }
            } catch (Exception e) {
                callback.onFailed(e);
            }
        }) { }.setReplaceAll(true));
    }

    /**
     * Assumes the text is Spanned, as EditText content and EmojiCompat output are here.
     */
    private static int emojiSpans(CharSequence text) {
        return ((Spanned) text).getSpans(0, text.length(), EmojiSpan.class).length;
    }

    @Test
    public void typedEmojiBecomeSpansWhileEnabledAndUpToTheMaximum() {
        startEmojiCompat(true);
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        EmojiEditTextHelper helper = new EmojiEditTextHelper(editText);
        // With a maximum of one, only the first of the two emoji gets a span.
        helper.setMaxEmojiCount(1);
        editText.setText("map " + GRIN + GRIN);
        assertEquals(1, emojiSpans(editText.getText()));
        // A negative maximum is rejected, and the earlier value of 1 stays.
        try {
            helper.setMaxEmojiCount(-1);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(1, helper.getMaxEmojiCount());
        }

        EditText other = new EditText(RuntimeEnvironment.getApplication());
        EmojiEditTextHelper disabled = new EmojiEditTextHelper(other, false);
        other.setText(GRIN + GRIN);
        assertFalse(disabled.isEnabled());
        assertEquals(0, emojiSpans(other.getText()));
        // Enabling the helper processes the text already in the field, so both emoji get spans at
        // once.
        disabled.setEnabled(true);
        assertEquals(2, emojiSpans(other.getText()));
    }

    @Test
    public void listenersAndConnectionsAreWrappedOnceAndDeleteWholeEmoji() {
        startEmojiCompat(true);
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        EmojiEditTextHelper helper = new EmojiEditTextHelper(editText);
        // Null passes through, and a DigitsKeyListener comes back unwrapped. Only the text
        // listener gets wrapped, and wrapping the wrapper again returns it as it is.
        assertNull(helper.wrapKeyListener(null));
        KeyListener digits = DigitsKeyListener.getInstance();
        assertSame(digits, helper.wrapKeyListener(digits));
        KeyListener wrapped = helper.wrapKeyListener(TextKeyListener.getInstance());
        assertTrue(wrapped instanceof EmojiKeyListenerWrapper);
        assertSame(wrapped, helper.wrapKeyListener(wrapped));

        editText.setText("a" + GRIN);
        Editable text = editText.getText();
        // With the cursor after the emoji, DEL removes both chars of the span, not just the low
        // surrogate.
        Selection.setSelection(text, text.length());
        assertTrue(wrapped.onKeyDown(editText, text, KeyEvent.KEYCODE_DEL,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertEquals("a", text.toString());

        EditorInfo editorInfo = new EditorInfo();
        // A null connection yields null, and a real one is wrapped only once. Creating the
        // connection also stores the EmojiCompat metadata version in the editor extras.
        assertNull(helper.onCreateInputConnection(null, editorInfo));
        InputConnection connection = helper.onCreateInputConnection(
                editText.onCreateInputConnection(editorInfo), editorInfo);
        assertTrue(connection instanceof EmojiInputConnectionWrapper);
        assertSame(connection, helper.onCreateInputConnection(connection, editorInfo));
        assertTrue(editorInfo.extras.containsKey(EmojiCompat.EDITOR_INFO_METAVERSION_KEY));
        text.append("b" + GRIN);
        Selection.setSelection(text, text.length());
        // Deleting one char before the cursor widens to the whole two-char emoji span.
        assertTrue(connection.deleteSurroundingText(1, 0));
        assertEquals("ab", text.toString());
    }

    @Test
    public void transformationRunsTheDelegateThenEmojiCompatOnceLoaded() {
        View view = new View(RuntimeEnvironment.getApplication());
        TransformationMethod upper = new TransformationMethod() {
            @Override
            public CharSequence getTransformation(CharSequence source, View view) {
                return source.toString().toUpperCase();
            }

            @Override
            public void onFocusChanged(View view, CharSequence text, boolean focused, int direction,
                    android.graphics.Rect rect) {
            }
        };
        EmojiCompatTransformationMethod method = new EmojiCompatTransformationMethod(upper);
        // While EmojiCompat is still loading, the delegate's uppercased text comes back with the
        // emoji chars intact; the emoji has no letters for upper-casing to change.
        startEmojiCompat(false);
        assertEquals("GRID " + GRIN, method.getTransformation("grid " + GRIN, view).toString());
        startEmojiCompat(true);
        // Once EmojiCompat has loaded, the delegate's result is processed as well, giving one
        // span.
        CharSequence shown = method.getTransformation("grid " + GRIN, view);
        assertEquals("GRID " + GRIN, shown.toString());
        assertEquals(1, emojiSpans(shown));
        // A null delegate with a null source gives null rather than throwing.
        assertNull(new EmojiCompatTransformationMethod(null).getTransformation(null, view));
    }
}
