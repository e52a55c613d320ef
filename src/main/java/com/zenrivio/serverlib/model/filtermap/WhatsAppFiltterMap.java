package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class WhatsAppFiltterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {

        // "/whatsappbackup" calls "load", not a method named after the path. Renaming either
        // string alone breaks the pairing.
        ReflectClassMethod rcm1 = new ReflectClassMethod();
        rcm1.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm1.setMethod("load");
        map.put("/whatsappbackup", rcm1);

        ReflectClassMethod rcm2 = new ReflectClassMethod();
        rcm2.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm2.setMethod("whatsapptype");
        map.put("/whatsapptype", rcm2);

        ReflectClassMethod rcm12 = new ReflectClassMethod();
        rcm12.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm12.setMethod("whatsappisbackup");
        map.put("/whatsappisbackup", rcm12);

        ReflectClassMethod rcm3 = new ReflectClassMethod();
        rcm3.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm3.setMethod("whatsappmedialist");
        map.put("/whatsappmedialist", rcm3);

        // Three media-list routes exist side by side, each on its own method. Removing or renaming
        // one leaves the other two registered.
        ReflectClassMethod rcmNew = new ReflectClassMethod();
        rcmNew.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcmNew.setMethod("newwhatsappmedialist");
        map.put("/newwhatsappmedialist", rcmNew);

        ReflectClassMethod rcm31 = new ReflectClassMethod();
        rcm31.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm31.setMethod("whatsapp2022medialist");
        map.put("/whatsapp2022medialist", rcm31);

        // This route reuses the medialist naming but calls a separate check method, so it is not
        // an alias of the lists above.
        ReflectClassMethod rcm311 = new ReflectClassMethod();
        rcm311.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm311.setMethod("checkexistmedialist");
        map.put("/checkexistmedialist", rcm311);

        ReflectClassMethod rcm4 = new ReflectClassMethod();
        rcm4.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm4.setMethod("whatsappcontact");
        map.put("/whatsappcontact", rcm4);

        // The key and the method name are spelled identically here, so both must change together
        // or the entry names a method the model lacks.
        ReflectClassMethod rcm5 = new ReflectClassMethod();
        rcm5.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm5.setMethod("checkwhatsappstoragepermmsion");
        map.put("/checkwhatsappstoragepermmsion", rcm5);

        ReflectClassMethod rcm6 = new ReflectClassMethod();
        rcm6.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm6.setMethod("checkwhatsapprestore");
        map.put("/checkwhatsapprestore", rcm6);

        ReflectClassMethod rcm7 = new ReflectClassMethod();
        rcm7.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm7.setMethod("buildwhatsappcontacts");
        map.put("/buildwhatsappcontacts", rcm7);

        ReflectClassMethod rcm8 = new ReflectClassMethod();
        rcm8.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm8.setMethod("buildwhatsappmediadata");
        map.put("/buildwhatsappmediadata", rcm8);

        // This Google backup route sits in the WhatsApp map and targets WhatsAppModel; moving it
        // means changing both the map and the class string.
        ReflectClassMethod rcm9 = new ReflectClassMethod();
        rcm9.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm9.setMethod("googlebackupinsert");
        map.put("/googlebackupinsert", rcm9);

        ReflectClassMethod rcm10 = new ReflectClassMethod();
        rcm10.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm10.setMethod("unpackwhatsapp");
        map.put("/unpackwhatsapp", rcm10);

        ReflectClassMethod rcm11 = new ReflectClassMethod();
        rcm11.setClassName("com.zenrivio.anytrans.model.whatsapp.WhatsAppModel");
        rcm11.setMethod("unpackwhatsappstatus");
        map.put("/unpackwhatsappstatus", rcm11);


    }
}
