/*
 * A Parcelable with no state: writeToParcel writes nothing, and the creator returns a fresh
 * instance without reading from the parcel, so every instance round-trips as an identical, empty
 * object.
 */
package com.mivorio.dev468896.app499952;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable
{
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
    {
        @Override
        public final AudioItem createFromParcel(Parcel parcel)
        {
            return new AudioItem();
        }

        @Override
        public final AudioItem[] newArray(int size)
        {
            return new AudioItem[size];
        }
    };
    private AudioItem()
    {
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
    }
}
