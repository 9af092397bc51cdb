/*
 * Carries a yes/no outcome and a text across a binder call as a Parcelable. On the receiving side,
 * CREATOR rebuilds it through the Parcel constructor.
 */
package com.almevel.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a remote add-on call: a status flag and a message, which holds either the error or
 * the value asked for (a phone number, a data usage in kilobytes, ...).
 */
public class Result implements Parcelable {
    public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    public boolean status;
    public String message;

    /**
     * A failed result with an empty message.
     */
    public Result() {
        this(false, "");
    }

    public Result(boolean status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * The read order must match writeToParcel: status, then message.
     */
    protected Result(Parcel in) {
        // status travels as an int, written as 1 or 0. Any non-zero value read back counts as
        // true.
        this.status = in.readInt() != 0;
        // A null message survives the trip as null, since Parcel's writeString and readString both
        // carry null.
        this.message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.status ? 1 : 0);
        out.writeString(this.message);
    }

    public String toString() {
        return "Result[status=" + this.status + ", message=" + this.message + "]";
    }
}
