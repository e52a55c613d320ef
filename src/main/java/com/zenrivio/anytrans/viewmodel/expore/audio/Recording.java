/*
 * Builds a cached list of sound recordings as AudioBeans from a CDocumentModel query of kind
 * "recording", keeping only entries whose file id names a file that exists. query returns the
 * cache when it is non-empty and otherwise runs reallyQuery. update clears the cache under the
 * static lock and always re-queries.
 */
package com.zenrivio.anytrans.viewmodel.expore.audio;

import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.cmodel.document.CDocumentModel;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import misavik.util.TextUtil;

public class Recording {
    private static final Object lock = new Object();
    private List<AudioBean> recordingBeans;

    public Recording() {
        recordingBeans = new ArrayList<>();
    }

    public void query(IConsumer<List<AudioBean>> consumer) {
        if (recordingBeans != null && recordingBeans.size() > 0) {
            if (null != consumer) {
                consumer.accept(recordingBeans);
            }
        } else {
            reallyQuery(consumer);
        }
    }

    private void reallyQuery(IConsumer<List<AudioBean>> consumer) {
        PageQueryRequestModel queryRequestModel = new PageQueryRequestModel();
        queryRequestModel.setStart("0");
        queryRequestModel.setCount("10000");
        queryRequestModel.setSearchKind("recording");
        CDocumentModel audioModel = new CDocumentModel("recording");
        // The cache is cleared inside the callback before the null check, so a null result empties
        // it and the consumer is not called.
        audioModel.list(queryRequestModel, (result) -> {
            synchronized (lock) {
                recordingBeans.clear();
                if (result != null) {
                    List<AudioBean> beans = new ArrayList<>();
                    for (FileMetaData fileMetaData : result) {
                        // The file id doubles as a local path, so entries with no id, or whose
                        // path no longer exists, are skipped; for example, three entries with one
                        // deleted file produce two beans.
                        if (TextUtil.isEmpty(fileMetaData.getFileId())) {
                            continue;
                        }
                        File file = new File(fileMetaData.getFileId());
                        if (!file.exists()) {
                            continue;
                        }
                        AudioBean bean = new AudioBean();
                        bean.setUrl(fileMetaData.getFileId());
                        // Size is read from the file on disk, not from the metadata.
                        bean.setSize(file.length());
                        bean.setName(fileMetaData.getFileName());
                        bean.setThumbnailUrl(fileMetaData.getThumbnailUrl());
                        beans.add(bean);
                    }
                    recordingBeans.addAll(beans);
                    // The consumer is handed the newly built list, separate from the cache it was
                    // copied into.
                    if (null != consumer)
                        consumer.accept(beans);
                }
            }
        });
    }

    public void update(IConsumer<List<AudioBean>> consumer) {
        synchronized (lock) {
            if (recordingBeans == null)
                recordingBeans = new ArrayList<>();
            if (recordingBeans != null)
                recordingBeans.clear();
        }
        reallyQuery(consumer);
    }
}
