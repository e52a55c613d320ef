/*
 * Holds the string names of operations, covering file actions such as list, upload, rename and
 * move, backup categories, transfer negotiation, messaging, contact import and export, and cloud
 * authorisation codes. Most values are spelled exactly like their fields; the exceptions are
 * uplaod, which holds upload, and trustDevice, which holds trustdevice. The method names
 * registered by AudioFilterMap, CalendarFilterMap, CalllogFilterMap and BackupFilterMap all appear
 * among these values.
 */
package com.zenrivio.serverlib.model;

public class Operation {
    public final static String list = "list";
    public final static String albumList = "albumList";
    public final static String load = "load";
    /**
     * The stored text is upload, the same method name that AirMediaFiltterMap and ApkFilterMap
     * register for their upload routes.
     */
    public final static String uplaod = "upload";
    public final static String download = "download";
    public final static String insert = "insert";
    public final static String delete = "delete";
    public final static String reset = "reset";
    public final static String erase = "erase";
    public final static String update = "update";
    public final static String preview = "preview";
    public final static String checkpermission = "checkpermission";
    public final static String newreset = "newreset";
    public final static String search = "search";
    public final static String checksecondarysdcardsettings = "checksecondarysdcardsettings";
    public final static String createfolder = "createfolder";
    public final static String query = "query";
    public final static String rename = "rename";
    public final static String deleteFolder = "deleteFolder";
    public final static String move = "move";
    public final static String mediadetail="mediadetail";

    /**
     * calllog doubles as a backup category: BackupFilterMap registers /backup/calllog with this
     * same method name.
     */
    public final static String calllog="calllog";
    public final static String sharemeapk="sharemeapk";
    public final static String disphoneconnect="disphoneconnect";

    public final static String googlebackupinsert="googlebackupinsert";
    public final static String phoneconnect="phoneconnect";
    public final static String unpackwhatsapp="unpackwhatsapp";

    public final static String checkonline="checkonline";
    public final static String unpackwhatsappstatus="unpackwhatsappstatus";

    public final static String unpackline="unpackline";
    public final static String unpacklinestatus="unpacklinestatus";
    public final static String buildwhatsappcontacts="buildwhatsappcontacts";
    public final static String buildwhatsappmediadata="buildwhatsappmediadata";
    public final static String newwhatsappmedialist="newwhatsappmedialist";
    public final static String whatsapptype="whatsapptype";
    public final static String checkwhatsappstoragepermmsion="checkwhatsappstoragepermmsion";

    /**
     * Together with calllog above, message through info equal the fourteen method names
     * BackupFilterMap registers.
     */
    public final static String message="message";
    public final static String contact="contact";
    public final static String photo="photo";
    /**
     * video, audio, apk, zip, book and contact share their text with FileType constants, so a bare
     * string alone does not tell an operation from a file category.
     */
    public final static String video="video";
    public final static String audio="audio";
    public final static String app="app";
    public final static String calendar="calendar";
    public final static String ringtone="ringtone";
    public final static String document="document";
    public final static String book="book";
    public final static String apk="apk";
    public final static String zip="zip";
    public final static String info="info";

    public final static String flyshareindex="flyshareindex";
    public final static String findconnect="findconnect";

    public final static String whatsapp2022medialist="whatsapp2022medialist";
    public final static String getgrouptask="getgrouptask";


    public final static String checkconnect="checkconnect";

    public final static String exportvcf="exportvcf";

    public final static String importvcf="importvcf";
    public final static String adbconnect="adbconnect";

    public final static String checkexistmedialist="checkexistmedialist";

    /**
     * The four transfer values differ only after the shared transfer prefix, so telling them apart
     * needs the whole string.
     */
    public final static String transferask="transferask";

    public final static String transferanswer="transferanswer";
    public final static String transferretry="transferretry";

    public final static String transfercancel="transfercancel";

    public final static String getMessageAttachment="getMessageAttachment";
    public final static String eigenvalue="eigenvalue";


    public final static String whatsappmedialist="whatsappmedialist";

    public final static String checkwhatsapprestore="checkwhatsapprestore";
    public final static String newmessagelist="newmessagelist";
    public final static String whatsappcontact="whatsappcontact";

    public final static String insertmessage="insertmessage";

    public final static String isDefaultSMSApp="isDefaultSMSApp";

    public final static String setDefaultSMSApp="setDefaultSMSApp";

    public final static String whatsappisbackup="whatsappisbackup";

    public final static String resetDefaultSMSApp="resetDefaultSMSApp";
    public final static String getContactHeaderImage="getContactHeaderImage";

    /**
     * The stored text is all lowercase, unlike the field name, so a case-sensitive match must use
     * trustdevice.
     */
    public final static String trustDevice="trustdevice";

    /**
     * auth2code is also the ending of boxauth2code and pcloudauth2code, so only whole-string
     * equality tells the three apart.
     */
    public final static String auth2code="auth2code";

    public final static String boxauth2code="boxauth2code";

    public final static String pcloudauth2code="pcloudauth2code";

    public final static String preparepack="preparepack";

    public final static String openappinfo="openappinfo";

    public final static String play = "play";

    public final static String permissionSettings = "permissionSettings";

    /**
     * pack is also the ending of preparepack; AudioFilterMap registers these two as separate
     * methods under /audiopack and /preaudiopack.
     */
    public final static String pack = "pack";

    public final static String adddevice = "adddevice";

    public final static String install = "install";
}
