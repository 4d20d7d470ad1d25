/*
 * Lists the locally saved takes from Realm and keeps the list in step with the database. The
 * constructor injects the shared Realm, then queries every Record. Because auto-update is on,
 * later writes such as a rename or delete in RecordsFragment refresh the rows with no extra calls.
 * Each row binds its title, upload state and picture. Its buttons forward to the IOnActionClick,
 * passing the row's current position or, for play, the record itself.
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

import java.io.File;

import javax.inject.Inject;

import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import karaoke.tsyvaniuk.vasili.com.karaoke.KaraokeApplication;
import karaoke.tsyvaniuk.vasili.com.karaoke.R;
import karaoke.tsyvaniuk.vasili.com.karaoke.interfaces.IOnActionClick;
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Record;

/**
 * The local records, live from Realm. Each row's menu shows or hides its actions, which report to
 * the IOnActionClick.
 */
public class RecordRecyclerAdapter extends RealmRecyclerViewAdapter<Record, RecordRecyclerAdapter.ViewHolder> {
    /**
     * Filled by the component's inject call in the constructor; null before that.
     */
    @Inject
    public Realm realm;
    private final Context context;
    private final IOnActionClick onActionClick;

    public RecordRecyclerAdapter(Context context, IOnActionClick onActionClick) {
        // Starts with no data because the Realm field is still empty at this point; the query is
        // set once injection has run.
        super(null, true);
        this.context = context;
        this.onActionClick = onActionClick;
        ((KaraokeApplication) context.getApplicationContext()).getComponent().inject(this);
        // Must follow the inject call, or realm is null. findAll returns a live result set, so new
        // or removed records show up by themselves.
        updateData(realm.where(Record.class).findAll());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Record record = getItem(position);
        holder.titleTv.setText(record.getTitle());
        // Chooses the string resource from the stored upload flag.
        holder.uploadedTv.setText(record.isUploadedToYouTube() ? R.string.uploaded : R.string.not_uploaded);
        // A video take shows its own frame, an audio take the song's picture.
        if (record.getThumbnail() != null) {
            Picasso.with(context).load(new File(record.getThumbnail())).into(holder.imageView);
        } else {
            Picasso.with(context).load(record.getPic()).into(holder.imageView);
        }
        // Holders are recycled, so the actions panel is closed on every bind; otherwise a reused
        // row could show another row's open menu.
        holder.actionsLayout.setVisibility(View.GONE);
        holder.menuBtn.setOnClickListener(v -> {
            // Toggles the panel: visible becomes gone and gone becomes visible.
            holder.actionsLayout.setVisibility(holder.actionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            onActionClick.onMenuClick();
        });
        // Play uses the record captured at bind time rather than a position.
        holder.playBtn.setOnClickListener(v -> onActionClick.onPlayClick(record));
        // The position is read at click time, because deletes above this row shift it after
        // binding.
        holder.renameBtn.setOnClickListener(v -> onActionClick.onRenameClick(holder.getAdapterPosition()));
        holder.deleteBtn.setOnClickListener(v -> onActionClick.onDeleteClick(holder.getAdapterPosition()));
        holder.shareBtn.setOnClickListener(v -> onActionClick.onShareClick(holder.getAdapterPosition()));
        holder.chartBtn.setOnClickListener(v -> onActionClick.onChartClick(holder.getAdapterPosition()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleTv;
        final TextView uploadedTv;
        final View menuBtn, actionsLayout, playBtn, renameBtn, deleteBtn, shareBtn, chartBtn;

        ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            titleTv = view.findViewById(R.id.titleTv);
            uploadedTv = view.findViewById(R.id.uploadedTv);
            menuBtn = view.findViewById(R.id.menuBtn);
            actionsLayout = view.findViewById(R.id.actionsLayout);
            playBtn = view.findViewById(R.id.playBtn);
            renameBtn = view.findViewById(R.id.renameBtn);
            deleteBtn = view.findViewById(R.id.deleteBtn);
            shareBtn = view.findViewById(R.id.shareBtn);
            chartBtn = view.findViewById(R.id.chartBtn);
        }
    }
}
