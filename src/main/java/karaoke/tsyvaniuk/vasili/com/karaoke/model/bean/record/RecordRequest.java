/*
 * Carries a recording request, made of an id, a destination path and a time interval in
 * milliseconds, and can be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must use the same field order: id string, path string, interval long.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.record;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordRequest implements Parcelable {

    private String mRequestId;
    private String mDestinationPath;
    private long mRecordingTimeIntervalMs;

    public RecordRequest(String requestId, String destinationPath, long recordingTimeIntervalMs){
        mRequestId = requestId;
        mDestinationPath = destinationPath;
        mRecordingTimeIntervalMs = recordingTimeIntervalMs;
    }

    /**
     * Reads in the order writeToParcel writes. Swapping the two readString calls would silently
     * swap id and path.
     */
    public RecordRequest(Parcel in){
        mRequestId = in.readString();
        mDestinationPath = in.readString();
        mRecordingTimeIntervalMs = in.readLong();
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public String getDestinationPath() {
        return mDestinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        mDestinationPath = destinationPath;
    }

    public long getRecordingTimeIntervalMs() {
        return mRecordingTimeIntervalMs;
    }

    public void setRecordingTimeIntervalMs(long recordingTimeIntervalMs) {
        mRecordingTimeIntervalMs = recordingTimeIntervalMs;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRequestId);
        dest.writeString(mDestinationPath);
        dest.writeLong(mRecordingTimeIntervalMs);
    }

    /**
     * Android looks up CREATOR by name to rebuild instances from a Parcel. newArray supports
     * unparceling typed arrays.
     */
    public static final Parcelable.Creator<RecordRequest> CREATOR = new Parcelable.Creator<RecordRequest>() {
        @Override
        public RecordRequest[] newArray(int size) {
            return new RecordRequest[size];
        }

        @Override
        public RecordRequest createFromParcel(Parcel source) {
            return new RecordRequest(source);
        }
    };
}
