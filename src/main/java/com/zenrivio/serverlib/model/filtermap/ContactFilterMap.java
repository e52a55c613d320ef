/*
 * Registers eight contact routes on ContactModel. Most URLs differ from the method names they
 * point to; for example, /contactlist resolves to list and /delcontact to delete. A request is
 * matched only on the key, so a client must send these exact URLs, not the method names.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings({"unused"})
public class ContactFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {
        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.contact.ContactModel");
        list.setMethod("list");
        map.put("/contactlist", list);

        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.anytrans.model.contact.ContactModel");
        delete.setMethod("delete");
        map.put("/delcontact", delete);

        ReflectClassMethod insert = new ReflectClassMethod();
        insert.setClassName("com.zenrivio.anytrans.model.contact.ContactModel");
        insert.setMethod("insert");
        map.put("/insertcontact", insert);

        ReflectClassMethod update = new ReflectClassMethod();
        update.setClassName("com.zenrivio.anytrans.model.contact.ContactModel");
        update.setMethod("update");
        map.put("/updatecontact", update);

        ReflectClassMethod preview = new ReflectClassMethod();
        preview.setClassName("com.zenrivio.anytrans.model.contact.ContactModel");
        preview.setMethod("preview");
        // The head-image URL maps to preview, a method name that cannot be derived from the key.
        map.put("/contactheadimage", preview);

        ReflectClassMethod erase = new ReflectClassMethod();
        erase.setClassName("com.zenrivio.anytrans.model.contact.ContactModel");
        erase.setMethod("erase");
        map.put("/erasecontact", erase);

        ReflectClassMethod exportvcf = new ReflectClassMethod();
        exportvcf.setClassName("com.zenrivio.anytrans.model.contact.ContactModel");
        exportvcf.setMethod("exportvcf");
        // The vcf export and import routes are the only two entries here whose key equals the
        // method name with a slash.
        map.put("/exportvcf", exportvcf);

        ReflectClassMethod importvcf = new ReflectClassMethod();
        importvcf.setClassName("com.zenrivio.anytrans.model.contact.ContactModel");
        importvcf.setMethod("importvcf");
        map.put("/importvcf", importvcf);
    }
}
