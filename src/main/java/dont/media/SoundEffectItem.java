package dont.media;

import android.graphics.drawable.Drawable;

/** One key sound in the sound settings grid. */
public class SoundEffectItem {
    public Drawable icon;
    public String name;
    /**
     * Makes SoundEffectAdapter highlight the row.
     */
    public boolean selected;
}
