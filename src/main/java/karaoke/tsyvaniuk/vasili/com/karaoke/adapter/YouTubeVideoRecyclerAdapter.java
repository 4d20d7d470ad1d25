/*
 * Shows uploaded takes from a list the caller supplies, one row per entry in list order. The list
 * is kept by reference, so the caller changes it and notifies the adapter; getItemCount and
 * binding always read its current state. Binding fills the picture, the title and a line with the
 * uploader's email and upload time. A tap anywhere on the row hands that row's VideoRecord to the
 * listener.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import karaoke.tsyvaniuk.vasili.com.karaoke.R;
import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model.VideoRecord;
import karaoke.tsyvaniuk.vasili.com.karaoke.interfaces.IOnVideoRecordClick;

/**
 * Rows of uploaded records: picture, title, who uploaded it and when. A tap plays the record.
 */
public class YouTubeVideoRecyclerAdapter extends RecyclerView.Adapter<YouTubeVideoRecyclerAdapter.ViewHolder> {
    /**
     * Shared with the caller, not copied.
     */
    private final List<VideoRecord> recordList;
    private final Context context;
    private final IOnVideoRecordClick onVideoRecordClick;

    public YouTubeVideoRecyclerAdapter(List<VideoRecord> recordList, Context context, IOnVideoRecordClick onVideoRecordClick) {
        this.recordList = recordList;
        this.context = context;
        this.onVideoRecordClick = onVideoRecordClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_record, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VideoRecord videoRecord = recordList.get(position);
        holder.titleTv.setText(videoRecord.getTitle());
        // Upload time is in epoch milliseconds and is shown in the device's default date and time
        // style, giving "email, date time".
        holder.infoTv.setText(videoRecord.getEmail() + ", "
                + DateFormat.getDateTimeInstance().format(new Date(videoRecord.getUploadTime())));
        // Picasso loads the stored picture off the main thread and sets it into the image view.
        Picasso.with(context).load(videoRecord.getPicture()).into(holder.imageView);
        // The lambda captures this row's record, so a tap plays the record that was bound.
        holder.itemView.setOnClickListener(v -> onVideoRecordClick.onPlayClick(videoRecord));
    }

    @Override
    public int getItemCount() {
        return recordList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleTv;
        final TextView infoTv;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            titleTv = view.findViewById(R.id.titleTv);
            infoTv = view.findViewById(R.id.infoTv);
        }
    }
}
