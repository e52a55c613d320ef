/*
 * Maps a cloud drive tag string to a new provider-specific implementation of one operation
 * interface, with one factory method per operation. Every method has the same shape: an empty tag
 * returns null at once, then a string switch picks the class for "dropbox", "googledrive",
 * "iclouddrive", "onedrive", "box" or "pcloud". Matching is exact and case-sensitive, so "Dropbox"
 * or "GoogleDrive" reaches the default branch and yields null. Each call constructs a fresh object
 * and nothing is cached. Callers must therefore null-check every result, both for unknown tags and
 * for operations a provider lacks.
 */
package misavik.basicmodel;

import misavik.box.BoxCreate;
import misavik.box.BoxDelete;
import misavik.box.BoxFileMetaData;
import misavik.box.BoxList;
import misavik.box.BoxLoad;
import misavik.box.BoxMove;
import misavik.box.BoxRename;
import misavik.box.BoxShareLink;
import misavik.box.BoxUpload;
import misavik.box.BoxUser;
import misavik.common.ICloudCreate;
import misavik.common.ICloudDelete;
import misavik.common.ICloudFileList;
import misavik.common.ICloudFileMeta;
import misavik.common.ICloudMove;
import misavik.common.ICloudRename;
import misavik.common.IShareLink;
import misavik.common.ICloudUser;
import misavik.common.IDownload;
import misavik.common.IUpload;
import misavik.dropbox.DropboxCreate;
import misavik.dropbox.DropboxDelete;
import misavik.dropbox.DropboxFileMetaData;
import misavik.dropbox.DropboxList;
import misavik.dropbox.DropboxLoad;
import misavik.dropbox.DropboxMove;
import misavik.dropbox.DropboxRename;
import misavik.dropbox.DropboxShareLink;
import misavik.dropbox.DropboxUpload;
import misavik.dropbox.DropboxUser;
import misavik.googledrive.GoogleDriveCreate;
import misavik.googledrive.GoogleDriveDelete;
import misavik.googledrive.GoogleDriveFileMetaData;
import misavik.googledrive.GoogleDriveList;
import misavik.googledrive.GoogleDriveLoad;
import misavik.googledrive.GoogleDriveMove;
import misavik.googledrive.GoogleDriveRename;
import misavik.googledrive.GoogleDriveShareLink;
import misavik.googledrive.GoogleDriveUpload;
import misavik.googledrive.GoogleDrvieUser;
import misavik.iclouddrive.iCloudDriveCreate;
import misavik.iclouddrive.iCloudDriveDelete;
import misavik.iclouddrive.iCloudDriveList;
import misavik.iclouddrive.iCloudDriveLoad;
import misavik.iclouddrive.iCloudDriveRename;
import misavik.iclouddrive.iCloudDriveUpload;
import misavik.iclouddrive.iCloudDriveUser;
import misavik.onedrive.OneDriveUser;
import misavik.onedrive.OnedriveCreate;
import misavik.onedrive.OnedriveDelete;
import misavik.onedrive.OnedriveFileMetaData;
import misavik.onedrive.OnedriveList;
import misavik.onedrive.OnedriveLoad;
import misavik.onedrive.OnedriveMove;
import misavik.onedrive.OnedriveRename;
import misavik.onedrive.OnedriveShareLink;
import misavik.onedrive.OnedriveUpload;
import misavik.pcloud.PcloudCreate;
import misavik.pcloud.PcloudDelete;
import misavik.pcloud.PcloudFileMetaData;
import misavik.pcloud.PcloudList;
import misavik.pcloud.PcloudLoad;
import misavik.pcloud.PcloudMove;
import misavik.pcloud.PcloudRename;
import misavik.pcloud.PcloudShareLink;
import misavik.pcloud.PcloudUpload;
import misavik.pcloud.PcloudUser;
import misavik.util.TextUtil;

/**
 * Has no fields, so one instance can serve any number of callers and any number of calls.
 */
public class CloudOperationFactory {

