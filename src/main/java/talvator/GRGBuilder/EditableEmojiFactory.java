/*
 * Supplies one shared editable factory. When the first instance is built, it looks up
 * DynamicLayout's change-watcher class by reflection. Editables are then emoji-aware
 * SpannableBuilders tied to that class, or plain editables when the lookup fails.
 */
package talvator.GRGBuilder;

import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

/**
 * Editable factory whose editables keep DynamicLayout's change watcher working with emoji spans.
 */
final class EditableEmojiFactory extends Editable.Factory {
    private static final Object LOCK = new Object();
    private static volatile Editable.Factory instance;
    /**
     * This field is static but set by the constructor, so it stays null until getInstance first
     * runs.
     */
    private static Class<?> watcherClass;

    private EditableEmojiFactory() {
        try {
            watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                    getClass().getClassLoader());
        } catch (Throwable t) {
            // Without the watcher class, plain editables are made.
        }
    }

    public static Editable.Factory getInstance() {
        // Double-checked locking: the volatile field lets this unlocked read skip the lock once
        // the instance exists.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new EditableEmojiFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        if (watcherClass != null) {
            return SpannableBuilder.create(watcherClass, source);
        }
        return super.newEditable(source);
    }
}
