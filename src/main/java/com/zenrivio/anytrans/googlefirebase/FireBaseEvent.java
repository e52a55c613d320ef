/*
 * Holds the analytics event names as string constants, grouped by app area. The areas are global,
 * login and registration, connect page, home, local files, backup popup, cloud drive management,
 * task center, backup progress, transfer and preview. Each value is a lowercase,
 * underscore-separated name that starts with its area prefix. These are the strings
 * FirebaseClient.send hands to logEvent as the event name.
 */
package com.zenrivio.anytrans.googlefirebase;

public class FireBaseEvent {
    /**全局性*/
    public static final String GLOBAL_SIDEBAR_SHOW = "global_sidebar_show";//侧滑栏显示次数
    /**
     * The values, not the constant names, are what reach analytics, so renaming a constant changes
     * nothing logged while editing a string produces a different event.
     */
    public static final String GLOBAL_CLOUD_TASK_ICON_CLICKED = "global_cloud_task_icon_clicked";//全局云端任务图标点击次数
    public static final String GLOBAL_SHARE_APP = "global_share_app";//全局分享app，记录入口

    /**登录注册*/
    public static final String LOGIN_REGISTER_REGISTER_ACTION = "loginregister_register_action";//注册动作
    /**
     * The prefix here is loginregister, written as one word, unlike the LOGIN_REGISTER_ constant
     * names.
     */
    public static final String LOGIN_REGISTER_LOGIN_ACTION = "loginregister_login_action";//登录动作
    public static final String LOGIN_REGISTER_ACCOUNT_BIND = "loginregister_account_bind";//账号绑定
    public static final String LOGIN_REGISTER_INTEREPT = "loginregister_interept";//拦截次数
    public static final String LOGIN_REGISTER_SKIP = "loginregister_skip";//点击skip for now

    /**连接页*/
    public static final String CONNECT_SHOW_MY_QR_CODE = "connect_show_my_qrcode";//显示自己二维码
    /**
     * QR code is written qrcode in these values, so a value is not always a plain lower-casing of
     * its constant name.
     */
    public static final String CONNECT_SCAN_QR_CODE = "connect_scan_qrcode";//扫二维码
    public static final String CONNECT_INITIATIVE_CONNECT = "connect_initiative_connect";//主动链接枚举

    /**home*/
    public static final String HOMEPAGE_REFER_CLICKED = "homepage_refer_clicked";//首页推荐项点击
    /**
     * The home group uses the homepage_ prefix rather than home_.
     */
    public static final String HOMEPAGE_CLEAR_HISTORY = "homepage_clear_history";//清除历史记录
    public static final String HOMEPAGE_HIDE_FILES = "homepage_hide_files";//隐藏某个文件（3dot menu）

    /**本地*/
    public static final String LOCAL_SORT_LIST = "local_sort_list";//列表排序方式
    public static final String LOCAL_ENTER_ACTION_MODE = "local_enter_action_mode";//更多（三个点）按钮
    public static final String LOCAL_SHARE_ITEM = "local_share_item";//文件分享
    /**
     * LOCAL_RENAME_FILE below ends in file while its neighbours end in item, like the cloud drive
     * rename value.
     */
    public static final String LOCAL_TRANSFER_ITEM = "local_transfer_item";
    public static final String LOCAL_UPLOAD_ITEM = "local_upload_item";
    public static final String LOCAL_RENAME_FILE = "local_rename_file";
    public static final String LOCAL_DELETE_ITEM = "local_delete_item";

    /**backup msg popup*/
    public static final String BACKUP_FOUND_PHOTOS_BACKUP = "backup_found_photos_backup";//弹窗备份按钮
    /**
     * The longest value in this class, backup_found_photos_show_popup_switch, has 37 characters,
     * just under the 40 that Firebase Analytics accepts for an event name.
     */
    public static final String BACKUP_FOUND_PHOTOS_ADD_CLOUD_DRIVER = "backup_found_photos_add_clouddriver";//弹窗添加云盘按钮
    public static final String BACKUP_FOUND_PHOTOS_IGNORE = "backup_found_photos_ignore";//弹窗忽略
    public static final String BACKUP_FOUND_PHOTOS_SHOW_POPUP_SWITCH = "backup_found_photos_show_popup_switch";//弹窗开关

