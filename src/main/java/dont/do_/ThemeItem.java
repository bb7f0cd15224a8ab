/*
 * Lets a catalog pack be passed between Android components inside a Parcel, for example in Intent
 * extras or saved state.
 */
package dont.do_;

import android.os.Parcel;
import android.os.Parcelable;

/** A sticker pack in the online catalog: its zip, its cover and its texts. */
public class ThemeItem implements Parcelable {
    public String name;
    public String url;
    public String author;
    public String description;
    public String category;
    public String imageUrl;
    public String previewPath;

    public ThemeItem() {
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them. A new field must go at
     * the same place in both methods, or the strings after it land in the wrong fields.
     */
    protected ThemeItem(Parcel in) {
        name = in.readString();
        url = in.readString();
        author = in.readString();
        description = in.readString();
        category = in.readString();
        imageUrl = in.readString();
        previewPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(imageUrl);
        dest.writeString(previewPath);
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild ThemeItem objects and
     * arrays from a Parcel.
     */
    public static final Creator<ThemeItem> CREATOR = new Creator<ThemeItem>() {
        @Override
        public ThemeItem createFromParcel(Parcel in) {
            return new ThemeItem(in);
        }

        @Override
        public ThemeItem[] newArray(int size) {
            return new ThemeItem[size];
        }
    };
}
