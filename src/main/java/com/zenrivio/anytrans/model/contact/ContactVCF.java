/*
 * Thin front for VCF work: export goes to a fresh ContactVCFGenerate and import to a fresh
 * ContactVCFParse, with nothing kept between calls.
 */
package com.zenrivio.anytrans.model.contact;

import com.zenrivio.anytrans.bean.ContactBean;

import java.util.List;

public class ContactVCF {

    public String getVcardFile(List<String> contactIds) {

        ContactVCFGenerate contactVCFGenerate = new ContactVCFGenerate();
        return contactVCFGenerate.getVcardFile(contactIds);

    }

    public List<ContactBean> restoreFromVCF(String vcfFilePath) {
        ContactVCFParse contactVCFParse = new ContactVCFParse();
        return contactVCFParse.restoreFromVCF(vcfFilePath);
    }

}