    /**云盘管理*/
    public static final String CLOUD_DRIVER_ADD_DRIVER = "clouddriver_add_driver";//添加云盘
    /**
     * The prefix is clouddriver, one word, for constants spelled CLOUD_DRIVER_.
     */
    public static final String CLOUD_DRIVER_SHOW_DETAIL = "clouddriver_show_detail";//显示云盘详情
    public static final String CLOUD_DRIVER_SORT_LIST = "clouddriver_sort_list";//列表时间排序
    public static final String CLOUD_DRIVER_ENTER_ACTION_MODE = "clouddriver_enter_action_mode";//拖到下面的编辑界面
    public static final String CLOUD_DRIVER_SHARE_ITEM = "clouddriver_share_item";//云端文件分享
    public static final String CLOUD_DRIVER_TRANSFER_ITEM = "clouddriver_transfer_item";//云端文件传输
    public static final String CLOUD_DRIVER_UPLOAD_ITEM = "clouddriver_upload_item";//文件上传
    /**
     * The value ends in rename_file although the constant ends in RENAME_ITEM, so lookups of the
     * logged event must use the value.
     */
    public static final String CLOUD_DRIVER_RENAME_ITEM = "clouddriver_rename_file";//云端文件rename
    public static final String CLOUD_DRIVER_REMOVE_DRIVER = "clouddriver_remove_driver";//移除云盘
    public static final String CLOUD_DRIVER_AMOUNT_PER_USER = "clouddriver_amount_per_user";//统计下每人平均的云盘数

    /**任务中心*/
    public static final String CLOUD_TASK_DOWNLOAD_TRACE = "cloudtask_download_trace";//下载耗时
    public static final String CLOUD_TASK_UPLOAD_TRACE = "cloudtask_upload_trace";//上传耗时
    public static final String CLOUD_TASK_DOWNLOAD_RETRY = "cloudtask_download_retry";//下载重试成功
    public static final String CLOUD_TASK_UPLOAD_RETRY = "cloudtask_upload_retry";//上传重试成功
    public static final String CLOUD_TASK_ADD_UPLOAD_TASK = "cloudtask_add_upload_task";//添加上传任务
    public static final String CLOUD_TASK_ADD_DOWNLOAD_TASK = "cloudtask_add_download_task";//添加下载任务

    /**备份进度*/
    public static final String BACKUP_POPUP_TRACE = "backup_popup_trace";//备份进度持续的时间
    /**
     * These share the backup_ prefix with the backup popup group above, so the prefix alone does
     * not tell the two groups apart.
     */
    public static final String BACKUP_PREVIEW_PHOTO = "backup_preview_photo";//人为点击预览

    /**传输页*/
    public static final String TRANSFER_SEND_CONTENT_RESULT = "transfer_send_content_result";//发送的内容和结果
    public static final String TRANSFER_RECEIVED_CONTENT_RESULT = "transfer_received_content_result";//接收的内容和结果
    public static final String TRANSFER_DISCONNECT = "transfer_disconnect";//中断传输

    /**文件预览*/
    public static final String PREVIEW_PHOTO_CONTINUE_SHOWING = "preview_photo_continue_showing";//图片连续查看的数量
    public static final String PREVIEW_MEDIA_PREVIEW = "preview_media_preview";//视频预览
    public static final String PREVIEW_DOCUMENT_PREVIEW = "preview_document_preview";//文档预览
    public static final String PREVIEW_MUSIC_CONTINUE_PLAYING = "preview_music_continue_playing";//音乐连续查看的数量
    public static final String PREVIEW_NOTIFICATION_BAR_MUSIC_SWITCH = "preview_notificationbar_music_switch";//通知栏音乐开关
    public static final String PREVIEW_FLOAT_BAR_MUSIC_SWITCH = "preview_floatbar_music_switch";//悬浮球音乐开关
}
