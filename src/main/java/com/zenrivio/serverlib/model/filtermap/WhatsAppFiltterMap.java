/*
 * Registers fifteen routes on the caller's map, each naming a method of one WhatsApp model class
 * by its string name. Most keys are the method name with a leading slash, and /whatsappbackup,
 * which names load, is one exception. The method only adds entries, so the caller must pass a
 * non-null map that accepts put. A key already present is replaced under Map.put's usual rule.
 * Each entry gets its own ReflectClassMethod, so changing one later does not affect the others.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class WhatsAppFiltterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        // The key says backup while the method is load, so renaming either side means checking
        // this pair rather than matching names.
        ReflectClassMethod rcmLoad = new ReflectClassMethod();
        rcmLoad.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmLoad.setMethod("load");
        map.put("/whatsappbackup", rcmLoad);

        ReflectClassMethod rcmType = new ReflectClassMethod();
        rcmType.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmType.setMethod("whatsapptype");
        map.put("/whatsapptype", rcmType);

        ReflectClassMethod rcmIsBackup = new ReflectClassMethod();
        rcmIsBackup.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmIsBackup.setMethod("whatsappisbackup");
        map.put("/whatsappisbackup", rcmIsBackup);

        ReflectClassMethod rcmMediaList = new ReflectClassMethod();
        rcmMediaList.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmMediaList.setMethod("whatsappmedialist");
        map.put("/whatsappmedialist", rcmMediaList);

        // Three media list routes sit side by side: whatsappmedialist, newwhatsappmedialist and
        // whatsapp2022medialist. Each names a separate method, and the prefix in the key text is
        // part of the exact match.
        ReflectClassMethod rcmNew = new ReflectClassMethod();
        rcmNew.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmNew.setMethod("newwhatsappmedialist");
        map.put("/newwhatsappmedialist", rcmNew);

        ReflectClassMethod rcm2022MediaList = new ReflectClassMethod();
        rcm2022MediaList.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm2022MediaList.setMethod("whatsapp2022medialist");
        map.put("/whatsapp2022medialist", rcm2022MediaList);

        ReflectClassMethod rcmCheckExistMediaList = new ReflectClassMethod();
        rcmCheckExistMediaList.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmCheckExistMediaList.setMethod("checkexistmedialist");
        map.put("/checkexistmedialist", rcmCheckExistMediaList);

        ReflectClassMethod rcmContact = new ReflectClassMethod();
        rcmContact.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmContact.setMethod("whatsappcontact");
        map.put("/whatsappcontact", rcmContact);

        // Key and method share the spelling permmsion. String keys compare exactly, so a lookup
        // using the usual spelling of permission would not find this entry.
        ReflectClassMethod rcmCheckStoragePermission = new ReflectClassMethod();
        rcmCheckStoragePermission.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmCheckStoragePermission.setMethod("checkwhatsappstoragepermmsion");
        map.put("/checkwhatsappstoragepermmsion", rcmCheckStoragePermission);

        ReflectClassMethod rcmCheckRestore = new ReflectClassMethod();
        rcmCheckRestore.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmCheckRestore.setMethod("checkwhatsapprestore");
        map.put("/checkwhatsapprestore", rcmCheckRestore);

        ReflectClassMethod rcmBuildContacts = new ReflectClassMethod();
        rcmBuildContacts.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmBuildContacts.setMethod("buildwhatsappcontacts");
        map.put("/buildwhatsappcontacts", rcmBuildContacts);

        ReflectClassMethod rcmBuildMediaData = new ReflectClassMethod();
        rcmBuildMediaData.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmBuildMediaData.setMethod("buildwhatsappmediadata");
        map.put("/buildwhatsappmediadata", rcmBuildMediaData);

        // googlebackupinsert is one of two keys here without whatsapp in its text, with
        // /checkexistmedialist, though both name the same class as the rest.
        ReflectClassMethod rcmGoogleBackupInsert = new ReflectClassMethod();
        rcmGoogleBackupInsert.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmGoogleBackupInsert.setMethod("googlebackupinsert");
        map.put("/googlebackupinsert", rcmGoogleBackupInsert);

        // The unpack entry and its status entry are separate keys for separate methods; nothing
        // here ties them together or fixes an order between them.
        ReflectClassMethod rcmUnpack = new ReflectClassMethod();
        rcmUnpack.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmUnpack.setMethod("unpackwhatsapp");
        map.put("/unpackwhatsapp", rcmUnpack);

        ReflectClassMethod rcmUnpackStatus = new ReflectClassMethod();
        rcmUnpackStatus.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmUnpackStatus.setMethod("unpackwhatsappstatus");
        map.put("/unpackwhatsappstatus", rcmUnpackStatus);


    }
}
