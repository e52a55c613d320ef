/*
 * Feeds a RecyclerView with a chat-style transfer log built from one shared list of ProgressData
 * rows, where each row is a sent file, a received file or a time heading. getItemViewType maps
 * each row's ProgressDataType to one of three view types, and onCreateViewHolder picks a
 * right-aligned, left-aligned or heading layout from that type. A full bind fills in the name,
 * size, icon and listeners, then applies the view state for the row's TaskEnum. A partial bind
 * that carries the updateProgress payload reapplies only that state, so frequent progress ticks do
 * not reload thumbnails. Clicks open an image gallery or hand the row to the presenter, and a long
 * press deletes the row and prunes any time heading left with no rows under it.
 */
package com.zenrivio.anytrans.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudOp;
import com.zenrivio.anytrans.eventbus.ControlTransferEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.model.file.SyncFile;
import com.zenrivio.anytrans.presenter.PhoneTransferPresenter;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.thumbnail.ThumbnailManager;
import com.zenrivio.anytrans.util.DensityUtils;
import com.zenrivio.anytrans.util.DeviceResourceIdUtils;
import com.zenrivio.anytrans.util.FileIconUtils;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.widget.ClearDialog;
import com.zenrivio.anytrans.widget.MenuPop;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

/**
 * 传递数据的适配器
 */

