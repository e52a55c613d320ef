/*
 * Runs a background deletion of the selected ids while showing a progress dialog, and subclasses
 * supply the real work through deleteConfirm, delete and complete. ensureDelete optionally asks
 * the user first. asyncDelete then calls deleteConfirm on the caller's thread, deletes each key of
 * selectedItems on an io thread and reports progress on the main thread. The progress dialog and
 * its counter view are shared fields: the first progress event creates them and the end of the
 * stream clears them. complete runs after the dialog is dismissed, on both completion and error.
 */
package com.zenrivio.anytrans.viewmodel.expore;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.zenrivio.protocol.ProgressData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

public abstract class DeleteAsync {
    private static final String TAG = DeleteAsync.class.getName();

    /**
     * When false, ensureDelete skips the confirmation dialog and deletes at once.
     */
    private boolean ask = true;

    public boolean isAsk() {
        return ask;
    }

    /**
     * 是否询问
     */
    public void setAsk(boolean ask) {
        this.ask = ask;
    }

    private Button btCancel;
    private Button btDelete;
    private Context context;
    private AlertDialog progressDialog;
    private View progressDialogView;
    private TextView progressCountTV;
    private View dialogView;
    /**
     * Keys are the ids passed to delete, and their count is the total shown in the dialog. The
     * values are not read here.
     */
    private Map<Integer, String> selectedItems;


    public DeleteAsync(Context context, Map<Integer, String> selectedItems) {
        this.context = context;
        this.selectedItems = selectedItems;
    }

    public void ensureDelete() {
        // A null or empty selection does nothing: no dialog, no deleteConfirm and no complete
        // callback.
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        if (!ask) {
            asyncDelete();
            return;
        }
        // Cancelling the dialog simply drops the request.
        SetDialogView.CallBack callBack = new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                asyncDelete();
            }

            @Override
            public void cancel(View view) {

            }
        };
        SetDialogView setDialogView = new SetDialogView(context);
        setDialogView.setDialog(context, callBack, context.getString(R.string.photodelete_dialog_tv_notice), context.getString(R.string.photodelete_dialog_tv_ensuredelete)
                , context.getString(R.string.cancel), context.getString(R.string.delete));
    }


    private void asyncDelete() {
        // deleteConfirm runs synchronously before any background work starts, so whatever it does
        // is finished before the first delete call.
        deleteConfirm();
        BaseOberver<ProgressData> observer =
                new BaseOberver<ProgressData>() {

                    @Override
                    public void onNext(ProgressData progress) {
                        // The first event carries only the total and opens the dialog. The
                        // dialog's counter already starts at 0 of the total, so that event needs
                        // no text update.
                        if (progressDialog == null) {
                            showProgressDialog();
                            return;
                        }
                        if (progressCountTV != null) {
                            progressCountTV.setText(
                                    StringUtils.format(context.getString(R.string.manager_photo_delete_progress), String.valueOf(progress.getCurrentSize()), String.valueOf(progress.getContentLength())));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            progressCountTV = null;
                        }
                        complete();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            progressCountTV = null;
                        }
                        complete();
                    }
                };
        Observable<ProgressData> observable = Observable.create(emitter -> {
            try {
                int progressIndex = 0;
                ProgressData progressData = new ProgressData();
                // The total is the number of selected keys. For example, 5 selected ids give a
                // first event of 0 of 5.
                progressData.setContentLength(selectedItems.size());
                emitter.onNext(progressData);
                for (Integer id : selectedItems.keySet()) {
                    try {
                        delete(id);
                        // The counter advances only after a successful delete. A failing id is
                        // logged and skipped, so with 5 ids and one failure the last value shown
                        // is 4 of 5.
                        progressData.setCurrentSize(++progressIndex);
                        emitter.onNext(progressData);
                    } catch (Exception e) {
                        LogMessagerUtil.logDebug(TAG, "delete  item failed:" + e.getMessage());
                    }
                }
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "delete items failed:" + e.getMessage());
            } finally {
                // Completion is emitted in finally, so the dialog is dismissed and complete runs
                // even if the loop itself throws.
                emitter.onComplete();
            }
        });
        // Deletes run on the io scheduler and observer callbacks run on the main thread, which is
        // needed because those callbacks touch views.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }


    private void showProgressDialog() {
        progressDialogView = View.inflate(context, R.layout.manager_delete_photo_progress_dialog, null);
        progressCountTV =
                progressDialogView.findViewById(R.id.delete_photo_process_count_id);
        progressCountTV.setText(
                StringUtils.format(context.getString(R.string.manager_photo_delete_progress), String.valueOf(0), String.valueOf(selectedItems.size())));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(progressDialogView);
        progressDialog = builder.create();
        // The dialog is not cancelable, so only the observer's completion or error closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public abstract void deleteConfirm();

    public abstract void delete(int id);

    public abstract void complete();
}