  /**
   * Returns a new user operation for any of the six tags, and null for an empty or unrecognised
   * tag.
   */
  public ICloudUser createCloudUserOp(String clouddriveTag) {
    // A Java switch on a null String throws NullPointerException. This check has to stay ahead of
    // the switch, and the same holds in every method below.
    if (TextUtil.isEmpty(clouddriveTag)) {
      return null;
    }
    ICloudUser cloudUser = null;
    switch (clouddriveTag) {
      case "dropbox":
        cloudUser = new DropboxUser();
        break;
      case "googledrive":
        cloudUser = new GoogleDrvieUser();
        break;
      case "iclouddrive":
        cloudUser = new iCloudDriveUser();
        break;
      case "onedrive":
        cloudUser = new OneDriveUser();
        break;
      case "box":
        cloudUser = new BoxUser();
        break;
      case "pcloud":
        cloudUser = new PcloudUser();
        break;
      // Leaving the variable null here means an unknown tag is reported by a null return rather
      // than an exception. The same pattern ends every switch in this class.
      default:
        break;
    }
    return cloudUser;
  }

  /**
   * All six tags are mapped. The returned object is a new instance, so listing state is never
   * shared between two callers.
   */
  public ICloudFileList createCloudFileListOp(String clouddriveTag) {
    if (TextUtil.isEmpty(clouddriveTag)) {
      return null;
    }
    ICloudFileList cloudFileList = null;
    switch (clouddriveTag) {
      case "dropbox":
        cloudFileList = new DropboxList();
        break;
      case "googledrive":
        cloudFileList = new GoogleDriveList();
        break;
      case "iclouddrive":
        cloudFileList = new iCloudDriveList();
        break;
      case "onedrive":
        cloudFileList = new OnedriveList();
        break;
      case "box":
        cloudFileList = new BoxList();
        break;
      case "pcloud":
        cloudFileList = new PcloudList();
        break;
      default:
        break;
    }
    return cloudFileList;
  }

  /**
   * All six tags map to a download implementation. For example, "box" yields a new BoxLoad, and ""
   * or null yields null.
   */
  public IDownload createDownloadOp(String clouddriveTag) {
    if (TextUtil.isEmpty(clouddriveTag)) {
      return null;
    }
    IDownload download = null;
    switch (clouddriveTag) {
      case "dropbox":
        download = new DropboxLoad();
        break;
      case "googledrive":
        download = new GoogleDriveLoad();
        break;
      case "iclouddrive":
        download = new iCloudDriveLoad();
        break;
      case "onedrive":
        download = new OnedriveLoad();
        break;
      case "box":
        download = new BoxLoad();
        break;
      case "pcloud":
        download = new PcloudLoad();
        break;
      default:
        break;
    }
    return download;
  }

  /**
   * Same six-way mapping for uploads. A caller that receives null should treat the tag as
   * unsupported rather than retry.
   */
  public IUpload createUploadOp(String clouddriveTag) {
    if (TextUtil.isEmpty(clouddriveTag)) {
      return null;
    }
    IUpload upload = null;
    switch (clouddriveTag) {
      case "dropbox":
        upload = new DropboxUpload();
        break;
      case "googledrive":
        upload = new GoogleDriveUpload();
        break;
      case "iclouddrive":
        upload = new iCloudDriveUpload();
        break;
      case "onedrive":
        upload = new OnedriveUpload();
        break;
      case "box":
        upload = new BoxUpload();
        break;
      case "pcloud":
        upload = new PcloudUpload();
        break;
      default:
        break;
    }
    return upload;
  }

  /**
   * Same six-way mapping for delete operations, with null for empty or unknown tags.
   */
  public ICloudDelete createDeleteOp(String clouddriveTag) {
    if (TextUtil.isEmpty(clouddriveTag)) {
      return null;
    }
    ICloudDelete delete = null;
    switch (clouddriveTag) {
      case "dropbox":
        delete = new DropboxDelete();
        break;
      case "googledrive":
        delete = new GoogleDriveDelete();
        break;
      case "iclouddrive":
        delete = new iCloudDriveDelete();
        break;
      case "onedrive":
        delete = new OnedriveDelete();
        break;
      case "box":
        delete = new BoxDelete();
        break;
      case "pcloud":
        delete = new PcloudDelete();
        break;
      default:
        break;
    }
    return delete;
  }

