/*
 * Wraps an optional text transformation so that, outside edit mode, the delegate's output is
 * passed through EmojiCompat processing once emoji data has loaded. Before loading succeeds, or
 * for null text, the delegate's result is returned as is. Focus changes are only forwarded to the
 * delegate. With no delegate, text goes straight to the emoji step and focus events are ignored.
 */
package talvator.GRGBuilder;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.emoji2.text.EmojiCompat;

@RequiresApi(19)
@RestrictTo(RestrictTo.Scope.LIBRARY)
class EmojiCompatTransformationMethod implements TransformationMethod {
    @Nullable
    private final TransformationMethod mDelegate;

    EmojiCompatTransformationMethod(@Nullable TransformationMethod transformationMethod) {
        this.mDelegate = transformationMethod;
    }

    public TransformationMethod getDelegate() {
        return this.mDelegate;
    }

    @Override
    public CharSequence getTransformation(@Nullable CharSequence charSequence, @NonNull View view) {
        // In the layout editor the text is returned untouched, skipping both the delegate and
        // EmojiCompat.
        if (view.isInEditMode()) {
            return charSequence;
        }
        // The delegate runs first, so emoji processing sees its output rather than the raw text.
        if (this.mDelegate != null) {
            charSequence = this.mDelegate.getTransformation(charSequence, view);
        }
        // Only process once emoji data has loaded successfully
        if (charSequence != null && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(charSequence);
        }
        return charSequence;
    }

    @Override
    public void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction,
            Rect rect) {
        if (this.mDelegate != null) {
            this.mDelegate.onFocusChanged(view, charSequence, focused, direction, rect);
        }
    }
}
