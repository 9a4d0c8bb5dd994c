/*
 * Runs the album picker. onCreate reads the options PictureSelector put into the Intent, fills
 * mediaList from MediaStore in one synchronous query and binds it to a grid. onMediaClick edits
 * selectedList, which holds the picks in order and drives both the numbered badges and the Send
 * label. Send returns selectedList as the result; back finishes with no data. The image engine
 * comes from PictureSelector's static field.
 */
package com.valratra.im.uikit.internal.picture;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.config.engine.BaseImageEngine;
import com.valratra.im.uikit.internal.picture.config.PictureMimeType;
import com.valratra.im.uikit.internal.picture.engine.PictureImageEngine;
import com.valratra.im.uikit.internal.picture.entity.LocalMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The album picker: the device's images and videos, newest first, in a grid. Taps pick and unpick
 * up to the maximum; videos longer than the limit are refused. Send returns the picked media
 * (see {@link PictureSelector#obtainMultipleResult}).
 */
public class PictureSelectorActivity extends AppCompatActivity {

    private static final String MIME_GIF = "image/gif";
    private static final String PREFIX_VIDEO = "video";

    /**
     * Every listed item in query order; filled once in onCreate before the adapter exists and not
     * changed afterwards.
     */
    private final List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * Picks in tap order, holding the same instances as mediaList; an ArrayList because
     * putParcelableArrayListExtra takes one.
     */
    private final ArrayList<LocalMedia> selectedList = new ArrayList<>();
    private BaseImageEngine imageEngine;
    private int maxSelectNum;
    private int videoDurationLimit;
    private int spanCount;
    private TextView sendView;
    private MediaAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The orientation comes from the caller and defaults to unspecified, like
        // PictureSelector's own field.
        setRequestedOrientation(intent.getIntExtra(PictureSelector.EXTRA_ORIENTATION,
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        setContentView(R.layout.rc_picture_selector);
        // The engine is lost when the process was restarted; the kit's own engine then serves.
        imageEngine = PictureSelector.sImageEngine != null ? PictureSelector.sImageEngine : new PictureImageEngine();
        // These fallbacks repeat PictureSelector's field defaults.
        maxSelectNum = intent.getIntExtra(PictureSelector.EXTRA_MAX_SELECT_NUM, 9);
        videoDurationLimit = intent.getIntExtra(PictureSelector.EXTRA_VIDEO_DURATION_LIMIT, 0);
        spanCount = intent.getIntExtra(PictureSelector.EXTRA_SPAN_COUNT, 4);
        // Runs before the adapter is created, so the first layout already has every item.
        loadMedia(intent.getIntExtra(PictureSelector.EXTRA_MIME_TYPE, PictureMimeType.ofAll()),
                intent.getBooleanExtra(PictureSelector.EXTRA_GIF, false));

        RecyclerView recyclerView = findViewById(R.id.rc_picture_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        findViewById(R.id.rc_picture_back).setOnClickListener(v -> finish());
        sendView = findViewById(R.id.rc_picture_send);
        // Send is enabled only when something is picked (see updateSendView).
        sendView.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(PictureSelector.EXTRA_RESULT, selectedList));
            finish();
        });
        // Sets the starting state: disabled, with the plain send label.
        updateSendView();
    }

    /** Reads the images and/or videos (per the {@link PictureMimeType} bits) from MediaStore, newest first. */
    private void loadMedia(int mimeType, boolean gif) {
        List<String> args = new ArrayList<>();
        if ((mimeType & PictureMimeType.TYPE_IMAGE) != 0) {
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if ((mimeType & PictureMimeType.TYPE_VIDEO) != 0) {
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        // Placeholders are counted before the GIF argument is added. With both kinds and no GIFs
        // the clause is media_type IN (?,?) AND mime_type!=?, and the args are the image type, the
        // video type, then image/gif, matching each ? in order.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN ("
                + TextUtils.join(",", Collections.nCopies(args.size(), "?")) + ")";
        if (!gif) {
            selection += " AND " + MediaStore.Files.FileColumns.MIME_TYPE + "!=?";
            args.add(MIME_GIF);
        }
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.DURATION
        };
        // try-with-resources closes the cursor even if a read throws; a null cursor leaves the
        // list empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                selection, args.toArray(new String[0]), MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 id, 1 media type, 2 mime type, 3
                // duration.
                long id = cursor.getLong(0);
                boolean video = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                // The path is a content Uri in the matching collection: the item's id appended to
                // the video or image collection Uri.
                Uri collection = video
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                LocalMedia media = new LocalMedia();
                media.setPath(ContentUris.withAppendedId(collection, id).toString());
                media.setMimeType(cursor.getString(2));
                // Only videos keep the duration; images store 0.
                media.setDuration(video ? cursor.getLong(3) : 0);
                mediaList.add(media);
            }
        }
    }

    private void onMediaClick(int position) {
        LocalMedia media = mediaList.get(position);
        // The same LocalMedia instances are in both lists, so indexOf finds a pick at least by
        // identity.
        int index = selectedList.indexOf(media);
        // A tap on a picked item always unpicks, even at the maximum or over the video limit.
        if (index >= 0) {
            selectedList.remove(index);
            // The numbers of the later picks change.
            adapter.notifyDataSetChanged();
        } else if (isOverVideoLimit(media)) {
            Toast.makeText(this, getString(R.string.rc_picture_video_over_limit, videoDurationLimit),
                    Toast.LENGTH_SHORT).show();
        } else if (selectedList.size() >= maxSelectNum) {
            Toast.makeText(this, getString(R.string.rc_picture_max_select, maxSelectNum), Toast.LENGTH_SHORT).show();
        } else {
            // A new pick takes the next number, which no other cell shows, so only this cell is
            // redrawn.
            selectedList.add(media);
            adapter.notifyItemChanged(position);
        }
        updateSendView();
    }

    /** Whole seconds, as the sender counts them, above the limit; no limit when it is 0 or less. */
    private boolean isOverVideoLimit(LocalMedia media) {
        // e.g. limit 15: 15999 ms gives 15 and passes, 16000 ms gives 16 and is refused.
        return videoDurationLimit > 0
                && media.getMimeType().startsWith(PREFIX_VIDEO)
                && media.getDuration() / 1000 > videoDurationLimit;
    }

    private void updateSendView() {
        int count = selectedList.size();
        sendView.setEnabled(count > 0);
        // With 3 picks the label is the count string with 3; with none it is the plain send
        // string, and the view is disabled.
        sendView.setText(count > 0 ? getString(R.string.rc_picture_send_count, count) : getString(R.string.rc_send));
    }

    private static String formatDuration(long millis) {
        // e.g. 125000 ms gives 125 s and "02:05"; minutes do not wrap into hours, so 3725 s gives
        // "62:05". Locale.ROOT keeps ASCII digits.
        long seconds = millis / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Binds mediaList to grid cells and reads selectedList for each cell's badge.
     */
    private class MediaAdapter extends RecyclerView.Adapter<MediaHolder> {

        @NonNull
        @Override
        public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_picture_item, parent, false);
            // Square cells: the height follows the column width.
            view.getLayoutParams().height = parent.getWidth() / spanCount;
            return new MediaHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
            LocalMedia media = mediaList.get(position);
            // Loading is left to whichever engine onCreate chose.
            imageEngine.loadGridImage(holder.itemView.getContext(), media.getPath(), holder.image);
            boolean video = media.getMimeType().startsWith(PREFIX_VIDEO);
            holder.duration.setVisibility(video ? View.VISIBLE : View.GONE);
            holder.duration.setText(video ? formatDuration(media.getDuration()) : "");
            // The badge shows the 1-based pick order, e.g. the second pick shows "2"; unpicked
            // cells show nothing.
            int index = selectedList.indexOf(media);
            holder.check.setSelected(index >= 0);
            holder.check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            // The position is read at click time, so a recycled holder reports the item it shows
            // now.
            holder.itemView.setOnClickListener(v -> onMediaClick(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }
    }

    /**
     * Looks up the three views once per holder rather than on every bind.
     */
    private static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView duration;
        final TextView check;

        MediaHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.rc_picture_image);
            duration = itemView.findViewById(R.id.rc_picture_duration);
            check = itemView.findViewById(R.id.rc_picture_check);
        }
    }
}
