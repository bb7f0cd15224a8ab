/*
 * Stores VersionedParcel fields in an Android Parcel, with each field preceded by a header of two
 * ints: the field's total size and its id. When writing, setOutputField records where a header
 * starts and writes a placeholder size. closeField later goes back to that position and writes the
 * real size, then returns to the end. When reading, readField walks the headers from nextRead,
 * jumping by each stored size, until it reaches the requested id, passes it, or hits the end.
 * createSubParcel makes a nested instance over the same Parcel, sharing the three method and class
 * caches, so nested objects are framed the same way.
 */
package androidx.versionedparcelable;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

class b extends VersionedParcel {
    // field id -> parcel position of that field's size slot
    private final SparseIntArray fieldPositions;
    // prefix added to nested sub-parcels
    private final String indent;
    private final Parcel parcel;
    // start and end positions of this parcel's data
    private final int start;
    private final int end;
    // id of the field currently being written, -1 if none
    private int currentField;
    // position of the next field header to read
    private int nextRead;
    // id of the last field header read, -1 if none
    private int lastFieldId;

    /**
     * Wraps a whole Parcel: the range runs from its current data position to its data size, with
     * fresh, empty caches.
     */
    b(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    /**
     * Used directly only by createSubParcel, which passes its own caches down so lookups are
     * shared across nesting levels.
     */
    private b(Parcel parcel, int start, int end, String indent,
              ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache,
              ArrayMap<String, Class> cache) {
        super(readCache, writeCache, cache);
        this.fieldPositions = new SparseIntArray();
        this.currentField = -1;
        this.nextRead = 0;
        this.lastFieldId = -1;
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        // This replaces the 0 set above, so reading starts at the first header inside this
        // instance's range rather than at the start of the Parcel.
        this.nextRead = this.start;
        this.indent = indent;
    }

    @Override
    public void writeByteArray(byte[] value) {
        if (value != null) {
            this.parcel.writeInt(value.length);
            this.parcel.writeByteArray(value);
        } else {
            // A length of -1 marks null, and readByteArray() turns it back into null.
            this.parcel.writeInt(-1);
        }
    }

    @Override
    protected void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.parcel, 0);
    }

    @Override
    public void writeInt(int value) {
        this.parcel.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable value) {
        this.parcel.writeParcelable(value, 0);
    }

    @Override
    public void writeString(String value) {
        this.parcel.writeString(value);
    }

    @Override
    public void closeField() {
        // Patches the size slot of the field opened by the last setOutputField; the value covers
        // the header too, which lets readField jump straight to the next header.
        int fieldId = this.currentField;
        // Nothing is patched while no field has been started, which is true on the first call from
        // setOutputField.
        if (fieldId >= 0) {
            int position = this.fieldPositions.get(fieldId);
            int size = this.parcel.dataPosition();
            this.parcel.setDataPosition(position);
            // Example: a header at 100 and data ending at 124 stores 24, which is 8 bytes of
            // header plus 16 of data.
            this.parcel.writeInt(size - position);
            // Restores the write position to the end, so later writes append instead of
            // overwriting the field just closed.
            this.parcel.setDataPosition(size);
        }
    }

    @Override
    protected VersionedParcel createSubParcel() {
        int offset = this.parcel.dataPosition();
        // If nothing has been read yet, the sub-parcel ends where this one does. Otherwise it ends
        // at nextRead, the start of the header after the current field, which bounds it to that
        // field's data.
        b subParcel = new b(this.parcel, offset, this.nextRead == this.start ? this.end : this.nextRead, this.indent + "  ", this.mReadCache, this.mWriteCache, this.mParcelizerCache);
        return subParcel;
    }

    @Override
    public boolean readBoolean() {
        // Any nonzero int reads as true, matching the 1/0 written by writeBoolean.
        return this.parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int len = this.parcel.readInt();
        // A negative length is the -1 null marker from writeByteArray.
        if (len < 0) {
            return null;
        }
        // The array is sized from the leading length int, and Parcel.readByteArray then fills it
        // from the bytes that follow.
        byte[] bytes = new byte[len];
        this.parcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    protected CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override
    public boolean readField(int fieldId) {
        // Every pass reads one header. Afterwards the Parcel is positioned at that field's data,
        // and nextRead points at the next header.
        while (true) {
            if (this.nextRead >= this.end) {
                boolean found = this.lastFieldId == fieldId;
                return found;
            } else if (this.lastFieldId == fieldId) {
                return true;
            } else {
                // Gives up once the last id read sorts after the requested id as decimal text.
                // Example: with last id 3 and request 2, "3" > "2" returns false. The initial -1
                // gives "-1", which sorts before any digit, so the scan always starts.
                if (String.valueOf(this.lastFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                    return false;
                }
                this.parcel.setDataPosition(this.nextRead);
                int size = this.parcel.readInt();
                this.lastFieldId = this.parcel.readInt();
                this.nextRead += size;
            }
        }
    }

    @Override
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // The class loader of b is used to resolve the Parcelable's class.
        return this.parcel.readParcelable(b.class.getClassLoader());
    }

    @Override
    public String readString() {
        return this.parcel.readString();
    }

    @Override
    public void setOutputField(int id) {
        // Must run before currentField changes, so the previous field's size slot is the one that
        // gets patched.
        closeField();
        this.currentField = id;
        // Records where this header starts, which is the position closeField later rewrites.
        this.fieldPositions.put(id, this.parcel.dataPosition());
        // Writes 0 as a placeholder size, which closeField() overwrites once the field is complete.
        writeInt(0);
        // Writing the id right after the size gives the two-int header that readField reads back
        // in the same order.
        writeInt(id);
    }

    @Override
    public void writeBoolean(boolean value) {
        this.parcel.writeInt(value ? 1 : 0);
    }

    @Override
    protected void writeByteArray(byte[] value, int offset, int len) {
        if (value != null) {
            this.parcel.writeInt(value.length);
            this.parcel.writeByteArray(value, offset, len);
        } else {
            this.parcel.writeInt(-1);
        }
    }

    @Override
    protected void writeLong(long value) {
        this.parcel.writeLong(value);
    }

    @Override
    protected void writeFloat(float value) {
        this.parcel.writeFloat(value);
    }

    @Override
    protected void writeDouble(double value) {
        this.parcel.writeDouble(value);
    }

    @Override
    protected void writeStrongBinder(IBinder value) {
        this.parcel.writeStrongBinder(value);
    }

    @Override
    protected void writeStrongInterface(IInterface value) {
        this.parcel.writeStrongInterface(value);
    }

    @Override
    protected void writeBundle(Bundle value) {
        this.parcel.writeBundle(value);
    }

    @Override
    protected long readLong() {
        return this.parcel.readLong();
    }

    @Override
    protected float readFloat() {
        return this.parcel.readFloat();
    }

    @Override
    protected double readDouble() {
        return this.parcel.readDouble();
    }

    @Override
    protected IBinder readStrongBinder() {
        return this.parcel.readStrongBinder();
    }

    @Override
    protected Bundle readBundle() {
        // The Bundle is read with the class loader of this instance's runtime class.
        return this.parcel.readBundle(getClass().getClassLoader());
    }
}
