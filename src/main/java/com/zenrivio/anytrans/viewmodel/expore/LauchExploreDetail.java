/*
 * Opens the activity that matches an ExploreVM's category string. lauch and lauchTransfer map
 * top-level categories to browse or transfer screens, while lauchAudio and lauchTransferAudio map
 * audio sub-categories. Every method follows one pattern: read the category, return if it is
 * empty, build an explicit Intent through a switch, then start it, logging any exception instead
 * of propagating it. The transfer methods mirror the plain ones case for case, using
 * Transfer-prefixed activities.
 */
package com.zenrivio.anytrans.viewmodel.expore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.contact.ContactActivity;
import com.zenrivio.anytrans.view.explore.ApkActivity;
import com.zenrivio.anytrans.view.explore.AudioActivity;
import com.zenrivio.anytrans.view.explore.AudioAlbumActivity;
import com.zenrivio.anytrans.view.explore.AudioCategoryActivity;
import com.zenrivio.anytrans.view.explore.DocumentActivity;
import com.zenrivio.anytrans.view.explore.DocumentDetailActivity;
import com.zenrivio.anytrans.view.explore.FilesActivity;
import com.zenrivio.anytrans.view.explore.PhotoAlbumActivity;
import com.zenrivio.anytrans.view.explore.VideoActivity;
import com.zenrivio.anytrans.view.transfer.TransferApkActivity;
import com.zenrivio.anytrans.view.transfer.TransferAudioActivity;
import com.zenrivio.anytrans.view.transfer.TransferAudioAlbumActivity;
import com.zenrivio.anytrans.view.transfer.TransferAudioCategoryActivity;
import com.zenrivio.anytrans.view.transfer.TransferContactActivity;
import com.zenrivio.anytrans.view.transfer.TransferDocumentActivity;
import com.zenrivio.anytrans.view.transfer.TransferDocumentDetailActivity;
import com.zenrivio.anytrans.view.transfer.TransferFilesActivity;
import com.zenrivio.anytrans.view.transfer.TransferPhotoAlbumActivity;
import com.zenrivio.anytrans.view.transfer.TransferVideoActivity;

public class LauchExploreDetail {
    private static final String TAG = LauchExploreDetail.class.getName();

    /**
     * Accepts any Context, while the two audio variants require an Activity.
     */
    public void lauch(Context context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        // A null or empty category returns without starting anything.
        if (TextUtils.isEmpty(category)) {
            return;
        }
        Intent intent = new Intent();
        // A category with no case here, such as pdf or word, leaves the Intent without a target
        // class. Any exception that startActivity then throws is caught below.
        switch (category) {
            case ExploreCategory.image:
                intent.setClass(context, PhotoAlbumActivity.class);
                break;

            case ExploreCategory.video:
                intent.setClass(context, VideoActivity.class);
                break;
            case ExploreCategory.contact:
                intent.setClass(context, ContactActivity.class);
                break;
            case ExploreCategory.documents:
                intent.setClass(context, DocumentActivity.class);
                break;

            case ExploreCategory.apk:
                intent.setClass(context, ApkActivity.class);
                break;

            case ExploreCategory.audio:
                intent.setClass(context, AudioCategoryActivity.class);
                break;

            // zip reuses the document detail screen and passes its own key under
            // "document_category", so that screen receives "zip" as the value.
            case ExploreCategory.zip:
                intent.setClass(context, DocumentDetailActivity.class);
                intent.putExtra("document_category", exploreVM.getCategory());
                break;
            case ExploreCategory.files:
                intent.setClass(context, FilesActivity.class);
                break;
        }

        // Failures are logged at error level and swallowed, so callers get no signal that nothing
        // opened.
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "launch export activity ex:" + ex.getMessage());
        }
    }

    /**
     * Uses the same mapping as lauch, but each category opens its transfer-screen counterpart.
     */
    public void lauchTransfer(Context context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        if (TextUtils.isEmpty(category)) {
            return;
        }
        Intent intent = new Intent();
        switch (category) {
            case ExploreCategory.image:
                intent.setClass(context, TransferPhotoAlbumActivity.class);
                break;

            case ExploreCategory.video:
                intent.setClass(context, TransferVideoActivity.class);
                break;
            case ExploreCategory.contact:
                intent.setClass(context, TransferContactActivity.class);
                break;
            case ExploreCategory.documents:
                intent.setClass(context, TransferDocumentActivity.class);
                break;

            case ExploreCategory.apk:
                intent.setClass(context, TransferApkActivity.class);
                break;

            case ExploreCategory.audio:
                intent.setClass(context, TransferAudioCategoryActivity.class);
                break;

            case ExploreCategory.zip:
                intent.setClass(context, TransferDocumentDetailActivity.class);
                intent.putExtra("document_category", exploreVM.getCategory());
                break;
            case ExploreCategory.files:
                intent.setClass(context, TransferFilesActivity.class);
                break;

        }
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "launch transfer activity ex:" + ex.getMessage());
        }
    }


    /**
     * Handles only the audio sub-categories. Any other category, including the top-level audio
     * key, leaves the Intent without a target.
     */
    public void lauchAudio(Activity context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        if (TextUtils.isEmpty(category)) {
            return;
        }
        Intent intent = new Intent();
        switch (category) {
            // singer and audio_album both open the album screen. The key itself goes in the
            // "category" extra, which is the only thing in the Intent that tells the two apart.
            case ExploreCategory.singer:
            case ExploreCategory.audio_album:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, AudioAlbumActivity.class);
                break;
            // song, ring and sound_recording share the track screen and are told apart only by the
            // "category" extra.
            case ExploreCategory.song:
            case ExploreCategory.ring:
            case ExploreCategory.sound_recording:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, AudioActivity.class);
                break;

        }
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "launch transfer activity ex:" + ex.getMessage());
        }
    }


    /**
     * Transfer counterpart of lauchAudio, with the same case groups and extras.
     */
    public void lauchTransferAudio(Activity context, ExploreVM exploreVM) {
        String category = exploreVM.getCategory();
        if (TextUtils.isEmpty(category)) {
            return;
        }
        Intent intent = new Intent();
        switch (category) {
            case ExploreCategory.singer:
            case ExploreCategory.audio_album:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, TransferAudioAlbumActivity.class);
                break;
            case ExploreCategory.song:
            case ExploreCategory.ring:
            case ExploreCategory.sound_recording:
                intent.putExtra("category", exploreVM.getCategory());
                intent.setClass(context, TransferAudioActivity.class);
                break;

        }
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "launch transfer activity ex:" + ex.getMessage());
        }
    }
}
