package talvator.GRGBuilder;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.core.util.Preconditions;

/**
 * Helper class to handle Emoji for EditText.
 *
 * With the help of this class, a developer can make an EditText compatible with emoji.
 */
public final class EmojiEditTextHelper {
    /**
     * The constructor always sets an EnabledEmojiHelper here; the no-op base covers any call the
     * subclass does not override.
     */
    private final DisabledEmojiHelper helper;

    /**
     * Defaults to no limit; only setMaxEmojiCount changes it, and that method rejects negative
     * values.
     */
    private int maxEmojiCount = Integer.MAX_VALUE;

    /**
     * Kept locally so getEmojiCount can report it; the watcher receives the same value.
     */
    private int emojiCount = 0;

    /**
     * Default constructor. When enabled is not specified, default value is true.
     * @param editText {@link EditText} instance. cannot be {@code null}
     */
    public EmojiEditTextHelper(@NonNull EditText editText) {
        // Passes true, so the watcher starts enabled.
        this(editText, true);
    }

    /**
     * Default constructor.
     * @param editText {@link EditText} instance. cannot be {@code null}
     * @param enabled flag passed on to the text watcher
     */
    public EmojiEditTextHelper(@NonNull EditText editText, boolean enabled) {
        // Checked before the helper is built, because building it registers a watcher and an
        // editable factory on the EditText.
        Preconditions.checkNotNull(editText, "editText cannot be null");
        this.helper = new EnabledEmojiHelper(editText, enabled);
    }

    /**
     * @return the value last set with {@link #setEmojiCount(int)}, 0 by default
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public int getEmojiCount() {
        return emojiCount;
    }

    /**
     * Wraps a {@link android.text.method.KeyListener} unless it is {@code null}, a
     * {@link NumberKeyListener} or already wrapped.
     *
     * @param keyListener KeyListener instance to be wrapped
     *
     * @return instance of wrapping KeyListener. {@code keyListener} is returned if doesn't override.
     */
    @Nullable
    public KeyListener wrapKeyListener(@Nullable final KeyListener keyListener) {
        return helper.wrapKeyListener(keyListener);
    }

    /**
     * Returns the maximum number of Emojis in the editText.
     *
     * @return maximum number of Emojis that are processed. default value is {@code Integer.MAX_VALUE}
     *
     */
    public int getMaxEmojiCount() {
        return maxEmojiCount;
    }

    /**
     * Returns whether the text watcher is enabled.
     *
     * @return {@code true} if enabled
     */
    public boolean isEnabled() {
        return helper.isEnabled();
    }

    /**
     * Wraps the {@link InputConnection} created for the {@link EditText}.
     *
     * @param ic {@link InputConnection} original InputConnection instance created by super class
     * @param editorInfo {@link EditorInfo} instance created by the {@link EditText}
     * @return a wrapping {@link InputConnection}, or {@code null} if {@code ic} was {@code null}
     */
    @Nullable
    public InputConnection onCreateInputConnection(@Nullable InputConnection ic,
            @NonNull EditorInfo editorInfo) {
        // A null connection comes back as null without wrapping, because the helper requires a
        // non-null one.
        if (ic == null) {
            return null;
        }
        return helper.wrapInputConnection(ic, editorInfo);
    }

    /**
     * Stores the value and passes it on to the text watcher.
     *
     * @param emojiCount value to set
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setEmojiCount(final int emojiCount) {
        // Stored before forwarding so the getter matches the value the watcher was given.
        this.emojiCount = emojiCount;
        helper.setEmojiCount(emojiCount);
    }

    /**
     * Enables or disables the text watcher.
     */
    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    /**
     * Maximum number of Emojis to process in editText.
     *
     * @param maxEmojiCount maximum number of Emojis to process. It should be >= 0. Default value
     * is {@code Integer.MAX_VALUE}
     */
    public void setMaxEmojiCount(@IntRange(from = 0) final int maxEmojiCount) {
        // Zero is allowed. A negative value throws IllegalArgumentException before any state
        // changes.
        Preconditions.checkArgumentNonnegative(maxEmojiCount, "maxEmojiCount should be greater"
                + " than 0");
        this.maxEmojiCount = maxEmojiCount;
        helper.setMaxEmojiCount(maxEmojiCount);
    }

    /**
     * Base helper that does no emoji processing
     */
    static class DisabledEmojiHelper {
        @Nullable
        KeyListener wrapKeyListener(@Nullable KeyListener keyListener) {
            return keyListener;
        }

        boolean isEnabled() {
            return false;
        }

        InputConnection wrapInputConnection(@NonNull InputConnection inputConnection,
                @NonNull EditorInfo editorInfo) {
            return inputConnection;
        }

        void setEmojiCount(int emojicount) {
            // no op
        }

        void setMaxEmojiCount(int maxEmojiCount) {
            // no op
        }

        void setEnabled(boolean enabled) {
            // no op
        }
    }

    /**
     * Helper that attaches a text watcher to the EditText and wraps its listeners
     */
    @RequiresApi(19)
    private static class EnabledEmojiHelper extends DisabledEmojiHelper {
        private final EmojiWatcher watcher;

        private final EditText editText;

        EnabledEmojiHelper(@NonNull final EditText editText,
                boolean enabled) {
            this.editText = editText;
            watcher = new EmojiWatcher(editText, enabled);
            // Each new helper adds another watcher to the same EditText, since nothing here
            // removes an earlier one.
            editText.addTextChangedListener(watcher);
            editText.setEditableFactory(EditableEmojiFactory.getInstance());
        }

        @Override
        KeyListener wrapKeyListener(@Nullable KeyListener keyListener) {
            // An already-wrapped listener is returned as is, so repeated calls never nest
            // wrappers.
            if (keyListener instanceof EmojiKeyListenerWrapper) {
                return keyListener;
            } else if (keyListener == null) {
                return null;
            } else if (keyListener instanceof NumberKeyListener) {
                // Number key listeners are not wrapped
                return keyListener;
            } else {
                return new EmojiKeyListenerWrapper(keyListener);
            }
        }

        @Override
        boolean isEnabled() {
            return watcher.isEnabled();
        }

        @Override
        InputConnection wrapInputConnection(@NonNull InputConnection inputConnection,
                @NonNull EditorInfo editorInfo) {
            // Same rule as for key listeners: a connection that is already wrapped is not wrapped
            // again.
            if (inputConnection instanceof EmojiInputConnectionWrapper) {
                return inputConnection;
            } else {
                return new EmojiInputConnectionWrapper(editText, inputConnection, editorInfo);
            }
        }

        @Override
        void setEmojiCount(int emojicount) {
            watcher.setEmojiCount(emojicount);
        }

        @Override
        void setMaxEmojiCount(int maxEmojiCount) {
            watcher.setMaxEmojiCount(maxEmojiCount);
        }

        @Override
        void setEnabled(boolean enabled) {
            watcher.setEnabled(enabled);
        }
    }
}
