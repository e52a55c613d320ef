/*
 * Presenter for the transfer screen: it loads transfer records from the local SQLite store and
 * passes them to an ITransferView. It also opens a transferred item, sending contacts to the
 * system contacts viewer and other files to PlayModel, and it disconnects. Record queries go
 * through RxJavaUtil.syncRun as a query step followed by a show step. Before listing records by
 * user, listDevices runs a one-time migration of older records, guarded by a stored preference
 * flag.
 */
package com.zenrivio.anytrans.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferRecordModel;
import com.zenrivio.anytrans.cmodel.phonetransport.TransferSessionData;
import com.zenrivio.anytrans.db.ContactOperaDb;
import com.zenrivio.anytrans.play.PlayModel;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.MigrateDb;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.ITransferView;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;

import java.util.List;

public class PhoneTransferPresenter<T, V> extends BasePresenter<T> {

    private String TAG = PhoneTransferPresenter.class.getName();

    /**
     * Receives every result, but may be null, so each callback checks it before use.
     */
    private ITransferView iTransferView;
    private TransferRecordModel transferRecordModel;
    private PlayModel playModel;


    /**
     * Each presenter creates its own TransferRecordModel and PlayModel instances.
     */
    public PhoneTransferPresenter(ITransferView iTransferView) {
        this.iTransferView = iTransferView;
        transferRecordModel = new TransferRecordModel();
        playModel = new PlayModel();
    }


    /**
     * 按用户分组显示传输记录
     */
    public void listDevices() {

        /**
         * 开启异步线程先将低版本传输记录转成为新的传输记录
         */
        RxJavaUtil rxJavaUtil = new RxJavaUtil();
        rxJavaUtil.syncRun("", (data) -> {
            String isMigrate = SavePreference.getStr(MainApplication.getContext(), "migrateTransferDb");
            // Comparing against the literal keeps this true when the preference is missing (null),
            // so a first run migrates.
            if (!"1".equals(isMigrate)) {
                // The flag is stored before migrating, and exceptions are only printed, so the
                // migration is tried at most once while the flag stays saved, even if it throws.
                SavePreference.save(MainApplication.getContext(), "migrateTransferDb", "1");
                MigrateDb migrateDb = new MigrateDb();
                try {
                    // Sessions are migrated before their history records.
                    migrateDb.migrateSession();
                    migrateDb.migrateHistory();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return true;

        }, (val) -> {
            //加载全部数据
            transferRecordModel.listDevices(null, map -> {
                if (iTransferView != null) {
                    iTransferView.showAllGroupByUser(map);
                }
            });

        });

    }


    /**
     * Shows one page of the transfer records of a session; the session's group id travels in
     * albumId.
     */
    public void listHistroy(PageQueryRequestModel requestModel) {
        // The page request is the input, and its start and count are passed straight to the query
        // as the page window.
        new RxJavaUtil<List<TransferHistoryBean>>().syncRun(requestModel,
                (PageQueryRequestModel model) -> queryHistory(model.getStart(), model.getCount(), model.getAlbumId()),
                (List<TransferHistoryBean> list) -> {
                    if (iTransferView != null) {
                        iTransferView.show(list);
                    }
                });
    }

    /**
     * Shows the transfer records of each session in turn, one show call per session. Sessions
     * without records are passed on as empty lists only when showEmpty is set; when no session has
     * records and showEmpty is not set, show gets null once.
     */
    public void listHistroy(List<TransferSessionData> sessions, boolean showEmpty) {
        new RxJavaUtil<List<TransferHistoryBean>>().syncRun(sessions,
                (List<TransferSessionData> input, IConsumer<List<TransferHistoryBean>> emitter) -> {
                    // Records whether any session had records, which decides the single null
                    // emission below.
                    boolean found = false;
                    if (input != null) {
                        for (TransferSessionData session : input) {
                            List<TransferHistoryBean> list = queryHistory(null, null, session.getGroupId());
                            if (list != null && list.size() > 0) {
                                found = true;
                                emitter.accept(list);
                            } else if (showEmpty) {
                                // The list may be null or empty here and is forwarded as it is.
                                emitter.accept(list);
                            }
                        }
                    }
                    if (!found && !showEmpty) {
                        emitter.accept(null);
                    }
                },
                (List<TransferHistoryBean> list) -> {
                    if (iTransferView != null) {
                        iTransferView.show(list);
                    }
                });
    }

    /**
     * Selects TransferHistoryTb rows whose groupId column equals groupId; start and count are
     * passed through for paging, and the multi-session listing passes null for both.
     */
    private List<TransferHistoryBean> queryHistory(String start, String count, String groupId) {
        return SqliteClientManager.getInstance().query(new TransferHistoryTb(), start, count, "groupId", groupId);
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        new CConnectModel().disConnect();
    }

    /**
     * 播放文件
     */
    public boolean play(Context context, ProgressData progressData, String protocolId) {
        boolean isSuccess = true;
        try {
            // Contacts are opened by id in the contacts viewer rather than through a file path.
            if ("contact".equals(progressData.getCategory())) {
                Data data = progressData.getData();
                if (data == null) {
                    return false;
                }
                // data1 holds a raw contact id; a non-numeric value throws NumberFormatException,
                // which is caught below so play returns false.
                int rawContactId = Integer.parseInt(data.getData1());
                int contactId = rawContactId;

                // For received items the raw id is mapped to its Contacts row id, e.g. data1 "42"
                // becomes queryContactIdByRawContactId(42); for other types the raw id is used
                // directly as the contact id.
                if (progressData.getType() == ProgressDataType.receive) {
                    //要转换成Contact表ID
                    contactId = new ContactOperaDb().queryContactIdByRawContactId(rawContactId);
                }
                return showContactDetail(contactId, context);

            } else {
                String filePath = progressData.getPath();
                // play's own result is not read, so true here only means no exception was thrown.
                playModel.play(context, filePath, protocolId);
            }
        } catch (Exception ex) {
            isSuccess = false;
            LogMessagerUtil.logERROR(TAG, "file paly ex:" + ex.getMessage());
        }

        return isSuccess;
    }

    /**
     * 显示联系人详情
     */
    public boolean showContactDetail(int contactId, Context context) {
        Intent intent = null;
        boolean isSuccess = false;
        try {
            // Builds a VIEW intent on the contact's URI, e.g. id 7 gives CONTENT_URI with "/7"
            // appended.
            intent = new Intent("android.intent.action.VIEW",
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId + ""));
            context.startActivity(intent);
            isSuccess = true;
        } catch (Exception ex) {
            // Any failure, such as no activity able to handle the intent, leaves isSuccess false.
            ex.printStackTrace();
        }
        return isSuccess;
    }


}
