/*
 * Hosts the list of local takes and carries out what each row's buttons ask for. onCreateView
 * injects the shared Realm, then builds the list with a RecordRecyclerAdapter that calls back into
 * this fragment. Play and share hand the file to other apps through intents. Rename and delete
 * write through Realm transactions that the auto-updating adapter then shows. The chart action
 * passes the file to MainActivity for upload.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.net.URLConnection;

import javax.inject.Inject;

import io.realm.Realm;
import karaoke.tsyvaniuk.vasili.com.karaoke.KaraokeApplication;
import karaoke.tsyvaniuk.vasili.com.karaoke.R;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.MainActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.adapter.RecordRecyclerAdapter;
import karaoke.tsyvaniuk.vasili.com.karaoke.interfaces.IOnActionClick;
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Record;
import karaoke.tsyvaniuk.vasili.com.karaoke.recyclerview.DividerItemDecoration;

/**
 * The takes recorded on this device, with their row actions.
 */
public class RecordsFragment extends Fragment implements IOnActionClick {
    @Inject
    Realm realm;
    private RecordRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((KaraokeApplication) getActivity().getApplication()).getComponent().inject(this);
        // Injection runs before the adapter exists, so realm is already set when any rename or
        // delete click can arrive.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_records, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
        adapter = new RecordRecyclerAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onMenuClick() {
        FlurryAgent.logEvent("Record menu");
    }

    @Override
    public void onPlayClick(Record record) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the file name and may be null for an unknown extension.
        intent.setDataAndType(Uri.fromFile(new File(record.getSongPath())), typeOf(record));
        startActivity(intent);
    }

    @Override
    public void onRenameClick(int position) {
        final Record record = adapter.getItem(position);
        final EditText inputEt = new EditText(getActivity());
        inputEt.setText(record.getTitle());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rename)
                .setView(inputEt)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // An empty entry leaves the title unchanged.
                    if (!TextUtils.isEmpty(inputEt.getText())) {
                        // Writes must run inside a transaction; the adapter picks up the new title
                        // by itself.
                        realm.executeTransaction(r -> record.setTitle(inputEt.getText().toString()));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onDeleteClick(int position) {
        Record record = adapter.getItem(position);
        // The path is read before the object is deleted, since a deleted Realm object can no
        // longer be read. deleteQuietly ignores a missing file.
        FileUtils.deleteQuietly(new File(record.getSongPath()));
        // Removing by index from the live results deletes the Record shown at that position,
        // because the adapter displays the same results in the same order.
        realm.executeTransaction(r -> adapter.getData().deleteFromRealm(position));
    }

    /**
     * Publishes the take to YouTube through the main screen, which picks the account.
     */
    @Override
    public void onChartClick(int position) {
        // The cast below holds only while this fragment sits in MainActivity; any other host
        // throws ClassCastException.
        Record record = adapter.getItem(position);
        ((MainActivity) getActivity()).setUri(Uri.fromFile(new File(record.getSongPath())), record.getTitle());
    }

    @Override
    public void onShareClick(int position) {
        Record record = adapter.getItem(position);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(typeOf(record));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(record.getSongPath())));
        // The chooser asks the user to pick a target app every time.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private static String typeOf(Record record) {
        // Guesses from the extension alone, for example "take.mp4" gives "video/mp4".
        return URLConnection.guessContentTypeFromName(record.getSongPath());
    }
}