public class TransportRecyleviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only as the log tag when the cancel handler catches an exception.
     */
    private static final String TAG = TransportRecyleviewAdapter.class.getName();
    // 发送方
    public static final int send = 1;
    // 接收方
    public static final int receive = 2;
    // 时间标题
    public static final int title = 3;
    /**
     * The three-argument onBindViewHolder compares each payload's String.valueOf with this exact
     * text, and only a match triggers the partial state refresh.
     */
    public static final String updateProgress = "updateProgress";
    /**
     * Held by reference as passed in. itemLongClick removes rows from it directly, and
     * getItemCount treats null as an empty list.
     */
    private List<ProgressData> progressDatas;
    /**
     * Receives every row that is not opened as an image gallery, through play.
     */
    private PhoneTransferPresenter presenter;
    private LayoutInflater inflater;
    /**
     * Read by views() to collect the on-screen image views that the gallery uses for its
     * transition.
     */
    private RecyclerView recyclerView;
    /**
     * Resolved to a logo drawable that is shown only on received rows.
     */
    private String platformCode;
    private Context mCtx;
    /**
     * Replaced on each long press, so it refers only to the most recently shown menu.
     */
    private MenuPop groupMenuPop;
    /**
     * 40dp converted to pixels once. It is used as both the width and the height of local
     * thumbnails.
     */
    private int imageSize = DensityUtils.dp2px(40);

    /**
     * Stores every argument as given and creates the LayoutInflater once from the context.
     */
    public TransportRecyleviewAdapter(RecyclerView recyclerView, PhoneTransferPresenter presenter, Context mCtx,
                                      List<ProgressData> progressDatas, String platformCode) {
        this.mCtx = mCtx;
        this.recyclerView = recyclerView;
        this.presenter = presenter;
        this.inflater = LayoutInflater.from(mCtx);
        this.progressDatas = progressDatas;
        this.platformCode = platformCode;
    }

    /**
     * Send and receive rows use mirrored layouts but share ProgressViewHolder, because both
     * layouts expose the same view ids. Heading rows get TitleViewHolder.
     */
    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case send:
                return new ProgressViewHolder(inflater.inflate(R.layout.tranfer_record_item_view_right, parent, false));
            case receive:
                return new ProgressViewHolder(inflater.inflate(R.layout.tranfer_record_item_view, parent, false));
            case title:
                return new TitleViewHolder(inflater.inflate(R.layout.transfer_item_timetitle, parent, false));
            default:
                break;
        }
        return null;
    }

    /**
     * Any ProgressDataType other than send and receive, including title, becomes the title view
     * type, so an unexpected type is drawn as a time heading.
     */
    @Override
    public int getItemViewType(int position) {
        ProgressDataType progressDataType = progressDatas.get(position).getType();
        switch (progressDataType) {
            case send:
                return send;
            case receive:
                return receive;
            default:
                break;
        }
        return title;
    }

    /**
     * A heading shows only the row's time text. Every other holder is a ProgressViewHolder and
     * goes through bindProgressViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            ProgressData data = progressDatas.get(position);
            ((TitleViewHolder) holder).tvTimeTitle.setText(data.getTime());
            return;
        }
        bindProgressViewHolder((ProgressViewHolder) holder, position);
    }

    /**
     * An empty payload list means a full rebind, which the superclass sends back to the
     * two-argument onBindViewHolder. Headings are always fully rebound. Otherwise each
     * updateProgress payload reapplies the task-state views, and unknown payloads change nothing.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || holder instanceof TitleViewHolder) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
        for (Object data : payloads) {
            switch (String.valueOf(data)) {
                case updateProgress:
                    partHighFrequencyUpdate(progressViewHolder, position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches on TaskEnum to one state handler. A null TaskEnum returns early and leaves the
     * holder's state views exactly as they were.
     */
    private void partHighFrequencyUpdate(ProgressViewHolder progressViewHolder, int position) {
        ProgressData progressData = progressDatas.get(position);
        TaskEnum taskEnum = progressData.getTaskEnum();
        if (taskEnum == null) {
            return;
        }
        switch (taskEnum) {
            // 等待
            case waiting:
                handleWaiting(progressViewHolder, progressData);
                break;
            // 开始
            case running:
                handleRunning(progressViewHolder, progressData);
                break;
            // 失败
            case failed:
                handleFailed(progressViewHolder, progressData);
                break;
            // 取消
            case cancel:
                handleCaccel(progressViewHolder);
                break;
            // 成功
            case succeed:
                handleSucceed(progressViewHolder, progressData);
                break;
            default:
                break;
        }
    }

    /**
     * The steps run in a fixed order: content (name, size, icon), then the logo for received rows,
     * then the state views, then listeners that capture this position and this row object.
     */
    private void bindProgressViewHolder(ProgressViewHolder viewHolder, int position) {
        ProgressData progressData = progressDatas.get(position);
        // Only the exact category "contact" gets the contact treatment. Every other category,
        // including null, is bound as a file.
        if ("contact".equals(progressData.getCategory())) {
            contact(viewHolder, position, progressData);
        } else {
            commomFiles(viewHolder, position, progressData);
        }
        // The platform logo is set only on received rows. Sent rows keep whatever their layout
        // shows.
        if (progressDatas.get(position).getType() == ProgressDataType.receive) {
            int id = DeviceResourceIdUtils.getResourceId(platformCode);
            viewHolder.ivLogo.setImageResource(id);
        }
        // This is the same state routine that the updateProgress payload triggers, so full and
        // partial binds show identical state views.
        partHighFrequencyUpdate(viewHolder, position);
        setListener(viewHolder, position, progressData);
    }

    /**
     * Binds the name, the formatted size and the icon of a file row.
     */
    private void commomFiles(ProgressViewHolder viewHolder, int position, ProgressData progressData) {
        viewHolder.transportFileNameTextView.setText(progressData.getFileName());
        // A length of zero or less clears the size text, so a recycled holder does not keep the
        // previous row's size.
        if (progressData.getContentLength() > 0) {
            viewHolder.transportFileSizeTextView.setText(FileSizeFormatUtil.format(progressData.getContentLength()));
        } else {
            viewHolder.transportFileSizeTextView.setText(null);
        }
        setIcon(viewHolder, position, progressData);
    }

    /**
     * Contact rows always get the fixed contact icon. The name comes from data2 and the second
     * line from data3, and both texts are left unchanged when Data is null.
     */
    private void contact(ProgressViewHolder viewHolder, int position, ProgressData progressData) {
        viewHolder.ivFile.setImageResource(R.mipmap.file_contact_min);
        Data data = progressData.getData();
        if (data != null) {
            viewHolder.transportFileNameTextView.setText(data.getData2());
            viewHolder.transportFileSizeTextView.setText(data.getData3());
        }
    }

    private void setIcon(ProgressViewHolder viewHolder, int position, ProgressData progressData) {
        // The position stored as the tag is read back in views() to find which row a visible image
        // view belongs to. It is set before any branch so that every file row carries it.
        viewHolder.ivFile.setTag(position);
        if (!TextUtils.isEmpty(progressData.getPath())) {
            // Cloud paths load the thumbnail URL through Universal Image Loader, cached on disk.
            // The file-type icon stands in while loading, for an empty URL and on failure.
            if (CloudCheckUtil.isCloudFile(progressData.getPath())) {
                // load icon
                FileClassification fileClassification = FileClassification.getInstance();
                String fileType = fileClassification.getFileTypeFromUrl(progressData.getFileName());
                int iconRes = FileIconUtils.getIcon(fileType);
                MainApplication.imageLoader.displayImage(progressData.getThumbUrl(), viewHolder.ivFile,
                        new DisplayImageOptions.Builder()
                                .showImageOnLoading(iconRes)
                                .showImageForEmptyUri(iconRes)
                                .showImageOnFail(iconRes)
                                .cacheOnDisk(true)
                                .build());
            } else {
                // Local paths get a square thumbnail of imageSize pixels from ThumbnailManager.
                ThumbnailManager.getInstance().display(viewHolder.ivFile,
                        progressData.getFileName(), progressData.getPath(),
                        imageSize, imageSize);

            }
        } else {
            // With no path there is nothing to load, so only the generic icon for the file type is
            // shown.
            FileClassification fileClassification = FileClassification.getInstance();
            String fileType = fileClassification.getFileTypeFromUrl(progressData.getFileName());
            int iconRes = FileIconUtils.getIcon(fileType);
            viewHolder.ivFile.setImageResource(iconRes);
        }
    }

    private void setListener(ProgressViewHolder viewHolder, int position, ProgressData progressData) {
        //取消按钮
        viewHolder.ivSendCancel.setOnClickListener(view -> {
            // Rows whose from tag equals "otherscloudLoad" are paused through CloudClientManager
            // by memberId and are not marked cancelled here. All other rows become cancel, are
            // redrawn, and received ones are posted to the progress cache. Any exception is only
            // logged.
            try {
                ProgressData currentData = progressDatas.get(position);
                //查询是否为云盘
                String noticeTag = currentData.getFrom();
                if ("otherscloudLoad".equals(noticeTag)) {
                    CloudClientManager.getInstance().pause(CloudOp.download, currentData.getMemberId());
                } else {
                    //设置状态为取消
                    currentData.setTaskEnum(TaskEnum.cancel);
                    // This is a full rebind with no payload, so the row redraws through
                    // handleCaccel.
                    notifyItemChanged(position);
                    //如果数据是接收方则提交给传输进度缓存
                    if (currentData.getType() == ProgressDataType.receive) {
                        TransferProgressCacheManager.getInstance().post(progressData);
                    }
                }
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, "cancel send ex:" + ex.getMessage());
            }
        });
        //点击可以跳转
        viewHolder.bgView.setOnClickListener(view -> {
            // The content type sent with the preview event comes from the file type. For example,
            // a name classified as "pdf" reports Document, "image" reports Photo, and any unlisted
            // type reports File.
            FileClassification fileClassification = FileClassification.getInstance();
            String fileType = fileClassification.getFileTypeFromUrl(progressData.getFileName());
            String contentType;
            switch (fileType) {
                case "audio":
                    contentType = "Audio";
                    break;
                case "image":
                    contentType = "Photo";
                    break;
                case "video":
                    contentType = "Video";
                    break;
                case "word":
                case "text":
                case "book":
                case "pdf":
                case "excel":
                case "ppt":
                case "doc":
                    contentType = "Document";
                    break;
                default:
                    contentType = "File";
                    break;
            }
            // The event is sent on every click, even when nothing opens afterwards.
            FirebaseClient.send("preview_media_preview",
                    new String[]{"scene", "content_type"},
                    new String[]{"chatting", contentType});
            // Received rows try to open in any state, and openPicture itself turns failed rows
            // away. Sent rows open only once they are failed, cancelled or succeeded, so clicking
            // a waiting or running send does nothing.
            if (progressData.getType() == ProgressDataType.receive) {
                if (openPicture(progressData)) {
                    return;
                }
                presenter.play(mCtx, progressData, null);
            } else {
                if (progressData.getTaskEnum() == TaskEnum.failed
                        || progressData.getTaskEnum() == TaskEnum.cancel
                        || progressData.getTaskEnum() == TaskEnum.succeed) {
                    if (openPicture(progressData)) {
                        return;
                    }
                    presenter.play(mCtx, progressData, null);
                }
            }

        });
        //长按删除
        viewHolder.bgView.setOnLongClickListener(view -> {
            // Only finished rows (succeed, cancel or failed) offer deletion. The listener returns
            // true in every case, so a long press never also fires the click.
            if (TaskEnum.succeed == progressData.getTaskEnum() || TaskEnum.cancel == progressData.getTaskEnum()
                    || TaskEnum.failed == progressData.getTaskEnum()) {
                itemLongClick(viewHolder.bgView, 1, progressData, position);
            }
            return true;
        });
    }

    /**
     * Shows a one-entry delete menu anchored 45dp to the right of the view, with Yoff as the
     * vertical offset. Choosing it opens ClearDialog, whose callback removes the row, deletes its
     * history and optionally its file, and prunes a heading left empty.
     */
    public void itemLongClick(View view, int Yoff, ProgressData progressData, int position) {
        String[] items = {mCtx.getString(R.string.delete)};
        MenuPop.CallBack callBack = (which, text, object) -> {
            if (which == 0) {
                new ClearDialog<>(mCtx, object, (progressData1, isDeleteFile) -> {
                    // Guards against a position that is no longer inside the list because rows
                    // were removed after this menu was built.
                    if (position >= progressDatas.size()) {
                        return;
                    }
                    progressDatas.remove(position);
                    delete((ProgressData) progressData1, isDeleteFile);
                    // Example: with [T1, A, T2, B], deleting A at 1 leaves [T1, T2, B]. Row 0 is a
                    // heading and row 1 is also a heading, so T1 goes, leaving [T2, B]. Deleting B
                    // at 3 from [T1, A, T2, B] leaves position 3 equal to the size, so T2 goes.
                    int titlePosition = position - 1;
                    if (titlePosition >= 0) {
                        ProgressData titleData = progressDatas.get(titlePosition);
                        if (titleData.getType() == ProgressDataType.title) {
                            // 如果删除后，titile的下方没有数据，删除这个titile
                            if (position == progressDatas.size()) {
                                progressDatas.remove(titlePosition);
                            } else {
                                // 如果title的下边一个也是title，删除这个title
                                if (progressDatas.get(position).getType() == ProgressDataType.title) {
                                    progressDatas.remove(titlePosition);
                                }
                            }
                        }
                    }
                    // Up to two rows may have been removed and every later position shifts, so the
                    // whole list is rebound. That rebind also re-creates listeners with the new
                    // positions.
                    notifyDataSetChanged();
                }).setProgressDataType(((ProgressData) object).getType()).show();
            }
        };
        groupMenuPop = new MenuPop(mCtx, items, callBack);
        groupMenuPop.setParams(progressData);
        groupMenuPop.showAsDropDown(view, DensityUtils.dp2px(45), Yoff);
    }

    /**
     * Removes the history record whose memberId matches the row. When file deletion is chosen, it
     * also deletes the local file if it exists and calls syncToDevice with the path and true.
     */
    private void delete(ProgressData progressData, boolean isDeleteFile) {
        SqliteClientManager.getInstance().delete(new TransferHistoryTb(), "memberId", progressData.getMemberId());
        if (isDeleteFile) {
            File file = new File(progressData.getPath());
            if (file.exists()) {
                file.delete();
            }
            SyncFile syncFile = new SyncFile();
            syncFile.syncToDevice(progressData.getPath(), true);
        }
    }

    /**
     * 图片预览方法
     */
    private boolean openPicture(ProgressData progressData) {
        // Returning false sends the click on to presenter.play. That happens for failed rows, for
        // rows with no file type and for non-image rows.
        if (TaskEnum.failed == progressData.getTaskEnum()) {
            return false;
        }
        List<String> paths = new ArrayList<>();
        List<String> names = new ArrayList<>();
        FileClassification fileClassification = FileClassification.getInstance();
        String type = fileClassification.getFileTypeFromUrl(progressData.getFileName());
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if ("image".equals(type)) {
            // The gallery lists every image row, in list order, whose local path is non-empty and
            // exists on disk. Gallery indexes therefore follow this filtered order, not adapter
            // positions.
            for (ProgressData pro : progressDatas) {
                String rowType = fileClassification.getFileTypeFromUrl(pro.getFileName());
                if (rowType != null && rowType.equals("image")) {
                    if (TextUtil.isEmpty(pro.getPath())) {
                        continue;
                    }
                    File file = new File(pro.getPath());
                    if (file.exists()) {
                        paths.add(pro.getPath());
                        names.add(pro.getFileName());
                    }
                }
            }
            // If the clicked row's path is not in the list, its thumbnail URL is tried. When both
            // miss, the position passed to the viewer stays -1.
            int position = paths.indexOf(progressData.getPath());
            if (position == -1) {
                position = paths.indexOf(progressData.getThumbUrl());
            }
            // Starts the Diooto photo viewer with the collected paths and names, non-immersive.
            // The visible views serve as transition sources.
            new Diooto(mCtx).urls(paths.toArray(new String[0])).names(names).type(DiootoConfig.PHOTO)
                    .immersive(false)
                    .position(position)
                    .views(views(recyclerView, R.id.iv_file, progressDatas))
                    .setIndicator(new TextIndexIndicator())
                    .setProgress(new DefaultCircleProgress())
                    .start();
            // True tells the caller the click was handled, so presenter.play is skipped.
            return true;
        }
        return false;
    }

    /**
     * Builds the view array for the gallery: the visible iv_file views of image rows, in screen
     * order, padded with nulls for image rows scrolled out of view. The result is one slot for
     * each image row in the data list.
     */
    public View[] views(RecyclerView recyclerView, int viewId, List<ProgressData> progressDatas) {
        List<View> imageViews = new ArrayList<>();
        int count = recyclerView.getChildCount();
        // 找出可见界面的大图控件
        for (int i = 0; i < count; i++) {
            // Children whose layout has no view with this id, such as time headings, are skipped.
            View imageView = recyclerView.getChildAt(i).findViewById(viewId);
            if (imageView == null) {
                continue;
            }
            // The tag set in setIcon maps this visible view back to its row in the data list.
            ProgressData progressData = progressDatas.get((Integer) imageView.getTag());
            String fileName = progressData.getFileName();
            FileClassification fileClassification = FileClassification.getInstance();
            String fileType = fileClassification.getFileTypeFromUrl(fileName);
            if ("image".equals(fileType)) {
                imageViews.add(imageView);
            }
        }
        // Only linear and grid managers report visible positions. Any other manager leaves both
        // positions at 0.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = 0;
        int lastVisibleItemPosition = 0;
        // 得到总的item数量,以及可见item的第一个和最后一个index
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
            lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        }
        // 这个是为了让传过去的集合item的index和传过去的urls的index一样,也就是和数据源一样
        fillPlaceHolder(imageViews, totalItemCount, firstVisibleItemPosition, lastVisibleItemPosition, progressDatas);
        // The padded list is copied into an array in the same order.
        View[] views = new View[imageViews.size()];
        for (int i = 0; i < imageViews.size(); i++) {
            views[i] = imageViews.get(i);
        }

        return views;
    }

    /**
     * fill the invisibility item with null
     * 由于调用recyclerView.getChildCount()获取到的图片集合只是界面可见的item,
     * 不可见的是回收了的且这里获取不到,但是传过去的urls的长度必须和这个views的长度一样,
     * 并且图片的顺序也要一样,所以通过这个方法在这个图片集合里index(position)对应的地方填充一个null
     */
    private void fillPlaceHolder(List<View> imageViews, int totalItemCount, int firstVisibleItemPosition,
                                 int lastVisibleItemPosition, List<ProgressData> progressDatas) {
        // Example: if the first visible position is 3 and rows 0 to 2 hold two images, two nulls
        // go to the front. Inserting at index 0 each time is harmless because every inserted
        // element is null.
        if (firstVisibleItemPosition > 0) {
            for (int i = firstVisibleItemPosition - 1; i >= 0; i--) {
                FileClassification fileClassification = FileClassification.getInstance();
                String type = fileClassification.getFileTypeFromUrl(progressDatas.get(i).getFileName());
                if ("image".equals(type)) {
                    imageViews.add(0, null);
                }
            }
        }
        // Rows from lastVisible+1 to the end add one trailing null per image. When nothing is
        // visible, the layout manager reports -1 for both positions, so the first loop is skipped
        // and this one walks every row.
        if (lastVisibleItemPosition < totalItemCount) {
            for (int i = lastVisibleItemPosition + 1; i < totalItemCount; i++) {
                FileClassification fileClassification = FileClassification.getInstance();
                String type = fileClassification.getFileTypeFromUrl(progressDatas.get(i).getFileName());
                if ("image".equals(type)) {
                    imageViews.add(null);
                }
            }
        }
    }

    /**
     * A waiting row shows the waiting text in the success label and hides the percent, the bar and
     * all action buttons, so it cannot be cancelled from the row.
     */
    private void handleWaiting(ProgressViewHolder progressViewHolder, ProgressData progressData) {
        progressViewHolder.tvPercent.setVisibility(View.GONE);
        progressViewHolder.tvSucceed.setVisibility(View.VISIBLE);
        progressViewHolder.tvSucceed.setText(R.string.cloud_transfer_waiting);
        progressViewHolder.transportProgressBar.setVisibility(View.GONE);
        progressViewHolder.ivSendCancel.setVisibility(View.GONE);
        progressViewHolder.tvSendFail.setVisibility(View.GONE);
        progressViewHolder.ivSendFail.setVisibility(View.GONE);
        progressViewHolder.transportFileOperationTextView.setVisibility(View.GONE);
    }

    /**
     * Example: currentSize 500 of contentLength 2000 gives 500*100.0/2000 = 25.0, shown as "25%".
     * Casting to int truncates, so 1999 of 2000 shows 99%. A length of zero or less shows 0%
     * instead of dividing.
     */
    private void handleRunning(ProgressViewHolder progressViewHolder, ProgressData progressData) {
        progressViewHolder.tvPercent.setVisibility(View.VISIBLE);
        progressViewHolder.transportProgressBar.setVisibility(View.VISIBLE);
        long contentLength = progressData.getContentLength();
        long currentSize = progressData.getCurrentSize();
        int progress = contentLength > 0 ? (int) (currentSize * 100.0 / contentLength) : 0;
        progressViewHolder.transportProgressBar.setProgress(progress);
        String progressText = progress + "%";
        progressViewHolder.tvPercent.setText(progressText);
        // The cancel button is made visible only in the running state.
        progressViewHolder.ivSendCancel.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps these views' space in the layout while the progress is
        // shown.
        progressViewHolder.tvSendFail.setVisibility(View.INVISIBLE);
        progressViewHolder.tvSucceed.setVisibility(View.INVISIBLE);
        progressViewHolder.ivSendFail.setVisibility(View.INVISIBLE);
        progressViewHolder.transportFileOperationTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Both directions hide the progress and action buttons and show the operation text. Only sent
     * rows show the send_success text, while received rows hide that label.
     */
    private void handleSucceed(ProgressViewHolder progressViewHolder, ProgressData progressData) {
        progressViewHolder.tvPercent.setVisibility(View.INVISIBLE);
        progressViewHolder.transportProgressBar.setVisibility(View.GONE);
        progressViewHolder.ivSendCancel.setVisibility(View.INVISIBLE);
        progressViewHolder.tvSendFail.setVisibility(View.INVISIBLE);
        progressViewHolder.ivSendFail.setVisibility(View.INVISIBLE);
        progressViewHolder.transportFileOperationTextView.setVisibility(View.VISIBLE);
        progressViewHolder.tvSize.setVisibility(View.INVISIBLE);
        switch (progressData.getType()) {
            case send:
                progressViewHolder.tvSucceed.setVisibility(View.VISIBLE);
                progressViewHolder.tvSucceed.setText(R.string.send_success);
                break;
            case receive:
                progressViewHolder.tvSucceed.setVisibility(View.INVISIBLE);
            default:
                break;
        }

    }

    /**
     * Shows only the retry button. Its listener is rebound on every state refresh, so it captures
     * the row currently bound.
     */
    private void handleFailed(ProgressViewHolder progressViewHolder, ProgressData progressData) {
        progressViewHolder.transportProgressBar.setVisibility(View.GONE);
        progressViewHolder.ivSendCancel.setVisibility(View.INVISIBLE);
        progressViewHolder.tvSucceed.setVisibility(View.INVISIBLE);
        progressViewHolder.tvPercent.setVisibility(View.INVISIBLE);
        progressViewHolder.tvSendFail.setVisibility(View.INVISIBLE);
        progressViewHolder.ivSendFail.setOnClickListener(view -> {
            // Clicking retry posts a ControlTransferEventMessage of type 1 with this row to the
            // event bus. The adapter does not act on the row itself.
            ControlTransferEventMessage eventMessage = new ControlTransferEventMessage();
            eventMessage.setType(1);
            eventMessage.setProgressData(progressData);
            EventBusSendMsg.post(eventMessage);
        });
        progressViewHolder.ivSendFail.setVisibility(View.VISIBLE);
        progressViewHolder.transportFileOperationTextView.setVisibility(View.INVISIBLE);
        progressViewHolder.tvSize.setVisibility(View.INVISIBLE);
    }

    /**
     * A cancelled row reuses the failure label to show the canceled text, and it hides the
     * progress and all buttons.
     */
    private void handleCaccel(ProgressViewHolder progressViewHolder) {
        progressViewHolder.tvSendFail.setText(R.string.canceled);
        progressViewHolder.transportProgressBar.setVisibility(View.GONE);
        progressViewHolder.ivSendCancel.setVisibility(View.INVISIBLE);
        progressViewHolder.tvSucceed.setVisibility(View.INVISIBLE);
        progressViewHolder.tvPercent.setVisibility(View.INVISIBLE);
        progressViewHolder.tvSendFail.setVisibility(View.VISIBLE);
        progressViewHolder.ivSendFail.setVisibility(View.INVISIBLE);
        progressViewHolder.transportFileOperationTextView.setVisibility(View.INVISIBLE);
        progressViewHolder.tvSize.setVisibility(View.INVISIBLE);
    }

    /**
     * A null list is reported as zero rows.
     */
    @Override
    public int getItemCount() {
        if (progressDatas != null) {
            return progressDatas.size();
        }
        return 0;
    }

    /**
     * Caches the views of a send or receive row. ivBg and bgView both look up bg_of_item, and only
     * bgView receives the click and long-press listeners.
     */
    class ProgressViewHolder extends RecyclerView.ViewHolder {

        TextView tvPercent;
        ProgressBar transportProgressBar;
        ImageButton ivSendFail;
        ImageView ivLogo;
        TextView tvSucceed;
        TextView tvSize;
        TextView tvSendFail;
        View ivBg;
        ImageView ivFile;
        TextView transportFileSizeTextView;
        TextView transportFileOperationTextView;
        TextView transportFileNameTextView;
        ImageView ivSendCancel;
        View bgView;
        ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.iv_android_logo);
            ivBg = itemView.findViewById(R.id.bg_of_item);
            ivFile = itemView.findViewById(R.id.iv_file);
            transportFileSizeTextView = itemView.findViewById(R.id.tansport_filesize_id);
            transportFileOperationTextView = itemView.findViewById(R.id.tansport_fileoperation_id);
            tvPercent = itemView.findViewById(R.id.tv_percent);
            tvSucceed = itemView.findViewById(R.id.tv_succeed);
            tvSize = itemView.findViewById(R.id.tv_size);
            transportFileNameTextView = itemView.findViewById(R.id.tansport_filename_id);
            transportProgressBar = itemView.findViewById(R.id.transport_progress_id);
            ivSendFail = itemView.findViewById(R.id.iv_file_failed);
            tvSendFail = itemView.findViewById(R.id.tv_failed);
            ivSendCancel = itemView.findViewById(R.id.iv_cancel_send);
            bgView = itemView.findViewById(R.id.bg_of_item);
        }
    }

    /**
     * Holds only the text view that shows a heading row's time.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTimeTitle;
        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTimeTitle = itemView.findViewById(R.id.time_title);
        }
    }
}