  /**
   * Builds the folder-creation operation for each of the six tags, returning null for empty or
   * unknown ones.
   */
  public ICloudCreate createCreateFolderOp(String clouddriveTag) {
    if (TextUtil.isEmpty(clouddriveTag)) {
      return null;
    }
    ICloudCreate createFolder = null;
    switch (clouddriveTag) {
      case "dropbox":
        createFolder = new DropboxCreate();
        break;
      case "googledrive":
        createFolder = new GoogleDriveCreate();
        break;
      case "iclouddrive":
        createFolder = new iCloudDriveCreate();
        break;
      case "onedrive":
        createFolder = new OnedriveCreate();
        break;
      case "box":
        createFolder = new BoxCreate();
        break;
      case "pcloud":
        createFolder = new PcloudCreate();
        break;
      default:
        break;
    }
    return createFolder;
  }

  /**
   * Same six-way mapping for rename, with null for empty or unknown tags.
   */
  public ICloudRename createRenameOp(String clouddriveTag) {
    if (TextUtil.isEmpty(clouddriveTag)) {
      return null;
    }
    ICloudRename cloudRename = null;
    switch (clouddriveTag) {
      case "dropbox":
        cloudRename = new DropboxRename();
        break;
      case "googledrive":
        cloudRename = new GoogleDriveRename();
        break;
      case "iclouddrive":
        cloudRename = new iCloudDriveRename();
        break;
      case "onedrive":
        cloudRename = new OnedriveRename();
        break;
      case "box":
        cloudRename = new BoxRename();
        break;
      case "pcloud":
        cloudRename = new PcloudRename();
        break;
      default:
        break;
    }
    return cloudRename;
  }

  /**
   * Only five tags are mapped here. "iclouddrive" has no case, so it falls to the default branch
   * and returns null, exactly like an unknown tag. Code that loops over all providers must handle
   * that null.
   */
  public ICloudFileMeta createFileMetaDataOp(String clouddriveTag) {
    if (TextUtil.isEmpty(clouddriveTag)) {
      return null;
    }
    ICloudFileMeta cloudFileMeta = null;
    switch (clouddriveTag) {
      case "dropbox":
        cloudFileMeta = new DropboxFileMetaData();
        break;
      case "googledrive":
        cloudFileMeta = new GoogleDriveFileMetaData();
        break;
      case "onedrive":
        cloudFileMeta = new OnedriveFileMetaData();
        break;
      case "box":
        cloudFileMeta = new BoxFileMetaData();
        break;
      case "pcloud":
        cloudFileMeta = new PcloudFileMetaData();
        break;
      default:
        break;
    }
    return cloudFileMeta;
  }

  /**
   * "iclouddrive" has no case, so a move request for it returns null. Code that dispatches moves
   * by tag therefore gets null for iCloud Drive as well as for unknown tags.
   */
  public ICloudMove createMoveOp(String clouddriveTag) {
    if (TextUtil.isEmpty(clouddriveTag)) {
      return null;
    }
    ICloudMove cloudMove = null;
    switch (clouddriveTag) {
      case "dropbox":
        cloudMove = new DropboxMove();
        break;
      case "googledrive":
        cloudMove = new GoogleDriveMove();
        break;
      //  iclouddrive暂未提供移动的能力
      case "onedrive":
        cloudMove = new OnedriveMove();
        break;
      case "box":
        cloudMove = new BoxMove();
        break;
      case "pcloud":
        cloudMove = new PcloudMove();
        break;
      default:
        break;
    }
    return cloudMove;
  }

  /**
   * As with move, "iclouddrive" has no case and yields null. Only dropbox, googledrive, onedrive,
   * box and pcloud produce a share-link operation.
   */
  public IShareLink createShareLinkOp(String clouddriveTag) {
    if (TextUtil.isEmpty(clouddriveTag)) {
      return null;
    }
    IShareLink shareLink = null;
    switch (clouddriveTag) {
      case "dropbox":
        shareLink = new DropboxShareLink();
        break;
      case "googledrive":
        shareLink = new GoogleDriveShareLink();
        break;
      //  iclouddrive暂未提供分享链接的能力
      case "onedrive":
        shareLink = new OnedriveShareLink();
        break;
      case "box":
        shareLink = new BoxShareLink();
        break;
      case "pcloud":
        shareLink = new PcloudShareLink();
        break;
      default:
        break;
    }
    return shareLink;
  }
}
