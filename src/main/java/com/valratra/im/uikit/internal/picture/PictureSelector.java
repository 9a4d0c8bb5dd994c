/*
 * Collects picker options through chained setters. forResult writes them into an Intent for
 * PictureSelectorActivity and starts it from the fragment; the activity reads the same keys and
 * writes the picks back under EXTRA_RESULT, which obtainMultipleResult reads. The image engine
 * goes through a static field instead, so only the engine of the latest forResult is seen.
 */
package com.valratra.im.uikit.internal.picture;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;

import com.valratra.im.uikit.config.engine.BaseImageEngine;
import com.valratra.im.uikit.internal.picture.entity.LocalMedia;

import java.util.List;

/**
 * Opens the album picker ({@link PictureSelectorActivity}) for a result, and reads the picked
 * media back from the result Intent.
 */
public final class PictureSelector {

    /**
     * Extra keys shared with PictureSelectorActivity; both sides read and write by these exact
     * names.
     */
    static final String EXTRA_MIME_TYPE = "picture_mime_type";
    static final String EXTRA_ORIENTATION = "picture_orientation";
    static final String EXTRA_VIDEO_DURATION_LIMIT = "picture_video_duration_limit";
    static final String EXTRA_MAX_SELECT_NUM = "picture_max_select_num";
    static final String EXTRA_SPAN_COUNT = "picture_span_count";
    static final String EXTRA_GIF = "picture_gif";
    static final String EXTRA_RESULT = "picture_result";

    /** The engine of the picker last opened; an engine cannot travel in an Intent. */
    static BaseImageEngine sImageEngine;

    private final Fragment fragment;
    /**
     * Stays 0, no kind at all, until openGallery sets it; it is sent as is.
     */
    private int mimeType;
    private BaseImageEngine imageEngine;
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int videoDurationLimit;
    /**
     * These defaults match the activity's fallbacks for a missing extra: 9 picks, 4 columns, no
     * video limit.
     */
    private int maxSelectNum = 9;
    private int imageSpanCount = 4;
    private boolean gif;

    private PictureSelector(Fragment fragment) {
        this.fragment = fragment;
    }

    /** The result comes back to this fragment's onActivityResult. */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment);
    }

    /** @param mimeType the kinds to show, e.g. {@code PictureMimeType.ofAll()} */
    public PictureSelector openGallery(int mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public PictureSelector loadImageEngine(BaseImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public PictureSelector setRequestedOrientation(int requestedOrientation) {
        this.requestedOrientation = requestedOrientation;
        return this;
    }

    /** Longest video that may be picked, in seconds; 0 or less for no limit. */
    public PictureSelector videoDurationLimit(int seconds) {
        // The activity drops the fraction before comparing, e.g. with 15 a 15.9-second video
        // passes.
        this.videoDurationLimit = seconds;
        return this;
    }

    public PictureSelector maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelector imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    /** Whether GIF images are listed. */
    public PictureSelector isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public void forResult(int requestCode) {
        // Set even when no engine was given; a null makes the activity use its own engine. The
        // value stays in the static field after the picker closes.
        sImageEngine = imageEngine;
        // requireContext throws IllegalStateException when the fragment is not attached.
        Intent intent = new Intent(fragment.requireContext(), PictureSelectorActivity.class)
                .putExtra(EXTRA_MIME_TYPE, mimeType)
                .putExtra(EXTRA_ORIENTATION, requestedOrientation)
                .putExtra(EXTRA_VIDEO_DURATION_LIMIT, videoDurationLimit)
                .putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum)
                .putExtra(EXTRA_SPAN_COUNT, imageSpanCount)
                .putExtra(EXTRA_GIF, gif);
        // Started from the fragment, so the result reaches the fragment's onActivityResult with
        // this requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The picked media, in the order they were picked. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // data must not be null. The picker sets this extra only when Send is tapped; back returns
        // no data.
        return data.getParcelableArrayListExtra(EXTRA_RESULT);
    }
}
