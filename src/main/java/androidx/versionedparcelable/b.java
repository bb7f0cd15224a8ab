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

/**
 * Writes and reads fields as a size slot, a field id, then the value, so a reader can skip fields
 * it does not know by jumping over each field's size.
 */
class b extends VersionedParcel {
    // field id -> parcel position of that field's size slot
    private final SparseIntArray d;
    // prefix added to nested sub-parcels
    private final String h;
    private final Parcel e;
    // start and end positions of this parcel's data
    private final int f;
    private final int g;
    // id of the field currently being written, -1 if none
    private int i;
    // position of the next field header to read
    private int j;
    // id of the last field header read, -1 if none
    private int k;

    b(Parcel parcel) {
        // A top-level parcel covers everything from the current position up to the data size,
        // starts with no indent and gets fresh method and class caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    /**
     * A nested parcel shares the same Parcel and caches but tracks its own bounds and field state.
     */
    private b(Parcel parcel, int start, int end, String indent,
              ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache,
              ArrayMap<String, Class> cache) {
        super(readCache, writeCache, cache);
        this.d = new SparseIntArray();
        this.i = -1;
        this.j = 0;
        this.k = -1;
        this.e = parcel;
        this.f = start;
        this.g = end;
        // The first field header to read sits at the start of this parcel's range.
        this.j = this.f;
        this.h = indent;
    }

    @Override
    public void writeByteArray(byte[] value) {
        if (value != null) {
            this.e.writeInt(value.length);
            this.e.writeByteArray(value);
        } else {
            // A length of -1 marks null, and readByteArray() turns it back into null.
            this.e.writeInt(-1);
        }
    }

    @Override
    protected void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.e, 0);
    }

    @Override
    public void writeInt(int value) {
        this.e.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable value) {
        this.e.writeParcelable(value, 0);
    }

    @Override
    public void writeString(String value) {
        this.e.writeString(value);
    }

    @Override
    public void closeField() {
        // Goes back and fills the size slot of the field being written. If the slot is at 100 and
        // writing stopped at 140, 40 is stored, which counts the slot itself, so position 100 plus
        // 40 lands on the next header.
        int fieldId = this.i;
        // Nothing is patched while no field has been started, which is true on the first call from
        // setOutputField.
        if (fieldId >= 0) {
            int position = this.d.get(fieldId);
            int size = this.e.dataPosition();
            this.e.setDataPosition(position);
            this.e.writeInt(size - position);
            // Writing resumes at the end of the data so the patch does not overwrite the value.
            this.e.setDataPosition(size);
        }
    }

    @Override
    protected VersionedParcel createSubParcel() {
        Parcel parcel = this.e;
        int offset = parcel.dataPosition();
        int nextRead = this.j;
        // A nested parcel ends at the next field header. If no header has been read yet, it runs
        // to this parcel's end.
        b subParcel = new b(parcel, offset, nextRead == this.f ? this.g : nextRead, this.h + "  ", this.mReadCache, this.mWriteCache, this.mParcelizerCache);
        return subParcel;
    }

    @Override
    public boolean readBoolean() {
        return this.e.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int len = this.e.readInt();
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        this.e.readByteArray(bytes);
        return bytes;
    }

    @Override
    protected CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e);
    }

    /**
     * Scans headers forward until the id matches. The scan never goes backward, so a caller has to
     * ask for ids in the order they were written.
     */
    @Override
    public boolean readField(int fieldId) {
        while (true) {
            if (this.j >= this.g) {
                boolean found = this.k == fieldId;
                return found;
            } else if (this.k == fieldId) {
                return true;
            } else {
                // Stops early once the last id read sorts after the wanted one. The ids are
                // compared as strings, so 10 sorts before 9.
                if (String.valueOf(this.k).compareTo(String.valueOf(fieldId)) > 0) {
                    return false;
                }
                this.e.setDataPosition(this.j);
                int size = this.e.readInt();
                this.k = this.e.readInt();
                // Moves to the next header by adding the stored size, which counts from the start
                // of this header.
                this.j += size;
            }
        }
    }

    @Override
    public int readInt() {
        return this.e.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return this.e.readParcelable(b.class.getClassLoader());
    }

    @Override
    public String readString() {
        return this.e.readString();
    }

    @Override
    public void setOutputField(int id) {
        // Closes the previous field first, so its size slot holds its real length before a new
        // field starts.
        closeField();
        this.i = id;
        this.d.put(id, this.e.dataPosition());
        // Writes 0 as a placeholder size, which closeField() overwrites once the field is complete.
        writeInt(0);
        writeInt(id);
    }

    @Override
    public void writeBoolean(boolean value) {
        this.e.writeInt(value ? 1 : 0);
    }

    @Override
    protected void writeByteArray(byte[] value, int offset, int len) {
        if (value != null) {
            this.e.writeInt(value.length);
            this.e.writeByteArray(value, offset, len);
        } else {
            this.e.writeInt(-1);
        }
    }

    @Override
    protected void writeLong(long value) {
        this.e.writeLong(value);
    }

    @Override
    protected void writeFloat(float value) {
        this.e.writeFloat(value);
    }

    @Override
    protected void writeDouble(double value) {
        this.e.writeDouble(value);
    }

    @Override
    protected void writeStrongBinder(IBinder value) {
        this.e.writeStrongBinder(value);
    }

    @Override
    protected void writeStrongInterface(IInterface value) {
        this.e.writeStrongInterface(value);
    }

    @Override
    protected void writeBundle(Bundle value) {
        this.e.writeBundle(value);
    }

    @Override
    protected long readLong() {
        return this.e.readLong();
    }

    @Override
    protected float readFloat() {
        return this.e.readFloat();
    }

    @Override
    protected double readDouble() {
        return this.e.readDouble();
    }

    @Override
    protected IBinder readStrongBinder() {
        return this.e.readStrongBinder();
    }

    @Override
    protected Bundle readBundle() {
        return this.e.readBundle(getClass().getClassLoader());
    }
}
