/*
 * Turns stored photo records into PhotoData items for transfer. Each item gets its image, download
 * and thumbnail URLs built from the encoded file path plus a query suffix. Both query methods read
 * origin photo records and the thumbnail map from PhotoCacheManager first. When the cache comes
 * back empty, they load everything through OriginPhotoOperaDb or ThumbnailPhotoOperaDb and store
 * the result back in the cache. queryAll converts every record and also fills the modified time
 * and the file-exists flag. pageQurery narrows the records to one album and one page first, and
 * leaves those two fields unset.
 */
package com.zenrivio.anytrans.db;

import android.text.TextUtils;

import com.zenrivio.anytrans.bean.OriginPhotoBean;
import com.zenrivio.anytrans.bean.ThumbnailBean;
import com.zenrivio.anytrans.cache.dbcache.PhotoCacheManager;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.protocol.PhotoData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoOperaDb implements IOperaDb<PhotoData> {
    @Override
    public List<PhotoData> queryAll() {
        // An empty list from the cache counts as a cache miss and leads to a full load from
        // OriginPhotoOperaDb below.
        List<OriginPhotoBean> originPhotoBeans = PhotoCacheManager.getInstance().getOriginPhotoBeans(null);
        if (originPhotoBeans.size() == 0) {
            originPhotoBeans = new OriginPhotoOperaDb().queryAll();
            // Records are grouped by album id in load order. For example, records in albums A, B,
            // A give {A: [first, third], B: [second]}.
            Map<String, List<OriginPhotoBean>> maps = new HashMap<>();
            if (originPhotoBeans.size() > 0) {
                for (int i = 0; i < originPhotoBeans.size(); i++) {
                    String album_id = originPhotoBeans.get(i).getAlbumId();
                    if (!maps.containsKey(album_id)) {
                        maps.put(album_id, new ArrayList<>());
                    }
                    maps.get(album_id).add(originPhotoBeans.get(i));
                }
                // The cache is only written when at least one record was loaded, so with an empty
                // table every call queries the database again.
                PhotoCacheManager.getInstance().setOriginPhotoBeans(maps);
            }
        }
        if (originPhotoBeans.size() != 0) {
            // The map taken from the cache is filled in place and then handed back to the cache.
            Map<String, ThumbnailBean> thumbnailBeans = PhotoCacheManager.getInstance().getThumbnailPhotoOperaDbMap();
            if(PhotoCacheManager.getInstance().getThumbnailPhotoOperaDbMap().size() == 0){
                List<ThumbnailBean> queryAll = new ThumbnailPhotoOperaDb().queryAll();
                if(queryAll!=null&&queryAll.size()>0){
                    for(ThumbnailBean bean:queryAll){
                        // Keyed by the image id, which is matched against the origin photo id
                        // below. A later bean with the same image id replaces the earlier one.
                        thumbnailBeans.put(bean.getImageId(),bean);
                    }
                    queryAll.clear();
                }
                PhotoCacheManager.getInstance().setThumbnailPhotoOperaDbMap(thumbnailBeans);
            }
            List<PhotoData> list = new ArrayList<>();
            for (OriginPhotoBean o : originPhotoBeans) {
                PhotoData mData = new PhotoData();
                mData.setId(o.getId());
                mData.setName(o.getName());
                mData.setSize(o.getSize());
                // Encoded once and reused for the image, download and fallback thumbnail URLs,
                // which differ only in their suffix.
                String encodedUrl = UrlUtil.urlEncode(o.getUrl());
                mData.setUrl(encodedUrl + "?filetype=image");
                mData.setDownloadUrl(encodedUrl + "?category=download");
                mData.setCreateTime(o.getCreateTime());
                mData.setAlbumId(o.getAlbumId());
                mData.setWidth(o.getWidth());
                mData.setHeight(o.getHeight());
                mData.setModifiedTime(o.getModifiedTime());
                // The thumbnail id is set whenever an entry exists. If the thumbnail file is gone
                // from disk, the thumbnail URL falls back to the full image.
                if (thumbnailBeans.containsKey(mData.getId())) {
                    ThumbnailBean thumbnailBean = thumbnailBeans.get(mData.getId());
                    mData.setThumbnailId(thumbnailBean.getId());
                    String thumbUrl=thumbnailBean.getUrl();
                    File thumbFile = new File(thumbUrl);
                    if(thumbFile.exists()){
                        mData.setThumbnailUrl(UrlUtil.urlEncode(thumbUrl) + "?filetype=image");
                    }else{
                        mData.setThumbnailUrl(encodedUrl + "?filetype=image");
                    }
                }
                // Covers photos with no thumbnail entry, so each returned item carries a thumbnail
                // URL.
                if(TextUtils.isEmpty(mData.getThumbnailUrl())){
                    mData.setThumbnailUrl(encodedUrl + "?filetype=image");
                }
                // The existence check uses the raw path, not the encoded URL.
                File file = new File(o.getUrl());
                mData.setExist(file.exists());
                list.add(mData);
            }
            return list;
        }else {
            // No records at all gives null, not an empty list.
            return null;
        }
    }

    @Override
    public List<PhotoData> pageQurery(String offset, String count, String albumId) {
        // Both strings must be decimal integers, or parseInt throws NumberFormatException.
        int ioffset = Integer.parseInt(offset);
        int iCount = Integer.parseInt(count);
        // Exclusive end index: offset 20 and count 10 give 30.
        int iTo = ioffset + iCount;
        List<OriginPhotoBean> originPhotoBeans = PhotoCacheManager.getInstance().getOriginPhotoBeans(albumId);
        if (originPhotoBeans.size() == 0) {
            originPhotoBeans = new OriginPhotoOperaDb().queryAll();
            Map<String, List<OriginPhotoBean>> maps = new HashMap<>();
            if (originPhotoBeans.size() > 0) {
                for (int i = 0; i < originPhotoBeans.size(); i++) {
                    String album_id = originPhotoBeans.get(i).getAlbumId();
                    if (!maps.containsKey(album_id)) {
                        maps.put(album_id, new ArrayList<>());
                    }
                    maps.get(album_id).add(originPhotoBeans.get(i));
                }
                PhotoCacheManager.getInstance().setOriginPhotoBeans(maps);
                // An empty albumId keeps the full list. Otherwise only that album's group is kept,
                // or an empty list when the album has no records.
                if (!TextUtils.isEmpty(albumId)) {
                    originPhotoBeans = maps.containsKey(albumId) ? maps.get(albumId) : new ArrayList<OriginPhotoBean>();
                }
            }
        }
        // With offset 20 and count 10: a size of 35 gives items 20 to 29, a size of 25 gives items
        // 20 to 24, and a size of 15 gives an empty list. A size of exactly 20 gives an empty
        // sublist, so the method returns null.
        if (originPhotoBeans.size() > iTo) {
            // subList returns a view backed by the list it came from.
            originPhotoBeans = originPhotoBeans.subList(ioffset, iTo);
        } else if (originPhotoBeans.size() >= ioffset) {
            originPhotoBeans = originPhotoBeans.subList(ioffset, originPhotoBeans.size());
        } else {
            originPhotoBeans = new ArrayList<>();
        }
        if (originPhotoBeans.size() != 0) {
            Map<String, ThumbnailBean> thumbnailBeans = PhotoCacheManager.getInstance().getThumbnailPhotoOperaDbMap();
            if(PhotoCacheManager.getInstance().getThumbnailPhotoOperaDbMap().size() == 0){
                List<ThumbnailBean> queryAll = new ThumbnailPhotoOperaDb().queryAll();
                if(queryAll!=null&&queryAll.size()>0){
                    for(ThumbnailBean bean:queryAll){
                        thumbnailBeans.put(bean.getImageId(),bean);
                    }
                    queryAll.clear();
                }
                PhotoCacheManager.getInstance().setThumbnailPhotoOperaDbMap(thumbnailBeans);
            }
            List<PhotoData> list = new ArrayList<>();
            for (OriginPhotoBean o : originPhotoBeans) {
                PhotoData mData = new PhotoData();
                mData.setId(o.getId());
                mData.setName(o.getName());
                mData.setSize(o.getSize());
                String encodedUrl = UrlUtil.urlEncode(o.getUrl());
                mData.setUrl(encodedUrl + "?filetype=image");
                mData.setDownloadUrl(encodedUrl + "?category=download");
                mData.setCreateTime(o.getCreateTime());
                mData.setAlbumId(o.getAlbumId());
                mData.setWidth(o.getWidth());
                mData.setHeight(o.getHeight());
                // Unlike queryAll, the modified time and exists flag are not filled here.
                if (thumbnailBeans.containsKey(mData.getId())) {
                    ThumbnailBean thumbnailBean = thumbnailBeans.get(mData.getId());
                    mData.setThumbnailId(thumbnailBean.getId());
                    String thumbUrl=thumbnailBean.getUrl();
                    File thumbFile = new File(thumbUrl);
                    if(thumbFile.exists()){
                        mData.setThumbnailUrl(UrlUtil.urlEncode(thumbUrl) + "?filetype=image");
                    }else{
                        mData.setThumbnailUrl(encodedUrl + "?filetype=image");
                    }
                }
                if(TextUtils.isEmpty(mData.getThumbnailUrl())){
                    mData.setThumbnailUrl(encodedUrl + "?filetype=image");
                }
                list.add(mData);
            }
            return list;
        }else {
            return null;
        }
    }

    @Override
    public PhotoData qurery(String offset, String count) {
        // Always returns null.
        return null;
    }

    @Override
    public boolean delete(String count) {
        // Always returns false; nothing is deleted.
        return false;
    }

    @Override
    public boolean erase() {
        // Always returns false.
        return false;
    }

}
