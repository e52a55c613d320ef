package com.zenrivio.anytrans.view.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

    /** J3: albums listed from the media store; tapping one opens its photos with the album id. */
    @Test
    public void albumsAreListedAndOpenTheirPhotos() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/a.jpg", 1000, "image/jpeg", 100, null);
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/b.jpg", 1000, "image/jpeg", 200, null);
        media.add(PhoneMedia.IMAGE, "Pictures/Screenshots/s.png", 1000, "image/png", 300, null);

        Activity albums = AppStart.launch(PhotoAlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class)).get();
        RecyclerView list = albums.findViewById(R.id.photo_album_list);
        PhoneMedia.waitFor(() -> Touch.texts(list).contains("Camera") && Touch.texts(list).contains("Screenshots"));

        int camera = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Touch.texts(list.getChildAt(i)).contains("Camera")) {
                camera = list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        Touch.tapRow(list, camera);
        Intent open = Shadows.shadowOf(albums).getNextStartedActivity();
        assertEquals(PhotoAlbumDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Camera", open.getStringExtra("albumName"));
        String bucket = String.valueOf(PhoneMedia.file("DCIM/Camera/a.jpg", 1000).getParentFile().getAbsolutePath().hashCode());
        assertEquals(bucket, open.getStringExtra("albumId"));
    }

    /** J2: the title opens the category switch; picking Videos opens the video list in place of the albums. */
    @Test
    public void theTitleSwitchesToAnotherCategory() throws Exception {
        PhoneMedia.install();
        Activity albums = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        albums.findViewById(R.id.title_bg).performClick();
        android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView categories = popup.getContentView().findViewById(R.id.category_list);
        Touch.layout(popup.getContentView());
        assertEquals(8, categories.getAdapter().getItemCount());
        assertTrue(Touch.texts(categories), Touch.texts(categories.getChildAt(2)).contains(albums.getString(R.string.pop_select_category_video)));
        Touch.tapRow(categories, 2);
        Intent next = Shadows.shadowOf(albums).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(albums.isFinishing());
    }

    /** J4: in an album's photos, a long press selects one; Delete removes the file and its row; Share sends the rest. */
    @Test
    public void photosOfAnAlbumAreDeletedAndShared() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/a.jpg", 1000, "image/jpeg", 100, null);
        long b = media.add(PhoneMedia.IMAGE, "DCIM/Camera/b.jpg", 1000, "image/jpeg", 200, null);
        File a = PhoneMedia.file("DCIM/Camera/a.jpg", 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumDetailActivity.class)
                .putExtra("albumId", String.valueOf(a.getParentFile().getAbsolutePath().hashCode()))
                .putExtra("albumName", "Camera");
        Activity screen = Robolectric.buildActivity(PhotoAlbumDetailActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.photo_list_id);
        PhoneMedia.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);

        // a day header, then b (newer), then a
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.recylerview_image_item_id).performLongClick();
        PhoneMedia.waitFor(() -> screen.findViewById(R.id.include_bottomgroup_selected).getVisibility() == View.VISIBLE);
        Touch.menu(screen.findViewById(R.id.include_bottomgroup_selected), "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        PhoneMedia.waitFor(() -> !a.exists() && list.getAdapter().getItemCount() == 2);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        assertEquals(1, media.count(images));
        PhoneMedia.waitFor(() -> list.getLayoutManager().findViewByPosition(1) != null);

        // still selecting: a tap picks the photo
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.recylerview_image_item_id).performClick();
        PhoneMedia.waitFor(() -> screen.findViewById(R.id.include_bottomgroup_selected).getVisibility() == View.VISIBLE);
        Touch.menu(screen.findViewById(R.id.include_bottomgroup_selected), "More");
        PhoneMedia.waitFor(() -> Touch.texts(screen.findViewById(R.id.include_bottomgroup_selected)).contains("Share"));
        Touch.menu(screen.findViewById(R.id.include_bottomgroup_selected), "Share");
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.withAppendedPath(images, String.valueOf(b)), stream);
        assertFalse(a.exists());
    }

    /** J5: a tapped photo opens full screen at that photo; a swipe shows the next one; a tap closes it. */
    @Test
    public void aTappedPhotoOpensFullScreenAndSwipesToTheNext() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/a.jpg", 1000, "image/jpeg", 100, null);
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/b.jpg", 2000, "image/jpeg", 200, null);
        File a = PhoneMedia.file("DCIM/Camera/a.jpg", 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumDetailActivity.class)
                .putExtra("albumId", String.valueOf(a.getParentFile().getAbsolutePath().hashCode()))
                .putExtra("albumName", "Camera");
        Activity screen = Robolectric.buildActivity(PhotoAlbumDetailActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.photo_list_id);
        PhoneMedia.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);

        // a day header, then b (newer), then a: the tap on b opens the viewer at b
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.recylerview_image_item_id).performClick();
        PhoneMedia.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog viewer = ShadowDialog.getLatestDialog();
        View page = viewer.getWindow().getDecorView();
        PhoneMedia.waitFor(() -> Touch.texts(page).contains("b.jpg") && Touch.texts(page).contains("1/2"));

        androidx.viewpager.widget.ViewPager pager = findPager(page);
        Touch.layout(page);
        swipeLeft(pager);
        PhoneMedia.waitFor(() -> pager.getCurrentItem() == 1 && Touch.texts(page).contains("a.jpg")
                && Touch.texts(page).contains("2/2"));

        ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        PhoneMedia.waitFor(() -> !viewer.isShowing());
    }

    private static androidx.viewpager.widget.ViewPager findPager(View view) {
        if (view instanceof androidx.viewpager.widget.ViewPager) {
            return (androidx.viewpager.widget.ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.viewpager.widget.ViewPager found = findPager(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger drag from the right edge to the left edge of the view. */
    private static void swipeLeft(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.9f;
        float to = view.getWidth() * 0.1f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 110, android.view.MotionEvent.ACTION_UP, to, y, 0));
    }
}
